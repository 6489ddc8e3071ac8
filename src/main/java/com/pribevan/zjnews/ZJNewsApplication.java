/*
 * Sets up process-wide state when the application starts: it installs a crash handler, writes
 * screen metrics and storage folders into Settings, creates those folders and opens the ORMLite
 * database helper. mActivityList acts as a stack whose last entry is taken as the current
 * activity. The crash handler uses that list to decide whether to show a dialog or pass the crash
 * on. The dialog's button calls finish(), which closes every listed activity, clears temporary
 * files and ends the process.
 */
package com.pribevan.zjnews;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.pribevan.zjnews.common.AppContents;
import com.pribevan.zjnews.common.Settings;
import com.pribevan.zjnews.db.DatabaseHelper;
import com.pribevan.zjnews.util.CommonUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class ZJNewsApplication extends Application {
	private static final String TAG = ZJNewsApplication.class.getName();
	
	/**
	 * Created only when still null in start(), so calling start() again reuses the same helper.
	 */
	public volatile DatabaseHelper mHelper;
	
	/**
	 * Read in insertion order: the last element is the foreground activity for
	 * getCurrentActivity(), and an empty list means no crash dialog can be shown.
	 */
	public List<Activity> mActivityList = new ArrayList<Activity>();
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// A crash may happen on the UI thread, which cannot go on to show anything, so the error
		// dialog is shown from a new thread. It is skipped when no activity is registered, because
		// the dialog needs an Activity context; the previous default handler then takes the crash.
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, final Throwable ex) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						if (mActivityList.size() > 0) {
							// The new thread has no Looper, and a dialog cannot be built without
							// one; loop() then keeps this thread handling the dialog's events
							// until the process exits.
							Looper.prepare();
							new AlertDialog.Builder(getCurrentActivity()).setTitle(R.string.app_name).setMessage(R.string.err_fatal).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									finish();
								}
							}).show();
							Looper.loop();
						}
					}
				}).start();
				// Logging happens on the crashing thread whether or not a dialog is shown.
				Log.e(TAG, ex.getMessage(), ex);
				// While any activity is listed, the previous handler is not called, so the process
				// stays alive until the user confirms the dialog.
				if (mActivityList.size() == 0 && previous != null) {
					previous.uncaughtException(thread, ex);
				}
			}
		});
		
		start();
	}
	
	public void start() {
		// Values are in pixels.
		Settings.DISPLAY_HEIGHT = getResources().getDisplayMetrics().heightPixels;
		Settings.DISPLAY_WIDTH = getResources().getDisplayMetrics().widthPixels;
		Settings.STATUS_BAR_HEIGHT = getStatusBarHeight();
		
		String basePath;
		
		// With mounted external storage the base is "<external dir>/<package>"; otherwise it is
		// "<data dir>/data/<package>", e.g. "/data/data/com.pribevan.zjnews" when the data dir is
		// "/data".
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			basePath = Environment.getExternalStorageDirectory().getPath() + File.separator + getPackageName();
		} else {
			basePath = Environment.getDataDirectory().getPath() + "/data/" + getPackageName();
		}
		
		Settings.TEMP_PATH = basePath + "/tmp";
		Settings.PIC_PATH = basePath + "/pic";
		Settings.VOICE_PATH = basePath + "/voice";
		Settings.VIDEO_PATH = basePath + "/video";
		Settings.APK_SAVE = basePath + "/upd";
		Settings.DOWNLOAD_PATH = basePath + "/download";
		Settings.MAGAZINE_PATH = basePath +"/magazine";
		
		// mkdirs also creates basePath. The download and magazine folders below use plain mkdir,
		// so they depend on basePath already existing from these calls. Each ".nomedia" entry is
		// made with mkdir, so it is a directory.
		new File(Settings.TEMP_PATH).mkdirs();
		new File(Settings.PIC_PATH).mkdirs();
		new File(Settings.PIC_PATH, ".nomedia").mkdir();
		new File(Settings.VOICE_PATH).mkdirs();
		new File(Settings.VOICE_PATH, ".nomedia").mkdir();
		new File(Settings.VIDEO_PATH).mkdirs();
		new File(Settings.VIDEO_PATH, ".nomedia").mkdir();
		new File(Settings.APK_SAVE).mkdirs();
		new File(Settings.DOWNLOAD_PATH).mkdir();
		new File(Settings.MAGAZINE_PATH).mkdir();
		
		// The Settings paths are filled in before these calls run, so they see the final values.
		AppContents.init(this);
		
		CommonUtils.deleteTempFile();
		
		if (mHelper == null) {
			mHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
		}
	}
	
	public void clearActivityList() {
		for (int i = 0; i < mActivityList.size(); i++) {
			// Activities are finished in list order, then the list is emptied so nothing stale
			// stays listed.
			mActivityList.get(i).finish();
		}
		mActivityList.clear();
	}
	
	public void finish() {
		clearActivityList();
		CommonUtils.deleteTempFile();
		// Ends the process; no code after this call runs.
		System.exit(0);
	}
	
	/**
	 * Looks up the system status_bar_height resource by reflection on the internal dimen class.
	 * Any exception along the way leaves the result at 0.
	 */
	private int getStatusBarHeight() {
		int resId = 0, statusBarHeight = 0;  
        try {  
            Class<?> c = Class.forName("com.android.internal.R$dimen");  
            Object obj = c.newInstance();  
            Field field = c.getField("status_bar_height");  
            resId = Integer.parseInt(field.get(obj).toString());  
            statusBarHeight = getResources().getDimensionPixelSize(resId);  
        } catch (Exception e) {}  
        return statusBarHeight; 
	}
	
	public Activity getCurrentActivity() {
		// Returns null when the list is empty.
		return mActivityList.size() > 0 ? mActivityList.get(mActivityList.size() - 1) : null;
	}
}
