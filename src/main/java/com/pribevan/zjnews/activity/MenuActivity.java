/*
 * Hosts a slide-in side menu that switches between content modules, each shown as a fragment in
 * one container and tagged "front" plus its menu item's view id. onCreate builds the animations,
 * finds and wires the views, shows the module from the "module" extra (news by default), and may
 * then forward to a detail screen using the news id and type extras. A switch detaches the
 * previous module's fragment, attaches or creates the new one, then setSelectedChannel marks the
 * menu item and sets up the title bar. Opening the menu captures and blurs the window as the menu
 * background; the settings paths save a blurred screenshot to a temp file. Back closes the open
 * menu, otherwise two presses within 2 seconds are needed to exit.
 */
package com.pribevan.zjnews.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daoshun.lib.util.DensityUtils;
import com.daoshun.lib.view.OnSingleClickListener;
import com.pribevan.zjnews.R;
import com.pribevan.zjnews.common.AppContents;
import com.pribevan.zjnews.common.Settings;
import com.pribevan.zjnews.util.Blur;
import com.pribevan.zjnews.util.CacheImageLoader;
import com.pribevan.zjnews.util.CommonUtils;
import com.pribevan.zjnews.util.ImageLoader;
import com.pribevan.zjnews.view.TitleBar;

public class MenuActivity extends BaseActivity {
	/**
	 * Time of the back press that last showed the exit warning; it starts at 0, so the first press
	 * always shows the toast.
	 */
	private long mExitTime;
	public TitleBar mTitleBar;
	private ImageView mUserPortrait;// 用户头像
	private TextView mUserName;// 用户名
	private LinearLayout mNewsLayout, mEgovernmentLayout, mPictureLayout, mTopicLayout, mCityLayout, mMagazineLayout, mZhejiangLayout, mFrontLayout;
	private CacheImageLoader mImageLoader;
	private LinearLayout mMenu;// 左侧菜单栏
	private View mTransparentView;
	private ImageView mManageAccount;
	/**
	 * Holds a menu item's view id, because module ids are layout view ids; the click handlers
	 * compare v.getId() against it.
	 */
	private int mSelectedChannel;// 用户选择的分类模块
	private Animation mShowMenuAction;// 显示左侧菜单的动画
	private Animation mHideMenuAction;// 隐藏左侧菜单的动画
	/**
	 * Used to build the tag "front" + currentModule when a handler needs the visible fragment for
	 * a screenshot.
	 */
	private int currentModule;
	private String newstype;// 新闻类型
	private String newsid;// 新闻id

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.menu_layout);
		initAnimation();
		findMenuViews();
		initMenuViews();
		Intent intent = getIntent();
		mSelectedChannel = intent.getIntExtra("module", R.id.news_moudle);
		// Resource ids are never 0, so passing 0 as the previous module always makes initByModule
		// run a fragment transaction on creation.
		switchModule(mSelectedChannel, 0);
		if (intent.hasExtra("INTENT_NEWS_ID")) {
			newsid = intent.getStringExtra("INTENT_NEWS_ID");
			newstype = intent.getStringExtra("INTENT_NEWS_TYPE");
			// Both extras must be non-empty; otherwise only the module screen is shown.
			if (newsid != null && !"".equals(newsid) && newstype != null && !"".equals(newstype)) {
				Intent detailIntent = null;
				if ("1".equals(newstype) || "3".equals(newstype)) {
					// 1==热点新闻，3==热点专题
					detailIntent = new Intent(MenuActivity.this, NewsDetailActivity.class);
				} else if ("2".equals(newstype)) {
					// 2==热点图片
					detailIntent = new Intent(MenuActivity.this, PictureDetailsActivity.class);
				}
				// Types other than "1", "2" and "3" leave detailIntent null, so nothing is
				// launched.
				if (detailIntent != null) {
					// The id arrives as a string but is passed on as a long, so newsid must parse
					// as a decimal long.
					detailIntent.putExtra("INTENT_NEWS_ID", Long.parseLong(newsid));
					startActivity(detailIntent);
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		// 左侧菜单栏显示时
		if (mMenu.getVisibility() == View.VISIBLE) {
			showAnimation(false);
		} else {
			// Example: a press at t stores t and warns; a second press at t+1500 gives 1500 ≤ 2000
			// and exits, while one at t+2500 warns again and restarts the window.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				mExitTime = System.currentTimeMillis();
				Toast.makeText(this, R.string.warn_exit_msg, Toast.LENGTH_SHORT).show();
			} else {
				mApplication.finish();
			}
		}

	}

	/**
	 * 切换页面.
	 * 
	 */
	public void switchModule(int module, int preModuleId) {
		currentModule = module;
		initByModule(module, preModuleId);
	}

	/**
	 * When module equals preModuleId no transaction runs, but the menu selection and title bar are
	 * still refreshed.
	 */
	private void initByModule(int module, int preModuleId) {
		if (module != preModuleId) {
			FragmentTransaction transaction = mFragmentManager.beginTransaction();
			Fragment currentFrontFragment = mFragmentManager.findFragmentByTag("front" + preModuleId);
			if (currentFrontFragment != null) {
				// Detaching keeps the fragment in the manager under its tag, so returning to that
				// module reattaches it instead of creating a new one.
				transaction.detach(currentFrontFragment);
			}
			Fragment frontFragment = mFragmentManager.findFragmentByTag("front" + module);
			if (frontFragment != null) {
				transaction.attach(frontFragment);
			} else {
				frontFragment = makeFrontFragment(module);
				// makeFrontFragment returns null for unknown ids; the commit then still detaches
				// the previous fragment and adds nothing.
				if (null != frontFragment) {
					transaction.add(R.id.front_layout, frontFragment, "front" + module);
				}
			}
			transaction.commit();
		}
		setSelectedChannel(module);

	}

	/**
	 * Maps a menu item's view id to a new fragment instance; it is only called the first time a
	 * module is shown.
	 */
	private Fragment makeFrontFragment(int moduleId) {
		Fragment fragment = null;
		switch (moduleId) {
		case R.id.news_moudle:
			fragment = new NewsFragment();
			break;
		case R.id.egovernment_moudle:
			fragment = new EgovernmentFragment();
			break;
		case R.id.picture_moudle:
			fragment = new PictureNewsFragment();
			break;
		case R.id.topic_moudle:
			fragment = new TopicFragment();
			break;
		case R.id.city_moudle:
			fragment = new CityNewsFragment();
			break;
		case R.id.zhejiang_moudle:
			fragment = new TodayZheJiangFragment();
			break;
		case R.id.magazine_moudle:
			fragment = new MagzineFragment();
			break;
		default:
			break;
		}
		return fragment;
	}

	private void findMenuViews() {

		mTitleBar = (TitleBar) findViewById(R.id.title_bar);

		mMenu = (LinearLayout) findViewById(R.id.menu);
		mTransparentView = findViewById(R.id.transparent_view);
		mManageAccount = (ImageView) findViewById(R.id.manage_account_btn);

		mUserPortrait = (ImageView) findViewById(R.id.user_portrait_view);
		mUserName = (TextView) findViewById(R.id.user_name_view);
		mNewsLayout = (LinearLayout) findViewById(R.id.news_moudle);
		mEgovernmentLayout = (LinearLayout) findViewById(R.id.egovernment_moudle);
		mPictureLayout = (LinearLayout) findViewById(R.id.picture_moudle);
		mTopicLayout = (LinearLayout) findViewById(R.id.topic_moudle);
		mCityLayout = (LinearLayout) findViewById(R.id.city_moudle);
		mZhejiangLayout = (LinearLayout) findViewById(R.id.zhejiang_moudle);
		mMagazineLayout = (LinearLayout) findViewById(R.id.magazine_moudle);
		mFrontLayout = (LinearLayout) findViewById(R.id.meun_front_layout);
	}

	private void initMenuViews() {
		mImageLoader = new CacheImageLoader(this);
		initAnimation();
		// The night-mode overlay layout is shown or hidden here; setMenuMode applies the same rule
		// later.
		if (Settings.NIGHT_MODE) {
			mFrontLayout.setVisibility(View.VISIBLE);
		} else {
			mFrontLayout.setVisibility(View.GONE);
		}
		// Clicks within 3000 ms of the last one are ignored. With the menu open, it closes and
		// SettingActivity opens after the slide-out; otherwise SettingActivity opens at once. In
		// both cases a blurred screenshot is then saved.
		mTitleBar.setTitleRightButtonB(R.drawable.btn_top_right, new OnSingleClickListener(3000) {
			@Override
			public void doOnClick(View v) {
				if (mMenu.getVisibility() == View.VISIBLE) {
					showAnimation(true);
				} else {
					Intent i = new Intent(MenuActivity.this, SettingActivity.class);
					i.putExtra("layout", "1");
					startActivity(i);
					overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
				}
				// 弹出模糊处理
				Fragment frontFragment = mFragmentManager.findFragmentByTag("front" + currentModule);
				View view = frontFragment.getActivity().getWindow().getDecorView();
				view.setDrawingCacheEnabled(true);
				view.buildDrawingCache();
				Bitmap bmp = view.getDrawingCache();
				// The crop starts below the status bar and spans the full display width. For
				// example, with a 1920 px display and a 75 px status bar, the region is y=75 and
				// height 1845.
				bmp = CommonUtils.screenShot(view, bmp, 0, Settings.STATUS_BAR_HEIGHT, Settings.DISPLAY_WIDTH, Settings.DISPLAY_HEIGHT
						- Settings.STATUS_BAR_HEIGHT);
				bmp = Blur.apply(MenuActivity.this, bmp);
				CommonUtils.saveBitmap(Settings.TEMP_PATH + "setbg.png", bmp);
			}
		});
		// showAnimation(false) toggles the menu: it opens it when hidden and closes it without
		// opening settings when shown.
		mTitleBar.setTitleLeftButton(new OnSingleClickListener(500) {

			@Override
			public void doOnClick(View v) {
				showAnimation(false);
			}
		});

		// Unlike the title bar's right button, the screenshot is saved here before SettingActivity
		// is started, and the menu state is left as is.
		mUserPortrait.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Fragment frontFragment = mFragmentManager.findFragmentByTag("front" + currentModule);
				View view = frontFragment.getActivity().getWindow().getDecorView();
				view.setDrawingCacheEnabled(true);
				view.buildDrawingCache();
				Bitmap bmp = view.getDrawingCache();
				bmp = CommonUtils.screenShot(view, bmp, 0, Settings.STATUS_BAR_HEIGHT, Settings.DISPLAY_WIDTH, Settings.DISPLAY_HEIGHT
						- Settings.STATUS_BAR_HEIGHT);
				bmp = Blur.apply(MenuActivity.this, bmp);
				CommonUtils.saveBitmap(Settings.TEMP_PATH + "setbg.png", bmp);

				Intent i = new Intent(MenuActivity.this, SettingActivity.class);
				i.putExtra("layout", "1");
				startActivity(i);
				overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);

			}
		});
		mNewsLayout.setOnClickListener(new OnSingleClickListener(500) {

			@Override
			public void doOnClick(View v) {
				// Re-tapping the current module does not rebuild anything; the menu is closed in
				// either case.
				if (v.getId() != mSelectedChannel) {
					switchModule(R.id.news_moudle, mSelectedChannel);
				}
				showAnimation(false);
			}
		});
		mEgovernmentLayout.setOnClickListener(new OnSingleClickListener(500) {
			@Override
			public void doOnClick(View v) {
				if (v.getId() != mSelectedChannel) {
					switchModule(R.id.egovernment_moudle, mSelectedChannel);
				}
				showAnimation(false);
			}
		});

		mPictureLayout.setOnClickListener(new OnSingleClickListener(500) {

			@Override
			public void doOnClick(View v) {
				if (v.getId() != mSelectedChannel) {
					switchModule(R.id.picture_moudle, mSelectedChannel);
				}
				showAnimation(false);
			}
		});
		mTopicLayout.setOnClickListener(new OnSingleClickListener(500) {

			@Override
			public void doOnClick(View v) {

				if (v.getId() != mSelectedChannel) {
					switchModule(R.id.topic_moudle, mSelectedChannel);
				}
				showAnimation(false);
			}
		});
		mCityLayout.setOnClickListener(new OnSingleClickListener(500) {

			@Override
			public void doOnClick(View v) {
				if (v.getId() != mSelectedChannel) {
					switchModule(R.id.city_moudle, mSelectedChannel);
				}
				showAnimation(false);
			}
		});

		mZhejiangLayout.setOnClickListener(new OnSingleClickListener(500) {

			@Override
			public void doOnClick(View v) {
				if (v.getId() != mSelectedChannel) {
					switchModule(R.id.zhejiang_moudle, mSelectedChannel);
				}
				showAnimation(false);
			}
		});

		mMagazineLayout.setOnClickListener(new OnSingleClickListener(500) {

			@Override
			public void doOnClick(View v) {

				if (v.getId() != mSelectedChannel) {
					switchModule(R.id.magazine_moudle, mSelectedChannel);
				}
				showAnimation(false);
			}
		});
		// This view is made visible together with the menu, so tapping outside the menu closes it.
		mTransparentView.setOnClickListener(new OnSingleClickListener(500) {

			@Override
			public void doOnClick(View v) {
				showAnimation(false);
			}
		});
	}

	/**
	 * All seven items are deselected before one is selected, so only one is ever marked. The city
	 * module shows the city layout and hides the title text. Only the picture case changes the
	 * left title drawable.
	 */
	public void setSelectedChannel(int moduleId) {
		mSelectedChannel = moduleId;
		this.mNewsLayout.setSelected(false);
		this.mEgovernmentLayout.setSelected(false);
		this.mPictureLayout.setSelected(false);
		this.mTopicLayout.setSelected(false);
		this.mCityLayout.setSelected(false);
		this.mZhejiangLayout.setSelected(false);
		this.mMagazineLayout.setSelected(false);

		switch (mSelectedChannel) {
		case R.id.news_moudle:
			mTitleBar.setCityLayoutVisible(false);
			this.mNewsLayout.setSelected(true);
			mTitleBar.setTitleText(R.string.title_news);
			break;
		case R.id.egovernment_moudle:
			mTitleBar.setCityLayoutVisible(false);
			this.mEgovernmentLayout.setSelected(true);
			mTitleBar.setTitleText(R.string.title_egovernment);
			break;
		case R.id.picture_moudle:
			mTitleBar.setCityLayoutVisible(false);
			this.mPictureLayout.setSelected(true);
			mTitleBar.setTitleText(R.string.title_picture);
			mTitleBar.setTitleLeftDrawable(R.drawable.btn_title_left);
			break;
		case R.id.topic_moudle:
			mTitleBar.setCityLayoutVisible(false);
			this.mTopicLayout.setSelected(true);
			mTitleBar.setTitleText(R.string.title_topic);
			break;
		case R.id.city_moudle:
			mTitleBar.setCityLayoutVisible(true);
			this.mCityLayout.setSelected(true);
			mTitleBar.hideTitleText();
			break;
		case R.id.zhejiang_moudle:
			mTitleBar.setCityLayoutVisible(false);
			this.mZhejiangLayout.setSelected(true);
			mTitleBar.setTitleText(R.string.title_zhejiang);
			break;
		case R.id.magazine_moudle:
			mTitleBar.setCityLayoutVisible(false);
			this.mMagazineLayout.setSelected(true);
			mTitleBar.setTitleText(R.string.magazine);
			break;
		default:
			break;
		}
	}

	private void initAnimation() {
		// Slides the menu from one full width of itself to the left into place over 500 ms;
		// mHideMenuAction reverses this.
		mShowMenuAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0);
		mShowMenuAction.setDuration(500);
		mShowMenuAction.setAnimationListener(new Animation.AnimationListener() {
			// Captured in onAnimationStart and reused in onAnimationEnd, so both calls work on the
			// same window and drawing cache.
			private Bitmap bmp = null;
			private View view = null;

			@Override
			public void onAnimationStart(Animation arg0) {
				// Clearing the background at the start means the previous blurred image is not
				// shown while the menu slides in.
				mMenu.setBackgroundResource(android.R.color.transparent);
				Fragment frontFragment = mFragmentManager.findFragmentByTag("front" + currentModule);
				view = frontFragment.getActivity().getWindow().getDecorView();
				view.setDrawingCacheEnabled(true);
				view.buildDrawingCache();
				bmp = view.getDrawingCache();
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				// With 45 dp at density 2 (90 px), a 1080x1920 display and a 50 px status bar, the
				// crop is x=0, y=140, width 990, height 1780.
				Bitmap temp = CommonUtils.screenShot(view, bmp, 0, DensityUtils.dp2px(MenuActivity.this, 45) + Settings.STATUS_BAR_HEIGHT,
						Settings.DISPLAY_WIDTH - DensityUtils.dp2px(MenuActivity.this, 45), Settings.DISPLAY_HEIGHT
								- DensityUtils.dp2px(MenuActivity.this, 45) - Settings.STATUS_BAR_HEIGHT);
				temp = Blur.apply(MenuActivity.this, temp);
				// The blurred crop only becomes the menu background after the slide-in finishes.
				mMenu.setBackgroundDrawable(new BitmapDrawable(temp));
			}
		});
		mHideMenuAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0);
		mHideMenuAction.setDuration(500);

	}

	/**
	 * Toggles by visibility. GONE opens the menu and ignores openSettings; VISIBLE closes it. Any
	 * other visibility does nothing.
	 */
	public void showAnimation(boolean openSettings) {
		if (mMenu.getVisibility() == View.GONE) {
			mMenu.startAnimation(mShowMenuAction);
			mMenu.setVisibility(View.VISIBLE);
			mTransparentView.setVisibility(View.VISIBLE);
			return;
		}
		if (mMenu.getVisibility() == View.VISIBLE) {
			if (openSettings) {
				// mHideMenuAction is shared, so its listener is set on every close. With openSettings
				// true, SettingActivity opens only after the 500 ms slide-out ends.
				mHideMenuAction.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation arg0) {

					}

					@Override
					public void onAnimationRepeat(Animation arg0) {

					}

					@Override
					public void onAnimationEnd(Animation arg0) {
						Intent i = new Intent(MenuActivity.this, SettingActivity.class);
						i.putExtra("layout", "1");
						startActivity(i);
						overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
					}
				});
				// The view is set to GONE right after the slide-out starts, and the transparent
				// overlay is hidden with it.
				mMenu.startAnimation(mHideMenuAction);
				mMenu.setVisibility(View.GONE);
				mTransparentView.setVisibility(View.GONE);
			} else {
				// Clearing the listener stops one left over from an earlier openSettings close
				// from launching SettingActivity on a plain close.
				mHideMenuAction.setAnimationListener(null);
				mMenu.startAnimation(mHideMenuAction);
				mMenu.setVisibility(View.GONE);
				mTransparentView.setVisibility(View.GONE);
			}
			return;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The default portrait is set first, so a previous user's image does not stay when there
		// is no URL or the load gives no bitmap.
		mUserPortrait.setImageResource(R.drawable.head_image_bg);
		// "-100" 为未登录用户的id
		if (!"-100".equals(AppContents.getUserInfo().getUserid())) {
			// Only a non-empty URL is loaded. The callback keeps the default image when bmp is
			// null.
			if (AppContents.getUserInfo().getProtraitUrl() != null && AppContents.getUserInfo().getProtraitUrl().length() > 0) {
				mImageLoader.loadImage(AppContents.getUserInfo().getProtraitUrl(), mUserPortrait, new ImageLoader.OnLoadListener() {

					@Override
					public void onLoad(Bitmap bmp, View v, String imagePath) {

						if (bmp != null) {
							((ImageView) v).setImageBitmap(bmp);
						}
					}

				});
			}
			// Falls back to the login name when the user name is null or empty.
			if (AppContents.getUserInfo().getUsername() != null && AppContents.getUserInfo().getUsername().length() > 0) {
				mUserName.setText(AppContents.getUserInfo().getUsername());
			} else {
				mUserName.setText(AppContents.getUserInfo().getLoginname());
			}
			// The listener is reassigned on every resume because the login state can change while
			// other screens are open. A logged-in user goes to account binding; a user with id
			// "-100" goes to login.
			mManageAccount.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (checkLogin()) {
						Intent i = new Intent(MenuActivity.this, AccountbindActivity.class);
						startActivity(i);
					}

				}
			});
		} else {
			mUserName.setText(R.string.login_text);
			mManageAccount.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (checkLogin()) {
						Intent i = new Intent(MenuActivity.this, LoginActivity.class);
						startActivity(i);
					}

				}
			});
		}
	}

	/**
	 * Lets callers apply a night-mode change while the activity is running, using the same rule as
	 * initMenuViews.
	 */
	public void setMenuMode(boolean nightMode) {
		if (nightMode) {
			mFrontLayout.setVisibility(View.VISIBLE);
		} else {
			mFrontLayout.setVisibility(View.GONE);
		}
	}
}
