/*
 * Shows the pages of one magazine issue in a swipeable gallery, with a page counter and a caption
 * for each page, and lets the user save the shown page to the system image store. onCreate reads
 * the issue ID, magazine name and issue name from the launching intent and shows a full-screen
 * loading dialog. It then fills mPageModelList either from the server through
 * GetMagazineDetailTask or from the local issue cache through getLocalMagazineDetail; the task
 * also falls back to the cache when the request returns null or a code other than 1. Both paths
 * parse the same JSON array of "img"/"txtdetail" objects into PageModel entries, refresh
 * ImageAdapter and dismiss the dialog. ImageAdapter hands ImageLoader the folder built from the
 * magazine and issue names, and the save button looks for the page file in that same folder.
 */
package com.pribevan.zjnews.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.daoshun.lib.communication.http.JSONAccessor;
import com.daoshun.lib.util.FileUtils;
import com.pribevan.zjnews.R;
import com.pribevan.zjnews.common.Settings;
import com.pribevan.zjnews.data.MagazineContentData;
import com.pribevan.zjnews.db.dao.MagazineDetailDao;
import com.pribevan.zjnews.net.data.GetMagazineDetailParam;
import com.pribevan.zjnews.net.data.GetMagazineDetailResult;
import com.pribevan.zjnews.util.CommonUtils;
import com.pribevan.zjnews.util.ImageLoader;
import com.pribevan.zjnews.view.MyGallery;
import com.pribevan.zjnews.view.PhotoImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 
 * @ClassName: MagazineDetailActivity 描述 ：杂志详情----查看图片页
 */
