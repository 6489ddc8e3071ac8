/*
 * Drives a screen with two panels, app settings and a personal center, drawn over a background
 * read from setbg.png in the temp path. Toggles for no-picture mode, push, night mode and font
 * size write straight into the static Settings fields and persist each to the "config"
 * SharedPreferences, and the push and night toggles also notify other parts of the app. onCreate
 * must run findViews before initView, because initView wires listeners onto those views and
 * registers the receiver that onDestroy unregisters. A background task fetches weather for the
 * selected city and maps its image title to a drawable name through getWeatherName.
 */
package com.pribevan.zjnews.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.daoshun.lib.communication.http.JSONAccessor;
import com.daoshun.lib.util.BitmapUtils;
import com.daoshun.lib.view.OnSingleClickListener;
import com.pribevan.zjnews.R;
import com.pribevan.zjnews.common.AppContents;
import com.pribevan.zjnews.common.Constants;
import com.pribevan.zjnews.common.Settings;
import com.pribevan.zjnews.data.Channel;
import com.pribevan.zjnews.db.DatabaseHelper;
import com.pribevan.zjnews.db.dao.ChannelDao;
import com.pribevan.zjnews.net.data.WeatherResult;
import com.pribevan.zjnews.push.UpdatePushInfo;
import com.pribevan.zjnews.util.AllNews;
import com.pribevan.zjnews.util.CacheImageLoader;
import com.pribevan.zjnews.util.CommonUtils;
import com.pribevan.zjnews.util.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

public class SettingActivity extends BaseActivity {
	private TextView mRecommend, mAbout, mWeatherText, mUsername, mCollectionText, mThreadText, mNewsText, mDayNight,
			mTextSize, mDeleteCache, mLoadText;
	private ImageView mClose, mAccountManager, mSettingWeather, mSettingHead, mNoImageSwitch, mPushSwitch, mLoadImg;
	private Dialog mFontDialog;
	private FrameLayout mSize, mNoImageLayout, mPushLayout, mSetBgLayout;
	private LinearLayout mNightMode, mSetting, mSearch, mDownload, mSettingLayout, mPersonCenterLayout, mContribute,
			mFrontLayout;
	private ProgressBar mLoadBar;
	private CacheImageLoader mImageLoader;
	/**
	 * Created and registered in initView and unregistered in onDestroy, so both calls pair up once
	 * per activity instance.
	 */
	private MyBroadcastReciver myBroadcastReciver;
	/**
	 * One builder is shared by every download click: each click without WiFi sets the icon, title
	 * and both buttons on it again before create(), so the listeners from the latest click are the
	 * ones used.
	 */
	private AlertDialog.Builder builder;
	/**
	 * Set in onCreate before the first background read, because that read may already queue a
	 * retry on it.
	 */
	private Handler mHandler;

