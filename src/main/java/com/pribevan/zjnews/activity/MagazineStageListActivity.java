/*
 * Lists the issues of one magazine and opens MagazineDetailActivity for the tapped issue. onCreate
 * binds the views in findView, then initView shows the loading dialog and creates the DAO through
 * initDialog, registers a receiver for the mode broadcast and reads the magazine ID and name from
 * the intent. issueList is filled by GetStageListTask when the network is up, or else straight
 * from the local issue table. A successful response is written back with insertOrUpdate, and a
 * failed one falls back to the same table. The receiver and MyListAdapter both read
 * Settings.NIGHT_MODE, so a mode broadcast recolours both the list and its rows.
 */
package com.pribevan.zjnews.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daoshun.lib.communication.http.JSONAccessor;
import com.pribevan.zjnews.R;
import com.pribevan.zjnews.common.Settings;
import com.pribevan.zjnews.data.MagazineIssueData;
import com.pribevan.zjnews.db.dao.MagazineIssueDao;
import com.pribevan.zjnews.net.data.GetMagazineStageParam;
import com.pribevan.zjnews.net.data.GetMagazineStageResult;
import com.pribevan.zjnews.util.CommonUtils;
import com.pribevan.zjnews.view.MyRefreshListView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/** 
 * @ClassName: MagazineStageListActivity 描述 ：杂志期号查询列表页
 */
public class MagazineStageListActivity extends BaseActivity {