public class MagazineDetailActivity extends BaseActivity {
	private ImageButton back;
	private ImageButton save;
	private TextView pageNum;
	private TextView content;
	private MyGallery mGallery;
	private ImageAdapter mImageAdapter;
	private PhotoImageView mPhotoImageView;
	/**
	 * Pages in display order, filled by one of the two load paths and read by index by the
	 * adapter, the selection listener and the save button.
	 */
	private List<PageModel> mPageModelList = new ArrayList<PageModel>();
	private long issueID; // 当前期ID
	private String magazineName; // 杂志名称
	private String issueName; // 期号名称
	private Dialog mDialog;
	private ScrollView mScrollView;
	private FrameLayout titleLayout;
	/**
	 * Flipped on each tap on a page; true means both bars are shown.
	 */
	private boolean viewVisibility = true; // 底部栏目、顶部栏目是否可见
	private MagazineDetailDao mMagazineDetailDao;
	private LinearLayout front;
	/**
	 * Index of the last page reported by the selection listener, read by the save button; it
	 * starts at 0.
	 */
	private int currentIndex;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.magazine_detail_layout);

		mGallery = (MyGallery) findViewById(R.id.magazine_gallery);
		back = (ImageButton) findViewById(R.id.news_back);
		pageNum = (TextView) findViewById(R.id.page_num);
		content = (TextView) findViewById(R.id.content);
		save = (ImageButton) findViewById(R.id.save);
		mScrollView = (ScrollView) findViewById(R.id.bottom_layout);
		titleLayout = (FrameLayout) findViewById(R.id.title_bar);
		front = (LinearLayout) findViewById(R.id.front_layout);
		if (Settings.NIGHT_MODE) {
			front.setVisibility(View.VISIBLE);
		} else {
			front.setVisibility(View.GONE);
		}

		Intent intent = getIntent();
		// Defaults to 0 when the extra is absent.
		issueID = intent.getLongExtra("INTENT_MAGAZINE_ISSUEID", 0); // 获取当前期ID
		magazineName = intent.getStringExtra("INTENT_MAGAZINE_NAME"); // 杂志名称
		issueName = intent.getStringExtra("INTENT_MAGAZINE_ISSUENAME"); // 期号名称

		// 设置用于控制图片大小的变量
		mGallery.setScreenSize(Settings.DISPLAY_WIDTH, Settings.DISPLAY_HEIGHT
				- Settings.STATUS_BAR_HEIGHT);
		mImageAdapter = new ImageAdapter(this);
		mGallery.setAdapter(mImageAdapter);

		// 初始化操作杂志详情表的操作类
		try {
			// A failure is only printed, so loading below still goes ahead.
			mMagazineDetailDao = new MagazineDetailDao(mApplication.mHelper);
		} catch (SQLException e1) {
			e1.printStackTrace();
		}

		// 此处初始化Dialog
		View dialogView = LayoutInflater.from(this).inflate(
				R.layout.news_loading_dialog_layout, null);
		mDialog = new Dialog(this, R.style.dialog);
		mDialog.setContentView(dialogView);
		// 设置dialog取消事件，调用onCancel()方法
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		// Shown before loading starts; both load paths dismiss it when they finish.
		mDialog.show();
		// 设置dialog宽度高度
		Window window = mDialog.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		// The window is stretched to the stored display size after show, so the dialog covers the
		// screen.
		wl.width = Settings.DISPLAY_WIDTH;
		wl.height = Settings.DISPLAY_HEIGHT;
		window.setAttributes(wl);

		// 当网络可用时执行操作
		if (CommonUtils.checkNetworkState(this)) {
			new GetMagazineDetailTask().execute();
		} else {
			// 当网络不可用，从数据库中获取详情列表数据
			getLocalMagazineDetail();
		}

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no pages loaded the list is empty and the button does nothing.
				if (currentIndex < mPageModelList.size()) {
					// The image is looked up in the issue's folder, where the pages are saved, by
					// the file name taken from the page's picture URL. Nothing is saved unless that
					// file already exists there.
					String dir = Settings.MAGAZINE_PATH + File.separator + magazineName + File.separator + issueName;
					String name = FileUtils
							.getFileFullNameByPath(mPageModelList
									.get(currentIndex).getPicUrl());
					File file = new File(dir + File.separator
							+ name);
					if (file.exists()) {
						try {
							// Copies the file into the media store, with the app name as the title
							// and an empty description. A FileNotFoundException is only printed,
							// and the "saved" toast below still shows.
							MediaStore.Images.Media.insertImage(
									getContentResolver(), dir
											+ File.separator + name,
									getString(R.string.app_name), "");
							// This broadcast asks the media scanner to scan the saved page, as
							// apps may not send the system's own media-mounted action.
							sendBroadcast(new Intent(
									Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
						Toast.makeText(MagazineDetailActivity.this,
								R.string.prompt_saved, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(MagazineDetailActivity.this,
								R.string.prompt_save_failed, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v,
					int position, long id) {
				// For example, position 2 of a 10-page issue shows "3/10".
				pageNum.setText(String.valueOf(position + 1 + "/"
						+ mPageModelList.size()));
				content.setText(mPageModelList.get(position).getContent());
				currentIndex = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Each tap hides both bars if they are visible, or shows them if they are hidden.
				if (viewVisibility) {
					viewVisibility = false;
					titleLayout.setVisibility(View.GONE);
					mScrollView.setVisibility(View.GONE);
				} else {
					viewVisibility = true;
					titleLayout.setVisibility(View.VISIBLE);
					mScrollView.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/*
	 * 从本地获取杂志详情
	 */
	private void getLocalMagazineDetail() {
		// Stays null if the lookup throws, so parsing and the adapter refresh are skipped.
		MagazineContentData contentData = null;
		try {
			contentData = mMagazineDetailDao
					.getMagazineDetail(issueID);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if (contentData != null) {
			String content = contentData.getContent();
			if (content != null && content.length() > 0) {
				JSONArray jsonArray;
				try {
					// The cached content is the raw JSON array stored by GetMagazineDetailTask. A
					// missing "img" or "txtdetail" key throws, which ends the loop but keeps the
					// pages parsed so far.
					jsonArray = new JSONArray(content);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = (JSONObject) jsonArray.get(i);
						PageModel pageModel = new PageModel();
						pageModel.setPicUrl(jsonObject.getString("img"));
						pageModel.setContent(jsonObject
								.getString("txtdetail"));
						mPageModelList.add(pageModel);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// For example, twelve pages show "1/12"; with no pages the counter is left as it was.
			if (mPageModelList.size() > 0) {
				pageNum.setText("1" + "/"
						+ String.valueOf(mPageModelList.size()));
			}
			mImageAdapter.notifyDataSetChanged();
		}
		// Dismissed whether or not any cached data was found.
		mDialog.dismiss();
	}

	/*
	 * 从网络获取杂志详情数据
	 */
	class GetMagazineDetailTask extends
			AsyncTask<Void, Void, GetMagazineDetailResult> {
		@Override
		protected GetMagazineDetailResult doInBackground(Void... params) {
			// Runs off the UI thread and only builds the request; the parsed result, possibly
			// null, goes to onPostExecute.
			JSONAccessor accessor = new JSONAccessor(MagazineDetailActivity.this,
					1);
			GetMagazineDetailParam param = new GetMagazineDetailParam();
			param.setAction("getMagazineContent");
			param.setIssueid(issueID);
			return accessor
					.execute(
							"http://magazine.example:82/api/MagazineServlet",
							param,
							GetMagazineDetailResult.class);
		}

		@Override
		protected void onPostExecute(GetMagazineDetailResult result) {
			super.onPostExecute(result);
			// Only code 1 counts as success. A null result or any other code falls through to the
			// local cache.
			if (result != null && result.getCode() == 1) {
				String content = result.getContent();
				if (content != null && content.length() > 0) {
					JSONArray jsonArray;
					try {
						jsonArray = new JSONArray(content);
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = (JSONObject) jsonArray
									.get(i);
							PageModel pageModel = new PageModel();
							pageModel.setPicUrl(jsonObject.getString("img"));
							pageModel.setContent(jsonObject
									.getString("txtdetail"));
							mPageModelList.add(pageModel);
						}
						// 保存到数据库
						MagazineContentData contentData = new MagazineContentData();
						contentData.setIssueid(issueID);
						contentData.setContent(content);
						mMagazineDetailDao
								.insertMagazineDetail(contentData);
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (SQLException e1) {
						e1.printStackTrace();
					}
				}

				// An empty content string still leads here, so the dialog closes over an empty
				// gallery.
				if (mPageModelList.size() > 0) {
					pageNum.setText("1" + "/"
							+ String.valueOf(mPageModelList.size()));
				}
				mImageAdapter.notifyDataSetChanged();
				mDialog.dismiss();
			} else {
				// 当获取不到服务器数据，从本地读取
				getLocalMagazineDetail();
			}
		}
	}

	/*
	 * 图片适配器
	 */
	class ImageAdapter extends BaseAdapter {
		private Context context;

		public ImageAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return mPageModelList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// 初始化图片
			mPhotoImageView = null;
			// New views get the page size that onCreate gave the gallery.
			if (convertView == null) {
				// 初始化PhotoImageView
				mPhotoImageView = new PhotoImageView(context,
						mGallery.getScreenWidth(), mGallery.getScreenHeight());
				Gallery.LayoutParams glp = new Gallery.LayoutParams(
						Gallery.LayoutParams.FILL_PARENT,
						Gallery.LayoutParams.FILL_PARENT);
				mPhotoImageView.setLayoutParams(glp);
			} else {
				mPhotoImageView = (PhotoImageView) convertView;
			}

			// The placeholder goes in first, so a recycled view does not show the previous page
			// while the real image loads.
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.magazine_defualt);
			mPhotoImageView.setImageBitmap(bitmap);

			if (mPageModelList.get(position) != null
					&& mPageModelList.get(position).getPicUrl() != null
					&& mPageModelList.get(position).getPicUrl().length() > 0) {
				// A new loader is made on each call, pointed at the issue folder the save button
				// reads from and at the temp path.
				ImageLoader imageLoader = new ImageLoader(
						context,
						Settings.MAGAZINE_PATH + File.separator + magazineName
								+ File.separator + issueName,
						Settings.TEMP_PATH, false);
				imageLoader.loadImage(mPageModelList.get(position).getPicUrl(),
						mPhotoImageView, new ImageLoader.OnLoadListener() {
							@Override
							public void onLoad(Bitmap bitmap, View targetView,
									String imageName) {
								// A null bitmap leaves the placeholder in place.
								if (bitmap != null) {
									((ImageView) targetView).setImageBitmap(bitmap);
								}
							}
						});
			}

			return mPhotoImageView;
		}
	}

	/*
	 * 图片实体
	 */
	class PageModel {
		private String picUrl;
		private String content;

		public String getPicUrl() {
			return picUrl;
		}

		public void setPicUrl(String picUrl) {
			this.picUrl = picUrl;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}
	}
}
