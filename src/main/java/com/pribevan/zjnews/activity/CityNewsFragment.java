/*
 * Shows a pull-to-refresh list for the selected city: adapter row 0 is a weather card, and the
 * remaining rows are news items, first read from the local database and then refreshed from the
 * news server. onInitView sets everything up in a fixed order: views, receiver, DAOs and adapter,
 * cached news, list listeners, then the title-bar city button. GetCityNews pages through the
 * city's channel with mSortid as a cursor, replacing the list on refresh and appending on
 * load-more. GetWeatherTask and GetPMTask fill mCityWeatherInfo, which the adapter draws at row 0.
 * Settings holds the shared selected city and night-mode flag, and a broadcast recolors the list
 * when the mode changes.
 */
package com.pribevan.zjnews.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daoshun.lib.communication.http.JSONAccessor;
import com.daoshun.lib.util.BitmapUtils;
import com.daoshun.lib.util.DensityUtils;
import com.daoshun.lib.view.OnRefreshListener;
import com.daoshun.lib.view.OnSingleClickListener;
import com.umeng.analytics.MobclickAgent;
import com.pribevan.zjnews.R;
import com.pribevan.zjnews.common.AppContents;
import com.pribevan.zjnews.common.Constants;
import com.pribevan.zjnews.common.Settings;
import com.pribevan.zjnews.data.Channel;
import com.pribevan.zjnews.data.CityWeatherInfo;
import com.pribevan.zjnews.data.NewsData;
import com.pribevan.zjnews.data.WeatherInfo;
import com.pribevan.zjnews.db.dao.ChannelDao;
import com.pribevan.zjnews.db.dao.NewsDao;
import com.pribevan.zjnews.db.dao.NewsReadRecordDao;
import com.pribevan.zjnews.net.data.GetNewsListParam;
import com.pribevan.zjnews.net.data.GetNewsListResult;
import com.pribevan.zjnews.net.data.GetPMParam;
import com.pribevan.zjnews.net.data.GetPMResult;
import com.pribevan.zjnews.net.data.LabelResult;
import com.pribevan.zjnews.net.data.WeatherResult;
import com.pribevan.zjnews.util.CacheImageLoader;
import com.pribevan.zjnews.util.CommonUtils;
import com.pribevan.zjnews.util.ImageLoader;
import com.pribevan.zjnews.view.MoreFooter;
import com.pribevan.zjnews.view.MyRefreshListView;
import com.pribevan.zjnews.view.RefreshHeaderViewInfo;
import com.pribevan.zjnews.view.TitleBar;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

/**
 * Also serves as the gesture listener for its own list: onTouch hands every list touch to
 * mGestureDetector, which calls back into the gesture methods at the end of the class.
 */
