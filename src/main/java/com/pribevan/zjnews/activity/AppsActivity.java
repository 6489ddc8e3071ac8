/*
 * Lists recommended apps fetched from a server. onCreate attaches an empty adapter and starts
 * GetAppsListTask, which sends a GETAPPS request off the UI thread. On success it appends the
 * results to mAppList and refreshes the adapter. Each row gets its icon through the shared
 * CacheImageLoader and checks whether its package is installed. Its button then launches the app
 * or opens ADViewActivity with the app's download URL.
 */
package com.pribevan.zjnews.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daoshun.lib.communication.http.JSONAccessor;
import com.pribevan.zjnews.R;
import com.pribevan.zjnews.common.Settings;
import com.pribevan.zjnews.data.AppsData;
import com.pribevan.zjnews.net.data.GetAppsParam;
import com.pribevan.zjnews.net.data.GetAppsResult;
import com.pribevan.zjnews.util.CacheImageLoader;
import com.pribevan.zjnews.util.CommonUtils;
import com.pribevan.zjnews.util.ImageLoader;
import com.pribevan.zjnews.view.MyRefreshListView;

import java.util.ArrayList;
import java.util.List;

/****************************************
 * 功能说明: 应用程序界面
 ****************************************
 */
public class AppsActivity extends BaseActivity {
	private MyRefreshListView mAppsListView;

	/**
	 * Shared by the adapter and the task. It is only changed in onPostExecute, which runs on the
	 * UI thread, so the adapter never reads it while it is being changed.
	 */
	private List<AppsData> mAppList;

	private LinearLayout mFrontLayout;

	private AppsListAdapter mAppsListAdapter;

	/**
	 * One loader for the whole activity, shared by every row.
	 */
	private CacheImageLoader mImageLoader;