	@SuppressLint("HandlerLeak")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);

		mImageLoader = new CacheImageLoader(this);
		findViews();
		// An intent extra "layout" equal to "1" opens the personal center panel directly. Any
		// other value, or no extra at all, shows the settings panel.
		if ("1".equals(getIntent().getStringExtra("layout"))) {
			mSettingLayout.setVisibility(View.GONE);
			mPersonCenterLayout.setVisibility(View.VISIBLE);
		} else {
			mSettingLayout.setVisibility(View.VISIBLE);
			mPersonCenterLayout.setVisibility(View.GONE);
		}

		mHandler = new Handler() {
			@Override
			public void dispatchMessage(Message msg) {

				// Each message re-reads setbg.png. If the file cannot be decoded yet, the handler
				// posts itself again after 300 ms, so polling goes on until a bitmap loads or
				// onDestroy ends it. Unlike the first read in onCreate, this read passes 0, 0 as the
				// size.
				super.dispatchMessage(msg);

				// Keep polling until the background image has been written
				Bitmap bg = BitmapUtils.getBitmapFromFile(new File(Settings.TEMP_PATH + "setbg.png"), 0, 0);
				if (bg != null) {
					mSetBgLayout.setBackgroundDrawable(new BitmapDrawable(bg));
				} else {
					mHandler.sendEmptyMessageDelayed(0, 300L);
				}

			}
		};

		// The first read asks for the full display width and the display height minus the status
		// bar. For example, 1080x1920 with a 72-pixel status bar requests 1080x1848.
		Bitmap bg = BitmapUtils.getBitmapFromFile(new File(Settings.TEMP_PATH + "setbg.png"), Settings.DISPLAY_WIDTH,
				Settings.DISPLAY_HEIGHT - Settings.STATUS_BAR_HEIGHT);
		if (bg != null) {
			mSetBgLayout.setBackgroundDrawable(new BitmapDrawable(bg));
		} else {
			mHandler.sendEmptyMessageDelayed(0, 300L);
		}

		// Runs after findViews, since every listener and label set in initView targets a view that
		// findViews has looked up.
		initView();
	}

	private void findViews() {
		mSetBgLayout = (FrameLayout) findViewById(R.id.set_bg_layout);
		mSettingLayout = (LinearLayout) findViewById(R.id.setting_layout);
		mPersonCenterLayout = (LinearLayout) findViewById(R.id.person_center_layout);
		mClose = (ImageView) findViewById(R.id.setting_close);
		mAccountManager = (ImageView) findViewById(R.id.account_manager);
		mSetting = (LinearLayout) findViewById(R.id.person_setting_layout);
		mThreadText = (TextView) findViewById(R.id.thread_text);
		mCollectionText = (TextView) findViewById(R.id.colection_text);
		mNewsText = (TextView) findViewById(R.id.news_text);
		mSearch = (LinearLayout) findViewById(R.id.search_layout);
		mSettingWeather = (ImageView) findViewById(R.id.setting_weather_image);
		mSettingHead = (ImageView) findViewById(R.id.setting_head_image);
		mUsername = (TextView) findViewById(R.id.setting_username);
		mWeatherText = (TextView) findViewById(R.id.setting_weather_text);
		mNoImageSwitch = (ImageView) findViewById(R.id.setting_item1_image);
		mPushSwitch = (ImageView) findViewById(R.id.setting_item2_image);
		mSize = (FrameLayout) findViewById(R.id.size_layout);
		mNoImageLayout = (FrameLayout) findViewById(R.id.no_image_layout);
		mPushLayout = (FrameLayout) findViewById(R.id.push_layout);
		mTextSize = (TextView) findViewById(R.id.text_size);
		mRecommend = (TextView) findViewById(R.id.setting_item4);
		mDeleteCache = (TextView) findViewById(R.id.setting_item5);
		mAbout = (TextView) findViewById(R.id.setting_item6);
		mDownload = (LinearLayout) findViewById(R.id.download_layout);
		mLoadImg = (ImageView) findViewById(R.id.load_Img);
		mLoadBar = (ProgressBar) findViewById(R.id.load_bar);
		mLoadText = (TextView) findViewById(R.id.load_text);
		mNightMode = (LinearLayout) findViewById(R.id.night_layout);
		mDayNight = (TextView) findViewById(R.id.day_night_btn);
		mContribute = (LinearLayout) findViewById(R.id.contribute_layout);
		mFrontLayout = (LinearLayout) findViewById(R.id.front_layout);

		// The switch images are set from the current static flags, so the screen opens showing the
		// state the click handlers will flip from.
		if (Settings.NO_PICTURE_MODE) {
			mNoImageSwitch.setBackgroundResource(R.drawable.on_btn);
		} else {
			mNoImageSwitch.setBackgroundResource(R.drawable.off_btn);
		}
		if (Settings.PUSH_MODE) {
			mPushSwitch.setBackgroundResource(R.drawable.on_btn);
		} else {
			mPushSwitch.setBackgroundResource(R.drawable.off_btn);
		}

	}
	

	/**
	 * Runs on every return to this screen, so a name or portrait changed in the login or account
	 * screens shows without recreating the activity.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// A non-empty username is shown first. Otherwise userid "-100" gets a fixed login label,
		// and any other userid falls back to the login name.
		if (AppContents.getUserInfo().getUsername() != null && !("").equals(AppContents.getUserInfo().getUsername())) {
			mUsername.setText(AppContents.getUserInfo().getUsername());
		} else {
			if ("-100".equals(AppContents.getUserInfo().getUserid())) {
				mUsername.setText("登录账户");
			} else {
				mUsername.setText(AppContents.getUserInfo().getLoginname());
			}
		}

		if (AppContents.getUserInfo().getProtraitUrl() != null && !("").equals(AppContents.getUserInfo().getProtraitUrl())) {
			// The portrait is requested at 60x60 and rounded with radius 5. A null bitmap leaves
			// whatever image the view already had.
			mImageLoader.loadImage(AppContents.getUserInfo().getProtraitUrl(), mSettingHead, 60, 60,
					new ImageLoader.OnLoadListener() {
						@Override
						public void onLoad(Bitmap bitmap, View targetView, String imageName) {

							if (bitmap != null) {
								ImageView imageView = (ImageView) targetView;
								imageView.setImageBitmap(BitmapUtils.roundCorner(bitmap, 5));
							}
						}
					});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(myBroadcastReciver);
		// Clearing every message stops the setbg.png retry loop, so no poll runs against a
		// destroyed activity.
		mHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Exposes the application's DatabaseHelper, the same helper savePush hands to ChannelDao.
	 */
	public DatabaseHelper getHelper() {
		return mApplication.mHelper;
	}

	private void initView() {
		// The receiver listens for "com.PribeVan.action.load" so it can reset the download row
		// after AllNews finishes.
		myBroadcastReciver = new MyBroadcastReciver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.PribeVan.action.load");
		registerReceiver(myBroadcastReciver, intentFilter);

		builder = new AlertDialog.Builder(this);

		// Starts one weather fetch per creation; the views keep their layout defaults until it
		// finishes or if it fails.
		new GetWeatherTask().execute();

		// In night mode the label switches and mFrontLayout is made visible over the content; the
		// same pairing is kept by the night-mode click handler below.
		if (Settings.NIGHT_MODE == true) {
			mDayNight.setText(R.string.night_mode);
			mFrontLayout.setVisibility(View.VISIBLE);
		} else {
			mDayNight.setText(R.string.day_mode);
			mFrontLayout.setVisibility(View.GONE);
		}

		// The handler flips the flag, swaps the switch image, then persists the new value under
		// "pic_model".
		mNoImageLayout.setOnClickListener(new OnSingleClickListener(500) {

			@Override
			public void doOnClick(View v) {
				if (Settings.NO_PICTURE_MODE == true) {
					mNoImageSwitch.setBackgroundResource(R.drawable.off_btn);
					Settings.NO_PICTURE_MODE = false;
				} else {
					mNoImageSwitch.setBackgroundResource(R.drawable.on_btn);
					Settings.NO_PICTURE_MODE = true;
				}
				savePicModel(Settings.NO_PICTURE_MODE);
			}
		});

		mRecommend.setOnClickListener(new OnSingleClickListener(500) {

			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent(SettingActivity.this, AppsActivity.class);
				startActivity(intent);
			}
		});

		mWeatherText.setOnClickListener(new OnSingleClickListener(500) {

			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent(SettingActivity.this, WeatherActivity.class);
				startActivity(intent);
			}
		});

		// Of the two dialog buttons, only the one labelled with R.string.confirm (registered as
		// the negative button) calls CommonUtils.cleanCache; the other only dismisses.
		mDeleteCache.setOnClickListener(new OnSingleClickListener(500) {

			@Override
			public void doOnClick(View v) {
				new AlertDialog.Builder(SettingActivity.this).setTitle(getString(R.string.prompt_IssureTo_empty_cache_and_pic))
						.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).setNegativeButton(R.string.confirm, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								CommonUtils.cleanCache(SettingActivity.this);
							}
						}).show();
			}
		});

		// Besides saving the flag, savePush may send the push registration again with the current
		// default channels.
		mPushLayout.setOnClickListener(new OnSingleClickListener(500) {

			@Override
			public void doOnClick(View v) {
				if (Settings.PUSH_MODE == true) {
					mPushSwitch.setBackgroundResource(R.drawable.off_btn);
					Settings.PUSH_MODE = false;
				} else {
					mPushSwitch.setBackgroundResource(R.drawable.on_btn);
					Settings.PUSH_MODE = true;
				}
				savePush(Settings.PUSH_MODE);

			}
		});

		// Font size codes map 0 to big, 1 to normal and 2 to small. Any other value leaves the
		// label as the layout defines it.
		switch (Settings.FONT_SIZE) {
		case 0:
			mTextSize.setText(getString(R.string.big));
			break;
		case 1:
			mTextSize.setText(getString(R.string.normal));
			break;
		case 2:
			mTextSize.setText(getString(R.string.small));
			break;
		default:
			break;
		}

		mSize.setOnClickListener(new OnSingleClickListener(500) {

			@Override
			public void doOnClick(View v) {

				setFontSize();

			}
		});

		mClose.setOnClickListener(new OnSingleClickListener(500) {

			@Override
			public void doOnClick(View v) {
				finish();
				// Called after finish() so the slide animation applies to this activity's exit.
				overridePendingTransition(R.anim.push_top_in, R.anim.push_top_out);
			}
		});

		mAccountManager.setOnClickListener(new OnSingleClickListener(500) {

			@Override
			public void doOnClick(View v) {
				String userid = AppContents.getUserInfo().getUserid();

				// An empty userid and "-100" are both treated as not logged in. In that case the
				// login screen opens with a toast, and this screen stays open.
				if ("".equals(userid) || "-100".equals(userid)) {

					Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
					startActivity(intent);

					Toast.makeText(SettingActivity.this, R.string.not_login_msg, Toast.LENGTH_SHORT).show();
				} else {

					Intent intent = new Intent(SettingActivity.this, AccountbindActivity.class);
					startActivity(intent);
					// After a logged-in user opens account binding, this screen closes and
					// onDestroy runs its cleanup.
					finish();
				}
			}
		});

		// The head image and the settings row switch between the two panels in place; no new
		// activity is started.
		mSettingHead.setOnClickListener(new OnSingleClickListener(500) {

			@Override
			public void doOnClick(View v) {
				mSettingLayout.setVisibility(View.GONE);
				mPersonCenterLayout.setVisibility(View.VISIBLE);
			}
		});

		mSetting.setOnClickListener(new OnSingleClickListener(500) {

			@Override
			public void doOnClick(View v) {
				mSettingLayout.setVisibility(View.VISIBLE);
				mPersonCenterLayout.setVisibility(View.GONE);
			}
		});

		mThreadText.setOnClickListener(new OnSingleClickListener(500) {

			@Override
			public void doOnClick(View v) {
				// Opens only when checkLogin returns true; the contribute row uses the same gate.
				if (checkLogin()) {
					startActivity(new Intent(SettingActivity.this, MyCommentActivity.class));
				}
			}
		});

		mCollectionText.setOnClickListener(new OnSingleClickListener(500) {

			@Override
			public void doOnClick(View v) {
				startActivity(new Intent(SettingActivity.this, CollectActivity.class));
			}
		});

		mNewsText.setOnClickListener(new OnSingleClickListener(500) {

			@Override
			public void doOnClick(View v) {
				startActivity(new Intent(SettingActivity.this, MessageActivity.class));
			}
		});

		mSearch.setOnClickListener(new OnSingleClickListener(500) {

			@Override
			public void doOnClick(View v) {
				startActivity(new Intent(SettingActivity.this, SearchActivity.class));
			}
		});

		mDownload.setOnClickListener(new OnSingleClickListener(500) {

			@Override
			public void doOnClick(View v) {
				// With no network only a toast appears. WiFi starts the download at once, and any
				// other connection asks first through the shared builder.
				if (CommonUtils.checkNetworkState(SettingActivity.this)) {
					if (CommonUtils.isWiFiActive(SettingActivity.this)) {
						// The icon is swapped for the progress bar here; MyBroadcastReciver swaps
						// them back when the load broadcast arrives.
						mLoadImg.setVisibility(View.GONE);
						mLoadBar.setVisibility(View.VISIBLE);
						mLoadText.setText(getString(R.string.downloading));

						AllNews allNews = new AllNews(SettingActivity.this);
						allNews.loadAllNews();

					} else {
						builder.setIcon(android.R.drawable.ic_dialog_info);
						builder.setTitle(getString(R.string.prompt_wifi_NotConnected_IssureTo_download));
						builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								mLoadImg.setVisibility(View.GONE);
								mLoadBar.setVisibility(View.VISIBLE);
								mLoadText.setText(R.string.downloading);

								AllNews allNews = new AllNews(SettingActivity.this);
								allNews.loadAllNews();

							}
						});

						builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						});
						builder.create().show();

					}
				} else {
					Toast.makeText(SettingActivity.this, R.string.prompt_network_NotConnected, Toast.LENGTH_SHORT).show();
				}

			}
		});

		mNightMode.setOnClickListener(new OnSingleClickListener(500) {

			@Override
			public void doOnClick(View v) {

				// The flag, the label and the front layout change together, so each matches what
				// initView shows on the next creation.
				if (Settings.NIGHT_MODE == true) {
					Settings.NIGHT_MODE = false;
					mDayNight.setText(R.string.day_mode);
					mFrontLayout.setVisibility(View.GONE);
				} else {
					Settings.NIGHT_MODE = true;
					mDayNight.setText(R.string.night_mode);
					mFrontLayout.setVisibility(View.VISIBLE);
				}

				// The mode is saved before the broadcast, so receivers of
				// "com.PribeVan.action.mode" that read the preferences see the new value.
				saveMode(Settings.NIGHT_MODE);
				Intent intent = new Intent();
				intent.setAction("com.PribeVan.action.mode");
				sendBroadcast(intent);

			}
		});

		mAbout.setOnClickListener(new OnSingleClickListener(500) {

			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent(SettingActivity.this, AboutActivity.class);
				startActivity(intent);
			}
		});

		mContribute.setOnClickListener(new OnSingleClickListener(500) {

			@Override
			public void doOnClick(View v) {
				if (checkLogin()) {
					Intent intent = new Intent(SettingActivity.this, ContributeActivity.class);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Builds a new dialog on each call and replaces mFontDialog, so the button listeners always
	 * dismiss the dialog currently shown.
	 */
	private void setFontSize() {
		LayoutInflater inflater = LayoutInflater.from(this);
		final View view = inflater.inflate(R.layout.setting_fontsize, null);

		mFontDialog = new Dialog(this, R.style.dialog);
		mFontDialog.setContentView(view);
		mFontDialog.setCanceledOnTouchOutside(true);
		Window window = mFontDialog.getWindow();

		WindowManager.LayoutParams wl = window.getAttributes();
		// Gravity and width are written to the window's attribute object before show(), placing
		// the sheet at the bottom at full width.
		wl.gravity = Gravity.BOTTOM;

		wl.width = WindowManager.LayoutParams.MATCH_PARENT;

		mFontDialog.show();

		Button cancel = (Button) view.findViewById(R.id.cancel);
		Button big = (Button) view.findViewById(R.id.big);
		Button middle = (Button) view.findViewById(R.id.middle);
		Button small = (Button) view.findViewById(R.id.small);

		big.setOnClickListener(new OnSingleClickListener(500) {

			@Override
			public void doOnClick(View v) {
				// Each choice writes the code that initView's switch reads back (0, 1 or 2),
				// dismisses the dialog, sets a literal label and persists under "font".
				Settings.FONT_SIZE = 0;
				mFontDialog.dismiss();
				// The label here is a literal, not the string resource that initView uses for the
				// same code.
				mTextSize.setText("大");
				saveFont(Settings.FONT_SIZE);
			}
		});

		middle.setOnClickListener(new OnSingleClickListener(500) {

			@Override
			public void doOnClick(View v) {
				Settings.FONT_SIZE = 1;
				mFontDialog.dismiss();
				saveFont(Settings.FONT_SIZE);
				mTextSize.setText("中");
			}
		});

		small.setOnClickListener(new OnSingleClickListener(500) {

			@Override
			public void doOnClick(View v) {
				Settings.FONT_SIZE = 2;
				mFontDialog.dismiss();
				mTextSize.setText("小");
				saveFont(Settings.FONT_SIZE);
			}
		});

		cancel.setOnClickListener(new OnSingleClickListener(500) {

			@Override
			public void doOnClick(View v) {
				mFontDialog.dismiss();
			}
		});

	}

	/**
	 * The save methods all write to the "config" preferences with commit(), which returns only
	 * after the value is written.
	 */
	private void savePicModel(boolean mode) {
		SharedPreferences preferences = getSharedPreferences("config", Context.MODE_PRIVATE);
		Editor editor = preferences.edit();

		editor.putBoolean("pic_model", mode);

		editor.commit();
	}

	private void saveFont(int mode) {
		SharedPreferences preferences = getSharedPreferences("config", Context.MODE_PRIVATE);
		Editor editor = preferences.edit();

		editor.putInt("font", mode);

		editor.commit();
	}

	private void saveMode(boolean mode) {
		SharedPreferences preferences = getSharedPreferences("config", Context.MODE_PRIVATE);
		Editor editor = preferences.edit();

		editor.putBoolean("night", mode);

		editor.commit();
	}

	private void savePush(boolean mode) {
		SharedPreferences preferences = getSharedPreferences("config", Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putBoolean("push", mode);
		editor.commit();

		// Re-registration needs both push ids non-empty and an available database helper. Without
		// them only the preference is saved.
		String uid = AppContents.getPushUid(SettingActivity.this);
		String channelid = AppContents.getPushChannelid(SettingActivity.this);

		if (mApplication != null && mApplication.mHelper != null && !"".equals(uid) && !"".equals(channelid)) {
			try {
				ChannelDao channelDao = new ChannelDao(mApplication.mHelper);
				List<Channel> list = channelDao.getChannelsByParent("00000000");
				// An empty channel list sends nothing. A non-empty list with no default channels
				// still sends an empty id string.
				if (list != null && list.size() > 0) {
					// Comma-separated ids of the default channels
					String channelids = "";
					// Builds a comma-joined list of the default channels' ids. For example,
					// channels A (isdefault 1), B (0) and C (1) give "A,C".
					for (Channel channel : list) {
						if (channel.getIsdefault() == 1) {
							if ("".equals(channelids)) {
								channelids = channel.getChannelid();
							} else {
								channelids += "," + channel.getChannelid();
							}
						}
					}

					new UpdatePushInfo(channelid, uid, channelids, SettingActivity.this).execute();
				}
			} catch (SQLException e) {

				// A database error is only printed; the "push" preference has already been
				// committed above.
				e.printStackTrace();
			}

		}

	}

	/**
	 * doInBackground reads the raw city properties to find the id of Settings.SELECT_CITY (an
	 * empty string if it is absent), then fetches WEATHER_URL plus that id plus ".html" as a
	 * WeatherResult. Any exception leaves the result null, and onPostExecute then changes nothing.
	 */
	public class GetWeatherTask extends AsyncTask<String, Void, WeatherResult> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected WeatherResult doInBackground(String... params) {
			WeatherResult result = null;
			try {
				Properties prop = new Properties();
				InputStream in = getResources().openRawResource(R.raw.city);
				prop.load(in);
				in.close();
				// The city properties are loaded on every run; only the one id needed is kept
				// before the table is cleared.
				String selectId = prop.getProperty(Settings.SELECT_CITY, "");
				prop.clear();
				
				JSONAccessor weatherJson = new JSONAccessor(SettingActivity.this, 2);
				result = weatherJson.execute(Settings.WEATHER_URL + selectId + ".html", null, WeatherResult.class);
			} catch (Exception e) {
			}
			return result;
		}

		@Override
		protected void onPostExecute(WeatherResult result) {
			// Both the result and its weatherinfo must be present before either view is touched.
			if (result != null && result.getWeatherinfo() != null) {
				String currentWeatherImg = result.getWeatherinfo().getImg_title1();
				// The icon is found by drawable name, so the name from getWeatherName must match a
				// drawable in this package.
				mSettingWeather.setImageResource(getResources().getIdentifier(
						getWeatherName(currentWeatherImg), "drawable", getPackageName()));
				// The label joins the selected city name and temp1 with a space.
				mWeatherText.setText(Settings.SELECT_CITY + " " + result.getWeatherinfo().getTemp1());
			}
		}
	}

	/**
	 * 获取当前天气图标名称
	 */
	public String getWeatherName(String weather) {
		// The entries of Constants.WEATHER_INFO_LIST are tried in list order, and the first one
		// contained in the weather text decides the result. For example, with weather "xBy" and a
		// list holding "A" then "B", "B" is chosen.
		String value = "";
		Properties prop = new Properties();
		for (String weatherStr : Constants.WEATHER_INFO_LIST) {
			if (weather.contains(weatherStr)) {
				try {
					// The weather properties are loaded only after a match, and the matched
					// entry's mapped value is returned when it is a key there.
					InputStream in = getResources().openRawResource(R.raw.weather);
					prop.load(in);
					in.close();
					Enumeration<Object> enu = prop.keys();
					while (enu.hasMoreElements()) {
						String key = String.valueOf(enu.nextElement());
						if (weatherStr.equals(key)) {
							value = prop.getProperty(weatherStr);
							return value;
						}
					}
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {

					e.printStackTrace();
				}
				// A matched entry with no key in the properties, or a failed read, returns an
				// empty name. Later list entries are not tried.
				return value;
			}
		}
		// Only weather text that contains none of the listed entries falls back to the sunny icon.
		value = "sunny_icon";
		return value;
	}

	private class MyBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The action is checked again even though the filter lists only this action; a match
			// restores the icon and shows the finished text.
			if (intent.getAction().equals("com.PribeVan.action.load")) {
				mLoadBar.setVisibility(View.GONE);
				mLoadImg.setVisibility(View.VISIBLE);
				mLoadText.setText(R.string.download_finished);
			}
		}
	}

}