public class CityNewsFragment extends BaseFragment implements
		View.OnTouchListener, GestureDetector.OnGestureListener {

	private GestureDetector mGestureDetector;
	private MyRefreshListView mCityNewsListView;
	private FrameLayout mCityLayout;
	private TitleBar mTitleBar;
	private CityNewsListAdapter mNewsListAdapter;
	/**
	 * Data for adapter row 0; setWeather and GetPMTask write it, and getView reads it each time
	 * that row is drawn.
	 */
	private CityWeatherInfo mCityWeatherInfo = new CityWeatherInfo();
	/**
	 * Backing list for adapter rows 1 and up; initLocal replaces it with cached rows, GetCityNews
	 * clears or appends to it, and the click handler indexes into it.
	 */
	private List<NewsData> mNewsList = new ArrayList<NewsData>();
	private NewsDao mNewsDao;
	private ChannelDao mChannelDao;
	/**
	 * Paging cursor sent to the server: 0 for the first page, otherwise the sortid of the last
	 * item received, so load-more continues after it.
	 */
	private int mSortid;
	/**
	 * Count the server reports as still available; 0 removes the load-more footer.
	 */
	private int mRemainedCount;
	private CacheImageLoader mImageLoader;
	private NewsReadRecordDao mNewsReadRecordDao;
	/**
	 * Overlay layout that is visible only in night mode.
	 */
	private LinearLayout mFrontLayout;
	private MyBroadcastReciver myBroadcastReciver;
	private MenuActivity mMenuActivity;
	// True while a GetCityNews request runs, so the list's end starts no second one.
	private boolean mLoading;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast ties this fragment to MenuActivity, whose title bar and showAnimation it uses.
		mMenuActivity = (MenuActivity) getActivity();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
	}

	@Override
	public View onInitView(LayoutInflater inflater, ViewGroup container) {
		mTitleBar = mMenuActivity.mTitleBar;
		// Order matters: initView needs the views from findViews, initLocal needs the DAOs that
		// initView creates, and initChannelContents sets the adapter that initView builds.
		// initLocal also fixes Settings.SELECT_CITY_CODE before any news request reads it.
		findViews();
		initView();
		initLocal();
		initChannelContents();
		addListener();
		return mCityLayout;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private void addListener() {
		mTitleBar.setTitleRightButtonA(R.drawable.location_btn_white,
				new OnSingleClickListener(500) {

					@Override
					public void doOnClick(View v) {
						Intent intent = new Intent(mMenuActivity,
								CitySelectActivity.class);
						// Started for a result, which onActivityResult handles under request code
						// 0.
						startActivityForResult(intent, 0);
					}
				});
	}

	private void findViews() {
		mCityLayout = (FrameLayout) LayoutInflater.from(mMenuActivity)
				.inflate(R.layout.city_news_layout, null);
		mFrontLayout = (LinearLayout) mCityLayout
				.findViewById(R.id.city_front_layout);
		mCityNewsListView = (MyRefreshListView) mCityLayout
				.findViewById(R.id.city_news_list);
		// Touch events on the list go through this detector, so horizontal flings on the list
		// reach onFling.
		mGestureDetector = new GestureDetector(this);
		mCityNewsListView.setOnTouchListener(this);
	}

	/**
	 * Returns the stored city code, or null when the preference was never written.
	 */
	public String getSelectCityCode() {
		return mMenuActivity.getSharedPreferences("selectcity", Context.MODE_PRIVATE).getString(
				"citycode", null);
	}

	private void initView() {
		// Registered here and unregistered in onDestroy, so the receiver lives as long as the
		// fragment.
		myBroadcastReciver = new MyBroadcastReciver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.PribeVan.action.mode");
		mMenuActivity.registerReceiver(myBroadcastReciver, intentFilter);
		mTitleBar.setCityText(Settings.SELECT_CITY);
		// Both tasks start before the adapter below exists. Their onPostExecute runs on the main
		// thread after onInitView returns, so mNewsListAdapter is set by then.
		new GetWeatherTask().execute();
		new GetPMTask().execute();
		try {
			// The three DAOs share the application's database helper; if construction throws, the
			// exception is only printed and the fields stay null.
			mNewsDao = new NewsDao(BaseActivity.mApplication.mHelper);
			mChannelDao = new ChannelDao(BaseActivity.mApplication.mHelper);
			mNewsReadRecordDao = new NewsReadRecordDao(BaseActivity.mApplication.mHelper);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		mImageLoader = new CacheImageLoader(mMenuActivity);
		mNewsListAdapter = new CityNewsListAdapter(mMenuActivity);
		// Same night/day styling that MyBroadcastReciver applies on a mode change; keep the two in
		// step.
		if (Settings.NIGHT_MODE) {
			mCityNewsListView.setBackgroundColor(Color.parseColor("#2a2836"));
			mFrontLayout.setVisibility(View.VISIBLE);
		} else {
			mFrontLayout.setVisibility(View.GONE);
			mCityNewsListView.setBackgroundColor(Color.parseColor("#ffffff"));
		}
	}

	/**
	 * Copies the parsed reply held in info into mCityWeatherInfo for row 0. It must run after
	 * GetWeatherTask has stored the reply, and the caller redraws the adapter afterwards.
	 */
	private void setWeather() {
		// 天气图标
		String currentWeatherImg = info.getImg_title1();
		// getIdentifier gives 0 when no drawable has the name that getWeatherName produced, so an
		// unknown icon name leaves the row without an image resource.
		mCityWeatherInfo.setWeatherimgSour(getResources().getIdentifier(
				getWeatherName(currentWeatherImg), "drawable",
				mMenuActivity.getPackageName()));
		mCityWeatherInfo.setDate(getDate());
		mCityWeatherInfo.setWeek(info.getWeek());
		mCityWeatherInfo.setWeather(info.getWeather1());
		String tempstr = info.getTemp1();
		// For a temp1 of "28℃~20℃" the two helpers give "28°" and "/20°".
		mCityWeatherInfo.setHighTemp(getHighTemp(tempstr));
		mCityWeatherInfo.setLowTemp(getLowTemp(tempstr));
		mCityWeatherInfo.setWind(info.getWind1());
		mCityWeatherInfo.setPmValue(info.getPm());
	}

	/**
	 * Resolves the selected city's channel id and loads that channel's cached news into mNewsList,
	 * so rows are available from the database before any request completes.
	 */
	private void initLocal() {
		try {
			// Cities are the child channels under this parent id.
			List<Channel> channelList = mChannelDao
					.getChannelsByParent("04000000");
			checkSelectChannel(Settings.SELECT_CITY, channelList);
			mNewsList = mNewsDao.getNewsListByChannel(Settings.SELECT_CITY_CODE);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks up Settings.SELECT_CITY by channel name and stores its channel id. When no channel
	 * matches, both the city name and its code fall back to the defaults, so a selected city
	 * missing from the list resets both settings to the default city.
	 */
	private void checkSelectChannel(String name, List<Channel> channelList) {
		for (Channel channel : channelList) {
			if (channel.getChannelname().equals(Settings.SELECT_CITY)) {
				Settings.SELECT_CITY_CODE = channel.getChannelid();
				return;
			}
		}
		Settings.SELECT_CITY = Settings.DEFAULT_CITY;
		Settings.SELECT_CITY_CODE = Settings.DEFAULT_CITY_CODE;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 0) {
			mTitleBar.setCityLayoutVisible(true);
			mTitleBar.setCityText(Settings.SELECT_CITY);
			new GetWeatherTask().execute();
			new GetPMTask().execute();
			// Resetting the cursor makes the next news request fetch the first page rather than
			// continue the old paging.
			mSortid = 0;
			mCityNewsListView.instantLoad();
		}
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(mMenuActivity);
		// Redrawing on resume makes each title recheck its read record, so a title whose record
		// appeared while away is drawn grey.
		if (mNewsListAdapter != null) {
			mNewsListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Load-more footer. It is attached only while the server reports remaining items, and its
	 * presence gates the scroll trigger below.
	 */
	private MoreFooter moreFooter;
	/**
	 * Holder for the weather row, recreated each time row 0 is drawn.
	 */
	private WeatherViewHolder mWeatherViewHolder;

	private void initChannelContents() {
		moreFooter = new MoreFooter(mMenuActivity);
		mCityNewsListView.setRefreshHeaderViewInfo(new RefreshHeaderViewInfo(
				mMenuActivity));
		mCityNewsListView.setAdapter(mNewsListAdapter);
		// A pull-down refresh resets the cursor and fetches the first page as refresh type 1,
		// which replaces the list.
		mCityNewsListView.setOnRefreshHeaderListener(new OnRefreshListener() {
			public void onRefresh() {
				mSortid = 0;
				new GetCityNews(1).execute();
			}
		});
		mCityNewsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			// Load-more fires when scrolling stops with the last row visible. view.getAdapter()
			// counts the list's header and footer rows too, so that last row is the footer, which
			// exists only while items remain. mLoading prevents a second request while one is
			// running.
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 滚动到底部
				if (scrollState == SCROLL_STATE_IDLE
						&& (view.getLastVisiblePosition() + 1 == view
								.getAdapter().getCount())
						&& mCityNewsListView.getFooterViewsCount() > 0 && !mLoading) {
					new GetCityNews(2).execute();
				}
			}

			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
			}
		});
		// List positions run one ahead of adapter positions: position 1 is the weather row, and
		// position n is news item n - 2.
		mCityNewsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {
				if (position == 1) {
					Intent intent = new Intent(mMenuActivity,
							WeatherActivity.class);
					startActivityForResult(intent, 0);
				} else {
					// datafrom 2 opens a special-topic page and datafrom 1 a channel item; any
					// other value does nothing on click.
					if (mNewsList.get(position - 2).getDatafrom() == 2) {// 专题
						Intent intent = new Intent(mMenuActivity,
								SpecialNewsActivity.class);
						intent.putExtra("specialid",
								mNewsList.get(position - 2).getNewsid());
						startActivity(intent);
					} else if (mNewsList.get(position - 2).getDatafrom() == 1) {// 频道
						MobclickAgent.onEvent(mMenuActivity, "channelcount",
								Settings.SELECT_CITY);
						// For channel items, types 1 and 3 open the article view and type 2 the
						// picture view; any other type only records the analytics event.
						if (mNewsList.get(position - 2).getType() == 1
								|| mNewsList.get(position - 2).getType() == 3) {
							Intent intent = new Intent(mMenuActivity,
									NewsDetailActivity.class);
							intent.putExtra(
									"INTENT_NEWS_ID",
									mNewsList.get(position - 2)
											.getNewsid());
							startActivity(intent);

						} else if (mNewsList.get(position - 2).getType() == 2) {// 图集
							Intent intent = new Intent(mMenuActivity,
									PictureDetailsActivity.class);
							intent.putExtra(
									"INTENT_NEWS_ID",
									mNewsList.get(position - 2)
											.getNewsid());
							startActivity(intent);
						}
					}
				}
			}
		});
		mCityNewsListView.instantLoad();
	}

	/**
	 * Today's date as month/day without zero padding, e.g. 3/7.
	 */
	private String getDate() {
		Date dt = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("M/d");
		return sdf.format(dt);
	}

	/**
	 * Copies characters up to the first "~", turning each "℃" into "°". Without a "~", the whole
	 * string is converted, e.g. "25℃" gives "25°".
	 */
	private String getHighTemp(String tempstr) {
		String temp = "";
		for (int i = 0; i < tempstr.length(); i++) {
			if ("~".equals(tempstr.charAt(i) + "")) {
				break;
			}
			if ("℃".equals(tempstr.charAt(i) + "")) {
				temp += "°";
			} else {
				temp += tempstr.charAt(i);
			}
		}
		return temp;
	}

	/**
	 * Returns "/" plus the converted text after the first "~", so "28℃~20℃" gives "/20°". Without
	 * a "~", the first loop leaves i at the string's length and the result is empty.
	 */
	private String getLowTemp(String tempstr) {
		String temp = "";
		int i = 0;
		for (i = 0; i < tempstr.length(); i++) {
			if ("~".equals(tempstr.charAt(i) + "")) {
				temp += "/";
				// break skips the loop's own increment, so this step moves past the "~" and the
				// second loop starts at the low value.
				i++;
				break;
			}
		}
		for (; i < tempstr.length(); i++) {
			if ("℃".equals(tempstr.charAt(i) + "")) {
				temp += "°";
			} else {
				temp += tempstr.charAt(i);
			}
		}
		return temp;
	}

	/*
	 * 获取天气的预览小图
	 */
	public String getWeatherName(String weather) {
		// Maps a weather description to a drawable name. The first entry of
		// Constants.WEATHER_INFO_LIST found inside the text is looked up as a key in the raw
		// weather properties, so list order decides which word wins when several appear. Text that
		// matches no entry returns "sunny_icon".
		Properties properties = new Properties();
		String icon = "";
		for (String w : Constants.WEATHER_INFO_LIST) {
			if (weather.contains(w)) {
				try {
					InputStream in = getResources().openRawResource(R.raw.weather);
					properties.load(in);
					in.close();
					Enumeration<Object> keys = properties.keys();
					Object key = null;
					while (keys.hasMoreElements()) {
						key = keys.nextElement();
						if (w.equals(String.valueOf(key))) {
							icon = properties.getProperty(w);
							break;
						}
					}
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Returns on the first matching entry even if the key lookup found nothing or the
				// read failed.
				return icon;
			}
		}
		icon = "sunny_icon";
		return icon;
	}

	/**
	 * Position 0 is the weather row and position n is mNewsList item n - 1. The three view types
	 * are weather, three-picture news and single-picture news.
	 */
	class CityNewsListAdapter extends BaseAdapter {
		Context context;

		public CityNewsListAdapter(Context context) {
			this.context = context;
		}

		public int getCount() {
			// One extra row for the weather card, so an empty news list still shows the weather.
			return mNewsList.size() + 1;
		}

		public Object getItem(int position) {
			return position == 0 ? mCityWeatherInfo : mNewsList
					.get(position - 1);
		}

		public long getItemId(int position) {
			return position;
		}

		ViewHolder mViewHolder;
		ViewHolderPic mViewHolderPic = null;

		@Override
		public int getViewTypeCount() {
			return 3;
		}

		@Override
		public int getItemViewType(int position) {
			// Type 1 needs exactly three comma-separated pictures: "a.jpg,b.jpg,c.jpg" gives 1,
			// while "a.jpg" or a null newspic gives 2.
			if (position == 0) {
				return 0;
			} else {
				return splitPicStr(
						mNewsList.get(position - 1).getNewspic()).length == 3 ? 1
						: 2;
			}
		}

		class ViewHolderPic {
			TextView divider;
			ImageView newsPic1;
			ImageView newsPic2;
			ImageView newsPic3;
			TextView newsTitle;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// The weather row is inflated and filled anew on every call, ignoring convertView, so
			// it always shows the current mCityWeatherInfo.
			if (getItemViewType(position) == 0) {// 天气
				convertView = LayoutInflater.from(mMenuActivity).inflate(
						R.layout.city_weather_item, parent, false);

				mWeatherViewHolder = new WeatherViewHolder();
				mWeatherViewHolder.highTempText = (TextView) convertView
						.findViewById(R.id.city_temp_high_text);
				mWeatherViewHolder.lowTempText = (TextView) convertView
						.findViewById(R.id.city_temp_low_text);
				mWeatherViewHolder.weatherText = (TextView) convertView
						.findViewById(R.id.city_weather_text);
				mWeatherViewHolder.windText = (TextView) convertView
						.findViewById(R.id.city_wind_text);
				mWeatherViewHolder.weekText = (TextView) convertView
						.findViewById(R.id.city_week_text);
				mWeatherViewHolder.pmValueText = (TextView) convertView
						.findViewById(R.id.city_pm_text);
				mWeatherViewHolder.dateText = (TextView) convertView
						.findViewById(R.id.city_date_text);
				mWeatherViewHolder.weatherImg = (ImageView) convertView
						.findViewById(R.id.city_weather_image);

				mWeatherViewHolder.weatherImg
						.setImageResource(mCityWeatherInfo.getWeatherimgSour());
				mWeatherViewHolder.dateText
						.setText(mCityWeatherInfo.getDate());
				mWeatherViewHolder.weekText
						.setText(mCityWeatherInfo.getWeek());
				mWeatherViewHolder.weatherText.setText(mCityWeatherInfo
						.getWeather());
				mWeatherViewHolder.highTempText.setText(mCityWeatherInfo
						.getHighTemp());
				mWeatherViewHolder.lowTempText.setText(mCityWeatherInfo
						.getLowTemp());
				mWeatherViewHolder.windText.setText(mCityWeatherInfo.getWind());
				mWeatherViewHolder.pmValueText.setText(mCityWeatherInfo
						.getPmValue());
			} else if (getItemViewType(position) == 1) {
				// A recycled view is reused only when its tag is the same holder object last
				// stored in mViewHolderPic; any other recycled view is replaced by a fresh
				// inflation.
				if (convertView != null && convertView.getTag() != null
						&& convertView.getTag() == mViewHolderPic) {
					mViewHolderPic = (ViewHolderPic) convertView.getTag();
				} else {
					mViewHolderPic = new ViewHolderPic();
					convertView = LayoutInflater.from(mMenuActivity).inflate(
							R.layout.news_home_list_pic_item, parent, false);

					mViewHolderPic.newsPic1 = (ImageView) convertView
							.findViewById(R.id.news_pic_pic1);
					mViewHolderPic.newsTitle = (TextView) convertView
							.findViewById(R.id.news_pic_title);
					mViewHolderPic.newsPic2 = (ImageView) convertView
							.findViewById(R.id.news_pic_pic2);
					mViewHolderPic.newsPic3 = (ImageView) convertView
							.findViewById(R.id.news_pic_pic3);
					mViewHolderPic.divider = (TextView) convertView
							.findViewById(R.id.devider_line);

					// Each of the three pictures is a third of the screen width less 40dp, at 1.82
					// to 1. On a 1080 px screen where 40dp is 120 px: 960 / 3 = 320 wide and 320 /
					// 1.82 ≈ 175.8, truncated to 175 high. The same sizes go to loadImage below.
					int picHeight = (int) ((Settings.DISPLAY_WIDTH - DensityUtils
							.dp2px(mMenuActivity, 40)) / 3 / 1.82);
					mViewHolderPic.newsPic1.getLayoutParams().height = picHeight;
					mViewHolderPic.newsPic2.getLayoutParams().height = picHeight;
					mViewHolderPic.newsPic3.getLayoutParams().height = picHeight;
					convertView.setTag(mViewHolderPic);
				}

				boolean hasReaded = false;
				try {
					// Read records are keyed by datafrom followed by newsid as text, e.g. datafrom
					// 1 and newsid 235 give "1235".
					hasReaded = mNewsReadRecordDao.checkReaded(String.valueOf(mNewsList.get(
							position - 1).getDatafrom())
							+ mNewsList.get(position - 1).getNewsid());
				} catch (SQLException e) {
					e.printStackTrace();
				}

				// Read titles are grey in either mode; unread titles follow night mode.
				if (hasReaded) {
					mViewHolderPic.newsTitle.setTextColor(Color
							.parseColor("#8E8E8E"));
				} else {
					if (Settings.NIGHT_MODE) {
						mViewHolderPic.newsTitle.setTextColor(Color.WHITE);
					} else {
						mViewHolderPic.newsTitle.setTextColor(Color.BLACK);
					}
				}
				if (Settings.NIGHT_MODE) {
					mViewHolderPic.divider.setBackgroundColor(Color.BLACK);
				} else {
					mViewHolderPic
							.divider.setBackgroundResource(R.drawable.table_split_line);
				}

				// This branch runs only when the split gave exactly three entries, so pics[0] to
				// pics[2] exist.
				String[] pics = splitPicStr(mNewsList.get(
						position - 1).getNewspic());

				// Clearing first stops a recycled row from showing the previous item's picture
				// while the new one loads. The callback sets only non-null bitmaps, so a failed
				// load leaves the view empty.
				mViewHolderPic.newsPic1.setImageDrawable(null);
				mImageLoader.loadImage(pics[0], mViewHolderPic.newsPic1,
						(Settings.DISPLAY_WIDTH - DensityUtils.dp2px(
								mMenuActivity, 40)) / 3,
						(int) ((Settings.DISPLAY_WIDTH - DensityUtils.dp2px(
								mMenuActivity, 40)) / 3 / 1.82),
						new ImageLoader.OnLoadListener() {
							@Override
							public void onLoad(Bitmap bitmap, View targetView,
									String imageName) {
								if (bitmap != null) {
									((ImageView) targetView)
											.setImageBitmap(bitmap);
								}
							}
						});
				mViewHolderPic.newsPic2.setImageDrawable(null);
				mImageLoader.loadImage(pics[1], mViewHolderPic.newsPic2,
						(Settings.DISPLAY_WIDTH - DensityUtils.dp2px(
								mMenuActivity, 40)) / 3,
						(int) ((Settings.DISPLAY_WIDTH - DensityUtils.dp2px(
								mMenuActivity, 40)) / 3 / 1.82),
						new ImageLoader.OnLoadListener() {
							@Override
							public void onLoad(Bitmap bitmap, View targetView,
									String imageName) {
								if (bitmap != null) {
									((ImageView) targetView)
											.setImageBitmap(bitmap);
								}
							}
						});
				mViewHolderPic.newsPic3.setImageDrawable(null);
				mImageLoader.loadImage(pics[2], mViewHolderPic.newsPic3,
						(Settings.DISPLAY_WIDTH - DensityUtils.dp2px(
								mMenuActivity, 40)) / 3,
						(int) ((Settings.DISPLAY_WIDTH - DensityUtils.dp2px(
								mMenuActivity, 40)) / 3 / 1.82),
						new ImageLoader.OnLoadListener() {
							@Override
							public void onLoad(Bitmap bitmap, View targetView,
									String imageName) {
								if (bitmap != null) {
									((ImageView) targetView)
											.setImageBitmap(bitmap);
								}
							}
						});
				mViewHolderPic.newsTitle.setText(mNewsList.get(
						position - 1).getTitle());

			} else {
				// Reuse follows the same rule as the picture row: a recycled view is kept only
				// when it is tagged with the current mViewHolder.
				if (convertView != null && convertView.getTag() == mViewHolder) {
					mViewHolder = (ViewHolder) convertView.getTag();
				} else {
					mViewHolder = new ViewHolder();
					convertView = LayoutInflater.from(mMenuActivity).inflate(
							R.layout.news_home_list_item, parent, false);
					mViewHolder.baseLayout = (RelativeLayout) convertView
							.findViewById(R.id.news_item_layout);
					mViewHolder.newsPic = (ImageView) convertView
							.findViewById(R.id.news_pic);
					mViewHolder.newsTitle = (TextView) convertView
							.findViewById(R.id.news_title);
					mViewHolder.likeCount = (TextView) convertView
							.findViewById(R.id.like_count);
					mViewHolder.lickLayout = (LinearLayout) convertView
							.findViewById(R.id.news_lick_layout);
					mViewHolder.msgCount = (TextView) convertView
							.findViewById(R.id.msg_count);
					mViewHolder.divider = convertView
							.findViewById(R.id.devider_line);
					convertView.setTag(mViewHolder);
				}

				NewsData data = (NewsData) getItem(position);
				boolean hasReaded = false;
				try {
					hasReaded = mNewsReadRecordDao.checkReaded(String.valueOf(data
							.getDatafrom()) + data.getNewsid());
				} catch (SQLException e) {
					e.printStackTrace();
				}

				if (hasReaded) {
					mViewHolder.newsTitle.setTextColor(Color
							.parseColor("#8E8E8E"));
				} else {
					if (Settings.NIGHT_MODE) {
						mViewHolder.newsTitle.setTextColor(Color.WHITE);
					} else {
						mViewHolder.newsTitle.setTextColor(Color.BLACK);
					}
				}
				if (Settings.NIGHT_MODE) {
					mViewHolder.likeCount.setTextColor(Color.WHITE);
					mViewHolder.msgCount.setTextColor(Color.WHITE);
					mViewHolder.divider.setBackgroundColor(Color.BLACK);
				} else {
					mViewHolder.likeCount.setTextColor(Color.BLACK);
					mViewHolder.msgCount.setTextColor(Color.BLACK);
					mViewHolder.divider.setBackgroundResource(R.drawable.table_split_line);
				}
				// splitPicStr returns an empty array only for null. An empty newspic splits into
				// one empty entry, so it still takes the loading branch.
				String[] picstr = splitPicStr(data.getNewspic());
				if (picstr.length > 0) {
					mViewHolder.newsPic.setImageDrawable(null);
					mImageLoader.loadImage(picstr[0], mViewHolder.newsPic,
							DensityUtils.dp2px(mMenuActivity, 97), DensityUtils
									.dp2px(mMenuActivity, 53),
							new ImageLoader.OnLoadListener() {
								@Override
								public void onLoad(Bitmap bitmap,
										View targetView, String imageName) {
									if (bitmap != null) {
										((ImageView) targetView)
												.setImageBitmap(bitmap);
									}
								}
							});
				} else {
					mViewHolder.newsPic
							.setBackgroundResource(R.drawable.newlist_194x116);
				}
				mViewHolder.newsTitle.setText(data.getTitle());
				mViewHolder.likeCount.setText(String.valueOf(data
						.getLikecount()));// 点赞数
				mViewHolder.msgCount.setText(String.valueOf(data
						.getCommentcount()));
				/*
				 * 显示标签
				 */
				// A reused row first drops the labels of the item it showed before.
				for (View old : mViewHolder.labels) {
					mViewHolder.baseLayout.removeView(old);
				}
				mViewHolder.labels.clear();
				if (data.getShowlabel() != null
						&& data.getShowlabel().length() > 0) {
					// A label is picked when its id, as text, occurs anywhere in showlabel, e.g.
					// "3,5" picks labels 3 and 5.
					String showlabel = data.getShowlabel();
					List<LabelResult.Label> labelList = AppContents
							.getLabelResult().getLabelList();
					List<String> nameList = new ArrayList<String>();
					for (LabelResult.Label label : labelList) {
						if (showlabel
								.contains(String.valueOf(label.getLabelid()))) {
							nameList.add(label.getLabelpicName());
						}
					}
					int index = 0;
					for (String labelname : nameList) {
						ImageView label = new ImageView(mMenuActivity);
						RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
								DensityUtils.dp2px(mMenuActivity, 22),
								DensityUtils.dp2px(mMenuActivity, 12));
						rlp.addRule(RelativeLayout.ALIGN_BOTTOM,
								mViewHolder.newsPic.getId());
						rlp.addRule(RelativeLayout.RIGHT_OF,
								mViewHolder.newsPic.getId());
						// Labels line up to the right of the picture, 27dp apart and starting 5dp
						// in, so the third label (index 2) sits 2 × 27 + 5 = 59dp from the
						// picture's edge.
						rlp.leftMargin = index
								* DensityUtils.dp2px(mMenuActivity, 27)
								+ DensityUtils.dp2px(mMenuActivity, 5);
						label.setLayoutParams(rlp);
						label.setScaleType(ImageView.ScaleType.FIT_XY);
						// Label images are read from files under Settings.PIC_PATH named by each
						// label's picture name, requested at 30 × 15dp and fitted into the 22 ×
						// 12dp view.
						File file = new File(Settings.PIC_PATH + "/"
								+ labelname);
						final Bitmap bitmap = BitmapUtils.getBitmapFromFile(
								file,
								DensityUtils.dp2px(mMenuActivity, 30),
								DensityUtils.dp2px(mMenuActivity, 15));
						label.setImageBitmap(bitmap);
						// Each added view is recorded in labels so that the next reuse of this row
						// can remove it.
						mViewHolder.baseLayout.addView(label);
						mViewHolder.labels.add(label);
						index++;
					}
				}
			}
			return convertView;
		}

		/**
		 * Holder for single-picture rows; labels tracks the label views that getView adds to
		 * baseLayout.
		 */
		class ViewHolder {
			RelativeLayout baseLayout;
			ImageView newsPic;
			TextView newsTitle;
			LinearLayout lickLayout;
			TextView likeCount;
			TextView msgCount;
			View divider;
			List<View> labels = new ArrayList<View>();
		}

		/**
		 * Splits on commas; null gives an empty array, so callers must check the length before
		 * indexing.
		 */
		private String[] splitPicStr(String picstr) {
			String[] piclist = new String[] {};
			if (picstr != null) {
				piclist = picstr.split(",");
			}
			return piclist;
		}

	}

	/**
	 * Views of the weather row, filled from mCityWeatherInfo.
	 */
	class WeatherViewHolder {
		ImageView weatherImg;
		TextView dateText;
		TextView weekText;
		TextView weatherText;
		TextView highTempText;
		TextView lowTempText;
		TextView windText;
		TextView pmValueText;
	}

	/**
	 * Fetches one page of the selected city's channel. refreshType 1 is the pull-down refresh that
	 * replaces the list and the cached rows; 2 is the load-more that appends. mLoading is true
	 * from onPreExecute until onPostExecute.
	 */
	private class GetCityNews extends
			AsyncTask<String, Void, GetNewsListResult> {
		private int refreshType;

		public GetCityNews(int refreshType) {
			this.refreshType = refreshType;
		}

		protected void onPreExecute() {
			super.onPreExecute();
			mLoading = true;
		}

		protected GetNewsListResult doInBackground(String... params) {
			GetNewsListParam getNewsListParam = new GetNewsListParam();
			getNewsListParam.setChannelid(Settings.SELECT_CITY_CODE);
			getNewsListParam.setUserid(Integer.parseInt((AppContents
					.getUserInfo().getUserid())));
			getNewsListParam.setSortid(mSortid);
			getNewsListParam.setAction("getNewsByChannel");
			JSONAccessor jsonAccessor = new JSONAccessor(mMenuActivity, 1);
			return jsonAccessor
					.execute("http://api.news.example:82/app/NewsServlet", getNewsListParam,
							GetNewsListResult.class);
		}

		protected void onPostExecute(GetNewsListResult result) {
			super.onPostExecute(result);
			mLoading = false;
			// The matching header or footer is completed before the result is examined, so it
			// finishes even when the request failed.
			if (refreshType == 1) {
				mCityNewsListView.onRefreshHeaderComplete();
			} else {
				mCityNewsListView.onRefreshFooterComplete();
			}
			if (result != null) {
				mRemainedCount = result.getRemaindCount();
				List<NewsData> newsDataList = result.getNewsList();
				// Trace: a refresh that returns 20 items, remaindCount 35 and a last sortid of 880
				// replaces mNewsList with those 20, replaces the channel's cached rows, sets
				// mSortid to 880 and attaches the footer. Scrolling to the footer then requests
				// the page after 880.
				if (newsDataList != null && newsDataList.size() > 0) {
					if (refreshType == 1) {
						mNewsList.clear();
					}
					mNewsList.addAll(newsDataList);
					try {
						// On refresh the channel's stored rows are cleared first, so the database
						// holds the latest first page for initLocal to show next time.
						if (refreshType == 1) {
							mNewsDao.clearNewsByChannel(Settings.SELECT_CITY_CODE);
						}
						mNewsDao.insertNews(newsDataList);
					} catch (SQLException e) {
						e.printStackTrace();
					}
					mSortid = newsDataList.get(newsDataList.size() - 1)
							.getSortid();
				} else if (refreshType == 1) {
					mNewsList.clear();
				}
				// The footer follows the remaining count, and the footer-count check stops it from
				// being added twice.
				if (mRemainedCount == 0) {
					mCityNewsListView.removeFooterView(moreFooter);
				} else {
					if (mCityNewsListView.getFooterViewsCount() == 0) {
						mCityNewsListView.addFooterView(moreFooter, null, false);
					}
					moreFooter.reset();
				}
			} else {
				// A null result means the request failed. The footer is dropped, and the toast
				// distinguishes a server error from having no network.
				mCityNewsListView.removeFooterView(moreFooter);
				if (CommonUtils.checkNetworkState(mMenuActivity)) {
					Toast.makeText(mMenuActivity,
							R.string.prompt_failed_server_tryagain_later,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(mMenuActivity, R.string.err_network,
							Toast.LENGTH_SHORT).show();
				}
			}
			mNewsListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Parsed weather reply shared by GetWeatherTask, GetPMTask and setWeather.
	 */
	private WeatherInfo info = new WeatherInfo();

	/**
	 * Looks up the weather code for Settings.SELECT_CITY in the raw city properties and fetches
	 * that city's weather page. Any exception yields null, and a null reply or one with no
	 * weatherinfo leaves the weather row as it was.
	 */
	public class GetWeatherTask extends
			AsyncTask<String, Void, WeatherResult> {
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected WeatherResult doInBackground(String... params) {
			WeatherResult result = null;
			try {
				Properties properties = new Properties();
				InputStream in = getResources().openRawResource(R.raw.city);
				properties.load(in);// 获取城市名对应的天气代码
				in.close();
				String code = properties.getProperty(
						Settings.SELECT_CITY, "");
				properties.clear();
				JSONAccessor weatherJson = new JSONAccessor(mMenuActivity, 2);
				result = weatherJson.execute(
						Settings.WEATHER_URL + code + ".html", null, WeatherResult.class);
			} catch (Exception e) {
			}
			return result;
		}

		protected void onPostExecute(WeatherResult result) {
			if (result != null && result.getWeatherinfo() != null) {
				info.setWeatherInfo(result.getWeatherinfo());
				setWeather();
				mNewsListAdapter.notifyDataSetChanged();
			}
		}
	}

	private class MyBroadcastReciver extends BroadcastReceiver {

		/**
		 * Reapplies the night or day colors set in initView and redraws the rows so that titles
		 * and dividers pick up the new mode.
		 */
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.PribeVan.action.mode")) {
				if (Settings.NIGHT_MODE) {
					mCityNewsListView.setBackgroundColor(Color
							.parseColor("#2a2836"));
					mFrontLayout.setVisibility(View.VISIBLE);
				} else {
					mFrontLayout.setVisibility(View.GONE);
					mCityNewsListView.setBackgroundColor(Color
							.parseColor("#ffffff"));
				}
				mNewsListAdapter.notifyDataSetChanged();
			}

		}

	}

	/**
	 * Asks the system servlet for the selected city's PM value; only a reply with code 1 is
	 * applied.
	 */
	public class GetPMTask extends AsyncTask<Void, Void, GetPMResult> {
		public GetPMTask() {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected GetPMResult doInBackground(Void... params) {
			JSONAccessor jsonAccessor = new JSONAccessor(mMenuActivity, 1);
			GetPMParam param = new GetPMParam();
			param.setCityname(Settings.SELECT_CITY);
			return jsonAccessor.execute(
					"http://api.news.example:82/app/SystemServlet", param, GetPMResult.class);
		}

		protected void onPostExecute(GetPMResult result) {
			if (result != null && result.getCode() == 1) {
				// The value also goes into info because setWeather copies info.getPm() into
				// mCityWeatherInfo whenever a weather reply arrives.
				info.setPm(result.getPm());
				mCityWeatherInfo.setPmValue(result.getPm());
				mNewsListAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A fling that moves more than 40 px vertically counts as a scroll and is ignored. From
		// (100, 300) to (180, 320): dy 20 passes, dx 80 > 40, so showAnimation(false) runs.
		if (e2.getY() - e1.getY() > 40 || e1.getY() - e2.getY() > 40) {
			return false;
		}
		if (e2.getX() - e1.getX() > 40 && Math.abs(velocityX) > 0) {
			mMenuActivity.showAnimation(false);
			return true;
		} else if (e1.getX() - e2.getX() > 40 && Math.abs(velocityX) > 0) {
			// A left fling is consumed with no action.
			return true;
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2,
			float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// When a fling is handled this returns true, which consumes the event so the list does not
		// act on it as well.
		return mGestureDetector.onTouchEvent(event);
	}

	public void onPause() {
		super.onPause();
		// Pairs with the MobclickAgent.onResume call in onResume.
		MobclickAgent.onPause(mMenuActivity);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in initView, so onInitView must have run before the fragment
		// is destroyed.
		mMenuActivity.unregisterReceiver(myBroadcastReciver);
	}

}