	private static final String TAG = "MagazineStageListActivity";
	private ImageButton mBackButton;
	private TextView mTitle;
	private MyRefreshListView mListView;
	private BaseAdapter adapter;
	private MyBroadcastReciver myBroadcastReciver;
	/**
	 * Shared by the adapter, the item click handler and both load paths; it is only ever appended
	 * to.
	 */
	private List<MagazineIssueData> issueList;
	private String title;
	/**
	 * Taken from the "magzineId" extra; it keys both the server request and the local issue rows.
	 */
	private String magazineId;
	private MagazineIssueDao mMagazineIssueDao;
	private LinearLayout frontLayout;
	private RelativeLayout titleBarLayout;
	private Dialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.magazine_stage_list);
		// Must run before initView, which uses every view bound here.
		findView();
		initView();
	}

	private void initView() {
		// initDialog also creates mMagazineIssueDao, so it must run before either load path below.
		initDialog();
		myBroadcastReciver = new MyBroadcastReciver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.PribeVan.action.mode");
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(myBroadcastReciver, filter);
		magazineId = getIntent().getStringExtra("magzineId");
		Log.i(TAG, "magazineid=" + magazineId);
		title = getIntent().getStringExtra("magzineName");
		if (Settings.NIGHT_MODE) {
			mListView.setBackgroundColor(Color.parseColor("#2a2836"));
			frontLayout.setVisibility(View.VISIBLE);
		} else {
			mListView.setBackgroundColor(Color.parseColor("#ffffff"));
			frontLayout.setVisibility(View.GONE);
		}
		mTitle.setText(title);
		issueList = new ArrayList<MagazineIssueData>();
		adapter = new MyListAdapter();
		mListView.setAdapter(adapter);
		// 当无网络时，由数据库获取数据
		if (CommonUtils.checkNetworkState(this)) {
			new GetStageListTask().execute(magazineId);
		} else {
			try {
				// Offline, the dialog closes at once and the rows are read synchronously on the UI
				// thread.
				mDialog.dismiss();
				issueList
						.addAll(mMagazineIssueDao.getMagazineIssueData(magazineId));
				Log.i(TAG, "issueList=" + issueList);
				adapter.notifyDataSetChanged();
			} catch (SQLException e) {
				e.printStackTrace();
			}

		}

		mBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// These keys match the ones MagazineDetailActivity reads. The magazine and issue
				// names also form the folder where that screen keeps its page images.
				intent.putExtra("INTENT_MAGAZINE_ISSUEID",
						issueList.get(position).getDataid()); // 期号ID
				intent.putExtra("INTENT_MAGAZINE_NAME", title); // 杂志名称
				intent.putExtra("INTENT_MAGAZINE_ISSUENAME", issueList.get(position).getIssuename()); // 期号名称
				intent.setClass(MagazineStageListActivity.this,
						MagazineDetailActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		/**
		 * 反注册广播
		 * 
		 */
		unregisterReceiver(myBroadcastReciver);
	}

	/**
	 * Builds and shows the full-screen loading dialog, and creates the issue DAO as a side step.
	 */
	private void initDialog() {
		// 初始化Dialog
		View dialogView = LayoutInflater.from(this).inflate(
				R.layout.news_loading_dialog_layout, null);
		mDialog = new Dialog(this, R.style.dialog);
		mDialog.setContentView(dialogView);

		// 初始化操作杂志刊号的dao
		try {
			mMagazineIssueDao = new MagazineIssueDao(mApplication.mHelper);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		// 设置dialog取消事件，调用onCancel()方法
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling the dialog closes the screen.
				finish();
			}
		});

		mDialog.show();
		// 设置dialog宽度高度
		Window window = mDialog.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.width = Settings.DISPLAY_WIDTH;
		wl.height = Settings.DISPLAY_HEIGHT;
		window.setAttributes(wl);
	}

	private void findView() {
		mListView = (MyRefreshListView) findViewById(R.id.magazine_stage_list);
		mBackButton = (ImageButton) findViewById(R.id.magazine_back_btn);
		mTitle = (TextView) findViewById(R.id.magazine_stage_title);
		titleBarLayout = (RelativeLayout) findViewById(R.id.magazine_title);
		frontLayout = (LinearLayout) findViewById(R.id.magazine_stage_front_layout);
	}

	private class GetStageListTask extends
			AsyncTask<String, Void, GetMagazineStageResult> {

		@Override
		protected GetMagazineStageResult doInBackground(String... params) {
			JSONAccessor accessor = new JSONAccessor(
					MagazineStageListActivity.this, 2);
			GetMagazineStageParam param = new GetMagazineStageParam();
			param.setAction("getIssueByID");
			// params[0] is the magazineId passed to execute in initView.
			Log.i(TAG, "params[0]=" + params[0]);
			param.setMagazineid(params[0]);
			return accessor.execute(
					"http://magazine.example:82/api/MagazineServlet",
					param, GetMagazineStageResult.class);
		}

		@Override
		protected void onPostExecute(GetMagazineStageResult result) {
			// 隐藏或去掉Dialog
			mDialog.dismiss();
			// 获取数据成功，更新UI
			if (result != null && result.getCode() == 1) {
				// Code 1 means success: the server issues are appended, then the whole list is
				// saved under this magazine ID.
				issueList.addAll(result.getIssueList());
				try {
					mMagazineIssueDao.insertOrUpdate(issueList, magazineId);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			} else {
				try {
					// On a null result or any other code, the cached issues for this magazine are
					// shown instead.
					issueList.addAll(mMagazineIssueDao
							.getMagazineIssueData(magazineId));
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			// Runs on both branches, so the list redraws whatever was loaded.
			adapter.notifyDataSetChanged();
		}
	}

	private class MyBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			// The receiver reapplies the list background and overlay for the current
			// Settings.NIGHT_MODE. The rows take their colours again in getView.
			if (intent.getAction().equals("com.PribeVan.action.mode")) {
				if (Settings.NIGHT_MODE) {
					mListView
							.setBackgroundColor(Color.parseColor("#2a2836"));
					frontLayout.setVisibility(View.VISIBLE);

				} else {
					mListView.setBackgroundColor(Color.parseColor("#ffffff"));
					frontLayout.setVisibility(View.GONE);
				}
				// Redraws the rows so that getView applies the new text and divider colours.
				adapter.notifyDataSetChanged();
			}
		}
	}

	private class MyListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return issueList.size();
		}

		@Override
		public Object getItem(int position) {
			return issueList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row ID is just the position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView;
			// Text and divider colours are set for the current mode on every row, new or reused.
			if (convertView == null) {
				rowView = LayoutInflater.from(MagazineStageListActivity.this)
						.inflate(R.layout.magazine_stage_item, parent, false);
			} else {
				rowView = convertView;
			}
			// 设置期号名称
			TextView nameText = (TextView) rowView
					.findViewById(R.id.magazine_stage_item_stage_txt);
			View divider = rowView
					.findViewById(R.id.magazine_item_dividerline);
			if (Settings.NIGHT_MODE) {
				nameText.setTextColor(Color.parseColor("#C0C0C0"));
				divider.setBackgroundColor(Color.BLACK);
			} else {
				nameText.setTextColor(Color.parseColor("#2B2B2B"));
				divider.setBackgroundColor(Color.parseColor("#C9C9C9"));
			}
			// The row shows only the issue name; taps are handled by the list's item click
			// listener.
			nameText.setText(issueList.get(position).getIssuename());
			return rowView;
		}

	}

}