	private Button mBack;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apps_servlet_layout);
		mAppsListView = (MyRefreshListView) this.findViewById(R.id.app_servlet_list);
		mBack=(Button) this.findViewById(R.id.apps_back_btn);
		mFrontLayout=(LinearLayout) findViewById(R.id.front_layout);
		mImageLoader = new CacheImageLoader(this);
		// initView must run first because it creates mAppList and the adapter; otherwise
		// setAdapter would receive null.
		initView();
		initChannelContents();
	}

	private void initView() {
		if(Settings.NIGHT_MODE){
			mFrontLayout.setVisibility(View.VISIBLE);
			mAppsListView.setBackgroundColor(Color.parseColor("#2a2836"));
		}else{
			mAppsListView.setBackgroundColor(Color.WHITE);
			mFrontLayout.setVisibility(View.GONE);
		}
		mAppList = new ArrayList<AppsData>();
		mAppsListAdapter = new AppsListAdapter();
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initChannelContents() {
		mAppsListView.setAdapter(mAppsListAdapter);
		// The task is started only after the adapter is attached, so its notifyDataSetChanged
		// updates a list that is already shown.
		new GetAppsListTask().execute();
	}
	/**
	 * 检查应用是否安装
	 * @param context
	 * @param packageName
	 * @return
	 */
	private boolean isInstalled(Context context ,String packageName){
		// Fetches the full installed-package list on every call and searches it one by one.
		// getView calls this for each row it binds, so scrolling repeats the query. A null package
		// name gives false.
		PackageManager packageManager = context.getPackageManager();
		List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
		List<String> packageNames = new ArrayList<String>();
		if(packageInfos != null){
			for(int i=0; i<packageInfos.size(); i++){
				packageNames.add(packageInfos.get(i).packageName);
			}
		}
		if(packageName!=null){
			return packageNames.contains(packageName);
		}
		return false;
	}
	/**
	 * 开启应用
	 * @param packageName
	 */
	private void openApp(String packageName){
		PackageManager packageManager = getPackageManager();
		Intent intent = packageManager.getLaunchIntentForPackage(packageName);
		// An app since removed, or one with no launcher screen, has no launch intent.
		if (intent != null) {
			startActivity(intent);
		}
	}
	/**
	 * 异步加载应用列表
	 */
	private class GetAppsListTask extends AsyncTask<Void, Void, GetAppsResult> {
		@Override
		protected GetAppsResult doInBackground(Void... params) {
			JSONAccessor accessor = new JSONAccessor(AppsActivity.this,
					1);
			GetAppsParam getAppsParam = new GetAppsParam();
			getAppsParam.setAction("GETAPPS");
			getAppsParam.setSiteid("1");
			getAppsParam.setType("1");		
			// May return null; onPostExecute treats null the same as a failure code.
			return accessor.execute("http://news.api.example:82/app/APPServlet",
					getAppsParam, GetAppsResult.class);
		}

		@Override
		protected void onPostExecute(GetAppsResult result) {
			super.onPostExecute(result);
			// Only code 1 counts as success. On failure the list is left as it was, and the toast
			// depends on the network: with a connection it reports a server failure, without one a
			// network error.
			if (result != null && result.getCode() == 1) {
				// Appends rather than replaces, so the list holds one batch per task run.
				mAppList.addAll(result.getAPPList());
				mAppsListAdapter.notifyDataSetChanged();
			} else if (CommonUtils.checkNetworkState(AppsActivity.this)) {
				Toast.makeText(AppsActivity.this, R.string.prompt_failed_server_tryagain_later, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(AppsActivity.this, R.string.err_network, Toast.LENGTH_SHORT).show();
			}
		}
	}

	private class AppsListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mAppList.size();
		}

		@Override
		public Object getItem(int position) {
			return mAppList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, since items carry no id of their own.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A new row is inflated only when none is recycled; the holder stored in the tag saves
			// repeated findViewById calls.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(AppsActivity.this).inflate(R.layout.apps_servlet_item, parent, false);
				viewHolder.appsImg = (ImageView) convertView.findViewById(R.id.apps_image);
				viewHolder.appsTitleText = (TextView) convertView.findViewById(R.id.apps_title_text);
				viewHolder.appsIntroText = (TextView) convertView.findViewById(R.id.apps_intro_text);
				viewHolder.appsBtn = (Button)convertView.findViewById(R.id.app_btn);
				viewHolder.border=(TextView) convertView.findViewById(R.id.border);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Colors are set on every bind because a recycled row keeps whatever it was given
			// before.
			if(Settings.NIGHT_MODE){
				viewHolder.border.setBackgroundColor(Color.BLACK);
				viewHolder.appsTitleText.setTextColor(Color.WHITE);
			}else{
				viewHolder.border.setBackgroundResource(R.drawable.table_split_line);
				viewHolder.appsTitleText.setTextColor(Color.BLACK);
			}
			// Cleared before the asynchronous load so a recycled row does not show the previous
			// app's icon while the new one loads. A null bitmap leaves the image empty.
			viewHolder.appsImg.setImageDrawable(null);
			mImageLoader.loadImage(mAppList.get(position).getIconUrl(), viewHolder.appsImg, new ImageLoader.OnLoadListener() {

					@Override
					public void onLoad(Bitmap bitmap, View targetView, String imageName) {
						if (bitmap != null) {
							((ImageView) targetView).setImageBitmap(bitmap);
						}
					}
				});
			viewHolder.appsTitleText.setText(mAppList.get(position).getAppname());
			viewHolder.appsIntroText.setText(mAppList.get(position).getRecommend());
			// Checked when the row is bound and captured for the click listener. An app installed
			// later still shows Install until the row is bound again.
			final boolean installed = isInstalled(AppsActivity.this, mAppList.get(position).getPackagename());
			if(installed){
				viewHolder.appsBtn.setBackgroundResource(R.drawable.bg_open);
				viewHolder.appsBtn.setText(R.string.start_application);
				viewHolder.appsBtn.setTextColor(Color.BLACK);
			}else{
				viewHolder.appsBtn.setBackgroundResource(R.drawable.bg_insert);
				viewHolder.appsBtn.setText(R.string.install);
				viewHolder.appsBtn.setTextColor(Color.WHITE);
			}
			viewHolder.appsBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(installed){
						//打开程序
						openApp(mAppList.get(position).getPackagename());
					} else {
						Intent intent=new Intent(AppsActivity.this,ADViewActivity.class);
						// The download URL goes through ADViewActivity, which loads it only if it
						// is http or https.
						intent.putExtra("INTENT_AD_INFO", mAppList.get(position).getDownloadurl());
						intent.putExtra("INTENT_AD_TITLE", mAppList.get(position).getAppname());
						startActivity(intent);
					}
				}
			});
			return convertView;
		}
		/**
		 * Holds the views of one row so that recycled rows can skip the lookups.
		 */
		class ViewHolder {
			ImageView appsImg;
			TextView appsTitleText;
			TextView appsIntroText;
			Button appsBtn;
			TextView border;
		}
	}
}
