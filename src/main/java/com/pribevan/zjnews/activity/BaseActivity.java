/*
 * Base activity that the app's screens extend. It registers each instance in the application's
 * mActivityList on create and removes it on destroy. While the activity is resumed, it listens for
 * storage media broadcasts. When storage stops being mounted, it shows a non-cancelable dialog
 * that either moves every storage path in Settings to the app's internal data directory or
 * finishes the application. checkLogin sends a logged-out user to LoginActivity.
 */
package com.pribevan.zjnews.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.widget.Toast;

import com.pribevan.zjnews.R;
import com.pribevan.zjnews.ZJNewsApplication;
import com.pribevan.zjnews.common.AppContents;
import com.pribevan.zjnews.common.Settings;

public class BaseActivity extends FragmentActivity {

	/**
	 * Static, so every subclass instance writes and reads the same application reference; onCreate
	 * sets it before anything else uses it.
	 */
	public static ZJNewsApplication mApplication;
	
	protected FragmentManager mFragmentManager;
	
	private SharedPreferences mSharedPreferences;
	
     
        
        @Override
	protected void onCreate(Bundle savedInstanceState) {
		
		mApplication = (ZJNewsApplication) getApplication();

		mFragmentManager = getSupportFragmentManager();
		// Paired with the removal in onDestroy, so mActivityList holds only activities that have
		// been created and not yet destroyed.
		mApplication.mActivityList.add(this);
		mSharedPreferences = getSharedPreferences("PrefsFile", MODE_PRIVATE);
		
		super.onCreate(savedInstanceState);
	}
        
	
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	mApplication.mActivityList.remove(this);
    }
    
    @Override
	protected void onResume() {
		// Registration here is balanced by unregistering in onPause, so the receiver is active
		// only while the activity is in the foreground.
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
		intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
		intentFilter.addAction(Intent.ACTION_MEDIA_SHARED);
		intentFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		// Media broadcasts carry a file: URI as their data, and a filter with actions but no data
		// scheme would not match them.
		intentFilter.addDataScheme("file");

		registerReceiver(mReceiver, intentFilter);
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(mReceiver);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Reports the key as handled and skips the superclass, so search does nothing.
		case KeyEvent.KEYCODE_SEARCH:
			// 禁用 search
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

    private BroadcastReceiver mReceiver = new BaseReceiver();
	private class BaseReceiver extends BroadcastReceiver {

		/**
		 * At most one warning dialog per receiver: a mounted event dismisses and clears it, and
		 * any other event builds one only while none is held.
		 */
		private AlertDialog mDialog;

		@Override
		public void onReceive(Context context, Intent intent) {
			// Events are ignored unless the picture path still contains "sdcard", so a path set
			// under the internal data directory stops the dialog from being rebuilt.
			if (!Settings.PIC_PATH.contains("sdcard"))
				return;
			if (intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED)) {
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
					mDialog = null;
				}
			} else {
				if(mDialog == null){
					mDialog = new AlertDialog.Builder(BaseActivity.this)
					.setTitle(R.string.app_name)
					.setMessage(R.string.warn_sdcard_miss)
					.setCancelable(false)
					.setPositiveButton(R.string.use_rom, new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// All seven paths follow the same pattern, <data
							// directory>/data/<package>/<folder>, so a package "a.b" gets a
							// picture path ending in "/data/a.b/pic".
							Settings.TEMP_PATH  = Environment.getDataDirectory().getPath() + "/data/" + getPackageName() + "/tmp";
							Settings.PIC_PATH   = Environment.getDataDirectory().getPath() + "/data/" + getPackageName() + "/pic";
							Settings.VOICE_PATH = Environment.getDataDirectory().getPath() + "/data/" + getPackageName() + "/voice";
							Settings.VIDEO_PATH = Environment.getDataDirectory().getPath() + "/data/" + getPackageName() + "/video";
							Settings.APK_SAVE   = Environment.getDataDirectory().getPath() + "/data/" + getPackageName() + "/upd";
							Settings.DOWNLOAD_PATH = Environment.getDataDirectory().getPath() + "/data/" + getPackageName() + "/download";
							Settings.MAGAZINE_PATH = Environment.getDataDirectory().getPath() + "/data/" + getPackageName() + "/magazine";
						}
					})
					.setNegativeButton(R.string.exit, new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Exits the whole application through ZJNewsApplication rather than
							// finishing only this activity.
							mApplication.finish();
						}
					})
					.show();
				}
			}
		}
	}
	
	//判断是否登录
	public boolean checkLogin(){
		// A user id of "-100" is treated as logged out: the user sees a toast, the login screen is
		// started, and false tells the caller to abort the action.
		if("-100".equals(AppContents.getUserInfo().getUserid())){
			Toast.makeText(this, R.string.not_login_msg, Toast.LENGTH_SHORT).show();
			startActivity(new Intent(BaseActivity.this,LoginActivity.class));
			return false;
		}else{
			return true;
		}
	}
}
