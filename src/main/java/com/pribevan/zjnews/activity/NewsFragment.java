/*
 * Shows one swipeable news list page for each selected channel, plus a dialog that moves channels
 * between a selected group and an unselected group. Channels come first from the local database
 * and then from a network fetch; the fetched list is merged with the stored one, saved, and used
 * to rebuild every page through initChannelContents. Each page owns a NewsDataCollection in a map
 * keyed by channel id, and GetNewsListTask uses it as paging cursor, loading flag, list and
 * footer. The pager's pages, the channel bar and mSelectChannelList share one index order, and
 * initDialog rebuilds the dialog's buttons after each rebuild.
 */
package com.pribevan.zjnews.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.daoshun.lib.communication.http.JSONAccessor;
import com.daoshun.lib.util.DensityUtils;
import com.daoshun.lib.view.OnRefreshListener;
import com.daoshun.lib.view.OnSingleClickListener;
import com.umeng.analytics.MobclickAgent;
import com.pribevan.zjnews.R;
import com.pribevan.zjnews.adapter.CommentNewsListAdapter;
import com.pribevan.zjnews.adapter.NewsListAdapter;
import com.pribevan.zjnews.adapter.PicNewsListAdapter;
import com.pribevan.zjnews.adapter.ViewPagerAdapter;
import com.pribevan.zjnews.common.AppContents;
import com.pribevan.zjnews.common.MyBroadcastReciver;
import com.pribevan.zjnews.common.Settings;
import com.pribevan.zjnews.data.Channel;
import com.pribevan.zjnews.data.NewsData;
import com.pribevan.zjnews.data.NewsDataCollection;
import com.pribevan.zjnews.db.dao.ChannelDao;
import com.pribevan.zjnews.db.dao.FocusNewsDao;
import com.pribevan.zjnews.db.dao.NewsDao;
import com.pribevan.zjnews.db.dao.NewsReadRecordDao;
import com.pribevan.zjnews.net.data.GetChannelListParam;
import com.pribevan.zjnews.net.data.GetChannelListResult;
import com.pribevan.zjnews.net.data.GetNewsListParam;
import com.pribevan.zjnews.net.data.GetNewsListResult;
import com.pribevan.zjnews.push.UpdatePushInfo;
import com.pribevan.zjnews.view.ChannelBar;
import com.pribevan.zjnews.view.MoreFooter;
import com.pribevan.zjnews.view.MyAnimationListener;
import com.pribevan.zjnews.view.MyRefreshListView;
import com.pribevan.zjnews.view.RefreshHeaderViewInfo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class NewsFragment extends BaseFragment {

	
	/**
	 * 标题栏-->频道
	 */
	private ChannelBar mChannelBar;
	/**
	 * Set in onAttach; the cast means this fragment can only be attached to a MenuActivity.
	 */
	private MenuActivity mMenuActivity;
	/**
	 * Registered in initView and unregistered in onDestroy.
	 */
	private MyBroadcastReciver myBroadcastReciver;
	private ViewPager mRootView;
	private ViewPagerAdapter mViewPagerAdapter;
	/**
	 * Created in onAttach from the application's database helper; if the helper throws, the
	 * failing DAO and every DAO after it stay null.
	 */
	private NewsDao  mNewsDao;
	private FocusNewsDao mFocusNewsDao;
	private ChannelDao mChannelDao;
	private NewsReadRecordDao mNewsReadRecordDao;
	
	/**
	 * 接口请求到的频道集合
	 */
	List<Channel> mChannelList = new ArrayList<Channel>();

	/*
	 * dialog频道选择页相关声明
	 */
	private FrameLayout dialogContentView;
	/**
	 * Pixel metrics of the dialog grid, computed in initChannelSelectView and reused by
	 * doAnimation so that animated buttons land where a fresh layout would place them.
	 */
	private float marginTop;
	private float marginLeft;
	/**
	 * Holds a whole number, but divisions by it are float divisions that the code then truncates
	 * with int casts.
	 */
	private float numInRow;
	private int columnViewHeight;
	private int columnViewWidth;
	private float columnSelectLayoutMaxWidth;
	private Button select;
	private FrameLayout columnMidLayout;
	/**
	 * Stays null until initDialog runs at the end of the first initChannelContents, so the
	 * add-channel button does nothing before any channel list has been applied.
	 */
	private Dialog mDialog;
	private float dialogHeight;
	private float selectViewsMarginTop;
	private float notSelectViewsMarginTop;
	// Set when a channel is moved in the dialog, cleared when the pages are rebuilt.
	private boolean mChannelsMoved;

	// 用于判断选中的频道页已选择和未选择的集合
	private List<Channel> mSelectChannelList = new ArrayList<Channel>();
	private List<Channel> mNoSelectChannelList = new ArrayList<Channel>();

	// 用于存储新闻列表集合的HashMap
	private HashMap<String, NewsDataCollection> mNewsDataCollectionList = new HashMap<String, NewsDataCollection>();

	/**
	 * One inflated page per selected channel, in the same order as mSelectChannelList; the
	 * ViewPagerAdapter wraps this list and is notified after each rebuild.
	 */
	private List<View> mPageViews = new ArrayList<View>();
	/**
	 * Button views of the dialog's two grids, in display order; changeData moves a view between
	 * them, and doAnimation uses a view's index to decide which buttons shift.
	 */
	private List<TextView> columnListSelectTextView = new ArrayList<TextView>();
	private List<TextView> columnListNoSelectTextView = new ArrayList<TextView>();
	/**
	 * Layout cursors: the right edge plus margin of the last placed button, and the current row,
	 * for each grid; initChannelSelectView resets them and doAnimation moves them to the slot just
	 * animated into.
	 */
	private float currentSelectLayoutWidth = 0;
	private int selectLayoutLine = 0;
	private int noSelectLayoutLine = 0;
	private float currentNotSelectLayoutWidth = 0;
	/**
	 * Created once in onAttach and handed to the broadcast receiver; initChannelContents only
	 * clears and refills it and never replaces it.
	 */
	private List<BaseAdapter> mAdapters;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mMenuActivity = (MenuActivity) getActivity();
		mAdapters = new ArrayList<BaseAdapter>();
		try {
			mFocusNewsDao = new FocusNewsDao(BaseActivity.mApplication.mHelper);
			mNewsDao = new NewsDao(BaseActivity.mApplication.mHelper);
			mChannelDao = new ChannelDao(BaseActivity.mApplication.mHelper);
			mNewsReadRecordDao = new NewsReadRecordDao(BaseActivity.mApplication.mHelper);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onInitView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.news_home_layout, container,
				false);
		// Order matters: findViews sets the pager and channel bar that initView uses, and initView
		// creates mViewPagerAdapter, which initChannelContents notifies.
		findViews(view);
		initChannels();
		initView();
		// Shows stored channels at once; the network fetch started next replaces them with a
		// merged list and rebuilds the pages again.
		initPagesByLocal();
		new GetChannelListTask().execute();
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
	}

	private void findViews(View view) {
		mRootView = (ViewPager) view.findViewById(R.id.news_home_content);
		mChannelBar = (ChannelBar) view.findViewById(R.id.channel_bar);
		mChannelBar.setVisibility(View.VISIBLE);
	}

	private void initChannels() {
		mChannelBar.setTitleAddChannelButton(new OnSingleClickListener(500) {

			@Override
			public void doOnClick(View v) {
				if (mDialog != null) {
					mDialog.show();
					Window window = mDialog.getWindow();
					window.setGravity(Gravity.TOP);
					WindowManager.LayoutParams wl = window.getAttributes();
					wl.width = Settings.DISPLAY_WIDTH;
					wl.height = (int) dialogHeight;
					wl.y = DensityUtils.dp2px(mMenuActivity, 45);
					window.setAttributes(wl);
					mDialog.setCanceledOnTouchOutside(true);
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(mMenuActivity);
		// mChannelList is only assigned after a successful network fetch, so this retries the
		// fetch after an earlier failure or an empty result.
		if (mChannelList == null || mChannelList.size() == 0) {
			new GetChannelListTask().execute();
		}
		// Redraws each selected channel's list through the adapter stored in its collection;
		// initChannelContents fills the map and this list together, so each selected id has an
		// entry.
		for (Channel channel : mSelectChannelList) {
			mNewsDataCollectionList.get(channel.getChannelid()).getAdapter()
					.notifyDataSetChanged();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(mMenuActivity);
	}

	private void initView() {
		// The receiver is built on the pager, bar, adapter list and collection map; the list and
		// map are these same fields, later refilled in place.
		myBroadcastReciver = new MyBroadcastReciver(mRootView, mMenuActivity,
				mChannelBar, mAdapters, mNewsDataCollectionList);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.PribeVan.action.mode");
		mMenuActivity.registerReceiver(myBroadcastReciver, intentFilter);
		// The background colour follows the stored night-mode flag at the moment the view is
		// built.
		if (Settings.NIGHT_MODE) {
			mRootView.setBackgroundColor(Color.parseColor("#2a2836"));
		} else {
			mRootView.setBackgroundColor(Color.parseColor("#002a2836"));
		}
		mChannelBar.setChannelColor(Settings.NIGHT_MODE);
		mRootView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// States seen since the last drag started, so that the IDLE case can check whether the
			// pager passed through SETTLING.
			List<Integer> stateList = new ArrayList<Integer>();

			@Override
			public void onPageSelected(int position) {
				// Positions index mSelectChannelList because initChannelContents adds pages in the
				// same order.
				Channel channel = mSelectChannelList.get(position);
				mChannelBar.changeSelectedChannel(channel.getChannelid());
				// Calls instantLoad on the list of the page just selected, looked up by channel id
				// in the collection map.
				mNewsDataCollectionList.get(channel.getChannelid())
						.getListview().instantLoad();
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int scrollState) {
				// A new drag starts a fresh record of states.
				if (scrollState == ViewPager.SCROLL_STATE_DRAGGING) {
					stateList.clear();
				}
				stateList.add(scrollState);
				// A DRAGGING-then-IDLE sequence with no SETTLING in between calls
				// MenuActivity.showAnimation(false) when the first page is current; any SETTLING
				// in the record returns early.
				if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
					// 发生过惯性滑动时不显示菜单动画
					for (Integer state : stateList) {
						if (state == ViewPager.SCROLL_STATE_SETTLING) {
							return;
						}
					}
					if (mRootView.getCurrentItem() == 0) {
						mMenuActivity.showAnimation(false);
					}
				}
			}

		});
		// The adapter wraps mPageViews, which initChannelContents clears and refills before it
		// calls notifyDataSetChanged.
		mViewPagerAdapter = new ViewPagerAdapter(mPageViews);
		mRootView.setAdapter(mViewPagerAdapter);
	}

	/**
	 * Builds a new Dialog every time the channel lists are rebuilt, so the dialog always starts
	 * from the current selection.
	 */
	private void initDialog() {
		dialogContentView = (FrameLayout) LayoutInflater.from(mMenuActivity)
				.inflate(R.layout.column_select_dialog, null);
		mDialog = new Dialog(mMenuActivity, R.style.dialog);
		mDialog.setContentView(dialogContentView);
		select = (Button) dialogContentView.findViewById(R.id.select);
		columnMidLayout = (FrameLayout) dialogContentView
				.findViewById(R.id.center_content);
		// Applies the dialog: selected channels go first and unselected ones after, and
		// initChannelContents splits them again by their isdefault flag, which changeData has
		// already set and stored.
		select.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mDialog.dismiss();
				List<Channel> channels = new ArrayList<Channel>();
				channels.addAll(mSelectChannelList);
				channels.addAll(mNoSelectChannelList);
				initChannelContents(channels);
				// After a rebuild the pager is back on page 0, so only that channel's list is
				// asked to load.
				if (mSelectChannelList.size() > 0) {
					mNewsDataCollectionList
							.get(mSelectChannelList.get(0).getChannelid())
							.getListview().instantLoad();
				}
			}
		});
		// Leaving the dialog by a touch outside or Back applies the moves made in it as the button
		// does, since each move is already stored.
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				if (mChannelsMoved) {
					select.performClick();
				}
			}
		});
		// With no channels at all the grid is not built, and dialogHeight keeps its earlier value.
		if (mSelectChannelList.size() > 0 || mNoSelectChannelList.size() > 0) {
			initChannelSelectView();
		}
	}

	/**
	 * Lays out both grids as absolutely positioned buttons in the FrameLayout: selected buttons at
	 * the top, unselected ones below the middle layout.
	 */
	private void initChannelSelectView() {
		// 先把原来的View删除掉
		for (TextView tv : columnListSelectTextView) {
			dialogContentView.removeView(tv);
		}
		for (TextView tv : columnListNoSelectTextView) {
			dialogContentView.removeView(tv);
		}
		columnListSelectTextView.clear();
		columnListNoSelectTextView.clear();
		selectLayoutLine = 0;
		noSelectLayoutLine = 0;
		currentSelectLayoutWidth = 0;
		currentNotSelectLayoutWidth = 0;
		columnSelectLayoutMaxWidth = Settings.DISPLAY_WIDTH
				- DensityUtils.dp2px(mMenuActivity, 20);

		columnViewWidth = DensityUtils.dp2px(mMenuActivity, 50);
		columnViewHeight = DensityUtils.dp2px(mMenuActivity, 30);
		marginLeft = DensityUtils.dp2px(mMenuActivity, 10);
		marginTop = DensityUtils.dp2px(mMenuActivity, 10);
		float columnNum = mSelectChannelList.size()
				+ mNoSelectChannelList.size();
		// Worked example at density 2 on a 720 px display: the max width is 720 − 40 = 680, each
		// button takes 100 plus a 20 margin, and 680 / 120 = 5.67 floors to 5 buttons per row.
		numInRow = (int) Math.floor(columnSelectLayoutMaxWidth
				/ (columnViewWidth + marginLeft));
		// Rows are counted over all channels, so each grid reserves room for every channel; 12
		// channels give ceil(12 / 5) = 3 rows, height 3 × (20 + 60) = 240, and a dialog height of
		// 2 × 240 + 200 = 680.
		float rowNum = (int) Math.ceil(columnNum / numInRow);
		float height = rowNum * (marginTop + columnViewHeight);
		dialogHeight = 2 * height + DensityUtils.dp2px(mMenuActivity, 100);
		selectViewsMarginTop = DensityUtils.dp2px(mMenuActivity, 35);
		// The unselected grid begins after the reserved selected area plus 40 dp, and the middle
		// layout is pushed down by the same height plus 40 dp.
		notSelectViewsMarginTop = selectViewsMarginTop + height
				+ DensityUtils.dp2px(mMenuActivity, 40);
		FrameLayout.LayoutParams midLayoutParams = (FrameLayout.LayoutParams) columnMidLayout
				.getLayoutParams();
		midLayoutParams.topMargin = (int) (height + DensityUtils.dp2px(
				mMenuActivity, 40));
		for (final Channel channelInfoDataSelect : mSelectChannelList) {
			final TextView columnBtn = new TextView(mMenuActivity);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					columnViewWidth, columnViewHeight);
			lp.gravity = Gravity.LEFT | Gravity.TOP;
			// currentSelectLayoutWidth is the right edge of the last button plus one margin, and a
			// button that would pass the max width starts a new row. With the numbers above, the
			// sixth button sees 600 + 120 = 720 > 680, so it wraps to row 1 with width 120.
			if ((int) (currentSelectLayoutWidth) + columnViewWidth + marginLeft > columnSelectLayoutMaxWidth) {
				++selectLayoutLine;
				currentSelectLayoutWidth = columnViewWidth + marginLeft;
			} else {
				currentSelectLayoutWidth += (columnViewWidth + marginLeft);
			}
			// The left edge is the new cursor minus the button width, so the first button in a row
			// sits one margin in: 120 − 100 = 20.
			lp.leftMargin = (int) currentSelectLayoutWidth
					- columnViewWidth;

			lp.topMargin = (int) (selectLayoutLine
					* (marginTop + columnViewHeight) + marginTop + selectViewsMarginTop);
			columnBtn.setLayoutParams(lp);
			columnBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			columnBtn.setSingleLine(true);
			columnBtn.setEllipsize(TextUtils.TruncateAt.END);
			columnBtn.setTextColor(Color.WHITE);
			columnBtn.setText(channelInfoDataSelect.getChannelname());
			columnBtn.setGravity(Gravity.CENTER);
			columnBtn.setBackgroundResource(R.drawable.dialog_channel_btn);
			// At build time the first selected channel gets no click listener, so it cannot be
			// moved out of the selected group.
			if ((mSelectChannelList.indexOf(channelInfoDataSelect)) != 0) {
				columnBtn.setOnClickListener(selectColumnClickListener);
			}

			dialogContentView.addView(columnBtn);
			columnListSelectTextView.add(columnBtn);
		}
		for (final Channel channelInfoDataNoSelect : mNoSelectChannelList) {
			final TextView columnBtn = new TextView(mMenuActivity);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					columnViewWidth, columnViewHeight);
			lp.gravity = Gravity.LEFT | Gravity.TOP;
			if ((int) (currentNotSelectLayoutWidth) + columnViewWidth
					+ marginLeft > columnSelectLayoutMaxWidth) {
				++noSelectLayoutLine;
				currentNotSelectLayoutWidth = columnViewWidth + marginLeft;
			} else {
				currentNotSelectLayoutWidth += (columnViewWidth + marginLeft);
			}
			lp.leftMargin = (int) currentNotSelectLayoutWidth
					- columnViewWidth;

			lp.topMargin = (int) (noSelectLayoutLine
					* (marginTop + columnViewHeight) + marginTop + notSelectViewsMarginTop);
			columnBtn.setLayoutParams(lp);
			columnBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			columnBtn.setTextColor(Color.WHITE);
			columnBtn.setSingleLine(true);
			columnBtn.setEllipsize(TextUtils.TruncateAt.END);
			columnBtn.setText(channelInfoDataNoSelect.getChannelname());
			columnBtn.setGravity(Gravity.CENTER);

			columnBtn.setBackgroundResource(R.drawable.dialog_channel_btn);

			// Every unselected button can be tapped to move it up into the selected grid.
			columnBtn.setOnClickListener(notSelectColumnClickListener);
			dialogContentView.addView(columnBtn);
			columnListNoSelectTextView.add(columnBtn);
		}
	}

	/**
	 * Moves a selected button down: the animation runs first, then the lists are updated, then the
	 * listener is swapped so the next tap moves the button back.
	 */
	View.OnClickListener selectColumnClickListener = new View.OnClickListener() {
		public void onClick(View v) {

			// doAnimation must run before changeData, because it reads the destination list size
			// as the target slot and the button's index in its current view list, and changeData
			// changes both.
			doAnimation(1, v);
			changeData(v, 1);
			v.setOnClickListener(notSelectColumnClickListener);
		}
	};

	/**
	 * Mirror of selectColumnClickListener; it moves an unselected button into the selected grid.
	 */
	View.OnClickListener notSelectColumnClickListener = new View.OnClickListener() {
		public void onClick(View v) {

			doAnimation(2, v);
			changeData(v, 2);
			v.setOnClickListener(selectColumnClickListener);

		}
	};

	/**
	 * Type 1 moves the tapped channel from selected to unselected, and type 2 does the reverse, in
	 * both the view lists and the channel lists. The channel is found by the button's text, its
	 * isdefault flag is set to 2 or 1 and written straight to the database, and it is appended to
	 * the end of the other list.
	 */
	private void changeData(View v, int type) {
		mChannelsMoved = true;
		String name = ((TextView) v).getText().toString();
		Channel channelDataSelectT, channelDataNoselectT;
		if (type == 1) {
			columnListSelectTextView.remove(v);
			columnListNoSelectTextView.add((TextView) v);
			channelDataSelectT = null;
			for (Channel channelInfoDataSelect : mSelectChannelList) {
				if (channelInfoDataSelect.getChannelname().equals(name)) {
					channelInfoDataSelect.setIsdefault(2);
					channelDataSelectT = channelInfoDataSelect;
					mNoSelectChannelList.add(channelInfoDataSelect);
					try {
						mChannelDao
								.updateChannelState(channelInfoDataSelect);
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			}
			// The removal happens after the loop, because removing from mSelectChannelList inside
			// its own for-each would throw ConcurrentModificationException.
			mSelectChannelList.remove(channelDataSelectT);
		} else if (type == 2) {
			columnListNoSelectTextView.remove(v);
			columnListSelectTextView.add((TextView) v);
			channelDataNoselectT = null;
			for (Channel channelInfoDataNoSelect : mNoSelectChannelList) {
				if (channelInfoDataNoSelect.getChannelname().equals(name)) {
					channelInfoDataNoSelect.setIsdefault(1);
					channelDataNoselectT = channelInfoDataNoSelect;
					mSelectChannelList.add(channelInfoDataNoSelect);
					try {
						mChannelDao
								.updateChannelState(channelDataNoselectT);
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			}
			mNoSelectChannelList.remove(channelDataNoselectT);
		}
	}

	/**
	 * Slides the tapped button to the next free slot of the other grid and shifts each later
	 * button in its old grid back one slot, over 300 ms for the moved button and 500 ms for the
	 * rest. Targets use the same formulas as initChannelSelectView: with 5 per row and 7
	 * unselected channels, the button goes to row 7 / 5 = 1, column 7 % 5 = 2, x = 2 × 120 + 20 =
	 * 260.
	 */
	private void doAnimation(int type, final View v) {
		float toXDelta = 0, toYDelta = 0;
		float x = v.getLeft();
		float y = v.getTop();
		if (type == 1) {
			noSelectLayoutLine = (int) (mNoSelectChannelList.size() / numInRow);
			int toList = (int) (mNoSelectChannelList.size() % numInRow);
			toXDelta = toList * (columnViewWidth + marginLeft) + marginLeft;
			// Moves the cursor to the taken slot's right edge plus margin, which is the value the
			// build loop would hold after placing a button there.
			currentNotSelectLayoutWidth = columnViewWidth + toXDelta;
			toYDelta = notSelectViewsMarginTop + noSelectLayoutLine
					* (columnViewHeight + marginTop) + marginTop;
		} else if (type == 2) {
			selectLayoutLine = (int) (mSelectChannelList.size() / numInRow);
			int toList = (int) (mSelectChannelList.size() % numInRow);
			toXDelta = toList * (columnViewWidth + marginLeft) + marginLeft;
			currentSelectLayoutWidth = columnViewWidth + toXDelta;
			toYDelta = selectViewsMarginTop + selectLayoutLine
					* (columnViewHeight + marginTop) + marginTop;
		}
		// TranslateAnimation deltas are relative to the view's current position, so the view's own
		// left and top are subtracted from the target.
		TranslateAnimation translateAnimation = new TranslateAnimation(0,
				toXDelta - x, 0, toYDelta - y);
		translateAnimation.setDuration(300);
		translateAnimation.setZAdjustment(Animation.ZORDER_TOP);
		v.startAnimation(translateAnimation);
		translateAnimation.setAnimationListener(new MyAnimationListener(
				dialogContentView, v, (int) (toXDelta - x),
				(int) (toYDelta - y)));

		// Buttons after the moved one close the gap. A button at column 0 of its row (i % numInRow
		// == 0) moves up one row and right to the last column, for example (5 − 1) × 120 = 480 px
		// right and 80 px up; any other button moves left by one slot of 120.
		if (type == 1) {
			int index = columnListSelectTextView.indexOf(v);
			for (int i = index + 1; i < columnListSelectTextView.size(); i++) {
				float len1;

				if (i % numInRow == 0) {
					len1 = (numInRow - 1) * (columnViewWidth + marginLeft);
					TranslateAnimation translateAnimationBack = new TranslateAnimation(
							0, len1, 0, -columnViewHeight - marginTop);
					translateAnimationBack.setDuration(500);
					translateAnimationBack.setZAdjustment(Animation.ZORDER_TOP);
					columnListSelectTextView.get(i).startAnimation(
							translateAnimationBack);
					translateAnimationBack.setAnimationListener(new MyAnimationListener(
							dialogContentView, columnListSelectTextView.get(i),
							(int) len1, (int) (-columnViewHeight - marginTop)));
				} else {
					len1 = (-columnViewWidth - marginLeft);
					TranslateAnimation translateAnimationBack = new TranslateAnimation(
							0, len1, 0, 0);
					translateAnimationBack.setDuration(500);
					translateAnimationBack.setZAdjustment(Animation.ZORDER_TOP);
					columnListSelectTextView.get(i).startAnimation(
							translateAnimationBack);
					translateAnimationBack.setAnimationListener(new MyAnimationListener(
							dialogContentView, columnListSelectTextView.get(i),
							(int) len1, 0));
				}
			}
		} else if (type == 2) {
			int index = columnListNoSelectTextView.indexOf(v);
			for (int i = index + 1; i < columnListNoSelectTextView.size(); i++) {
				float len1;
				if (i % numInRow == 0) {
					len1 = (numInRow - 1) * (columnViewWidth + marginLeft);
					TranslateAnimation translateAnimationBack = new TranslateAnimation(
							0, len1, 0, -columnViewHeight - marginTop);
					translateAnimationBack.setDuration(500);
					translateAnimationBack.setZAdjustment(Animation.ZORDER_TOP);
					columnListNoSelectTextView.get(i).startAnimation(
							translateAnimationBack);
					translateAnimationBack.setAnimationListener(new MyAnimationListener(
							dialogContentView,
							columnListNoSelectTextView.get(i), (int) len1,
							(int) (-columnViewHeight - marginTop)));

				} else {
					len1 = -columnViewWidth - marginLeft;
					TranslateAnimation translateAnimationBack = new TranslateAnimation(
							0, len1, 0, 0);
					translateAnimationBack.setDuration(500);
					translateAnimationBack.setZAdjustment(Animation.ZORDER_TOP);
					columnListNoSelectTextView.get(i).startAnimation(
							translateAnimationBack);
					translateAnimationBack.setAnimationListener(new MyAnimationListener(
							dialogContentView,
							columnListNoSelectTextView.get(i), (int) len1, 0));
				}
			}
		}
	}

	/**
	 * Rebuilds all pages from a channel list. Channels with isdefault 1 each get a page, a
	 * collection preloaded from the database, an adapter and listeners; the rest go to the
	 * unselected list. Clearing every list and map first keeps pages, collections and
	 * mSelectChannelList aligned by index and id.
	 */
	private void initChannelContents(final List<Channel> channels) {
		mSelectChannelList.clear();
		mNoSelectChannelList.clear();
		mPageViews.clear();
		mNewsDataCollectionList.clear();
		mAdapters.clear();
		mChannelsMoved = false;
		String pushChannels = "";
		for (final Channel channel : channels) {
			if (channel.getIsdefault() == 1) {
				mSelectChannelList.add(channel);
				// Builds a comma-separated list of the selected channel ids; ids a, b and c give
				// "a,b,c".
				if("".equals(pushChannels)){
					pushChannels = channel.getChannelid();
				}else{
					pushChannels +=","+channel.getChannelid();
				}
				FrameLayout pageView = (FrameLayout) LayoutInflater.from(
						mMenuActivity).inflate(R.layout.news_home_view_layout,
						null, false);
				final MyRefreshListView listView = (MyRefreshListView) pageView
						.findViewById(R.id.news_list);
				final NewsDataCollection dataCollection = new NewsDataCollection();
				// Pages start with the news and focus items stored for the channel, so they show
				// content before any request completes.
				try {
					dataCollection.getFocuslist().clear();
					dataCollection.getNewslist().clear();
					dataCollection.getFocuslist().addAll(
							mFocusNewsDao.getFocusNewsByChannel(channel
									.getChannelid()));
					dataCollection.getNewslist().addAll(
							mNewsDao.getNewsListByChannel(channel
									.getChannelid()));
				} catch (SQLException e) {
					e.printStackTrace();
				}

				listView.setRefreshHeaderViewInfo(new RefreshHeaderViewInfo(
						mMenuActivity));
				final MoreFooter moreFooter = new MoreFooter(mMenuActivity);
				BaseAdapter listAdapter;
				// Template 1 and any unlisted template use NewsListAdapter with focus and news
				// items; template 2 uses the picture adapter and template 4 the comment adapter,
				// and both of those get only the news list.
				if (channel.getTemplate() == 1) {
					listAdapter = new NewsListAdapter(channel, mMenuActivity,
							dataCollection.getFocuslist(),
							dataCollection.getNewslist(), mNewsReadRecordDao);
					mAdapters.add(listAdapter);
				} else if (channel.getTemplate() == 2) {
					listAdapter = new PicNewsListAdapter(channel,
							mMenuActivity, dataCollection.getNewslist(),
							mNewsReadRecordDao);
					mAdapters.add(listAdapter);
				} else if (channel.getTemplate() == 4) {
					listAdapter = new CommentNewsListAdapter(mMenuActivity,
							dataCollection.getNewslist(), mNewsReadRecordDao);
					mAdapters.add(listAdapter);
				} else {
					listAdapter = new NewsListAdapter(channel, mMenuActivity,
							dataCollection.getFocuslist(),
							dataCollection.getNewslist(), mNewsReadRecordDao);
					mAdapters.add(listAdapter);
				}
				listView.setAdapter(listAdapter);

				listView.setOnRefreshHeaderListener(new OnRefreshListener() {

					@Override
					public void onRefresh() {
						// Pull-to-refresh resets the paging cursor to 0, so GetNewsListTask
						// fetches the first page and replaces the list.
						dataCollection.setSortid(0);
						new GetNewsListTask(channel.getChannelid()).execute();
					}
				});
				listView.setOnScrollListener(new AbsListView.OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						// Loads the next page only when scrolling stops with the last row visible.
						// The footer must still be attached, and it is removed once nothing
						// remains to load. A request still running for the list starts no
						// second one.
						if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
								&& view.getLastVisiblePosition() + 1 == view
										.getAdapter().getCount()
								&& listView.getFooterViewsCount() > 0
								&& !dataCollection.isLoading()) {
							new GetNewsListTask(channel.getChannelid()).execute();
						}

					}

					@Override
					public void onScroll(AbsListView view,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {
					}
				});
				// Only templates 1, 2 and 4 open items on click; other templates get no item
				// listener even though they use NewsListAdapter.
				if (channel.getTemplate() == 1 || channel.getTemplate() == 2
						|| channel.getTemplate() == 4) {
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							NewsData data = (NewsData) parent
									.getItemAtPosition(position);
							Intent intent = new Intent();
							// datafrom 2 opens the special page with the news id. Otherwise the
							// channel event is counted, type 1 or 3 opens the article detail, type
							// 2 opens the picture detail, and any other type opens nothing.
							if (data.getDatafrom() == 2) {
								intent = new Intent(mMenuActivity,
										SpecialNewsActivity.class);
								intent.putExtra("specialid", data.getNewsid());
								startActivity(intent);
							} else {
								MobclickAgent.onEvent(mMenuActivity,
										"channelcount", channel.getChannelname());
								if (data.getType() == 3
										|| data.getType() == 1) {
									intent = new Intent(mMenuActivity,
											NewsDetailActivity.class);
									intent.putExtra("INTENT_NEWS_ID",
											data.getNewsid());
									startActivity(intent);
								} else if (data.getType() == 2) {
									intent = new Intent(mMenuActivity,
											PictureDetailsActivity.class);
									intent.putExtra("INTENT_NEWS_ID",
											data.getNewsid());
									startActivity(intent);
								}
							}
						}
					});
				} else {
					listView.setOnItemClickListener(null);
				}
				// The collection ties the list, adapter and footer together for GetNewsListTask;
				// the footer is not attached here, only once a response reports remaining items.
				dataCollection.setListview(listView);
				dataCollection.setAdapter(listAdapter);
				dataCollection.setMorefooter(moreFooter);
				mPageViews.add(pageView);
				mNewsDataCollectionList.put(channel.getChannelid(),
						dataCollection);
			} else {
				mNoSelectChannelList.add(channel);
			}
		}
		// Push info is updated only when both stored push values are non-empty.
		String pushUid = AppContents.getPushUid(mMenuActivity);
		String pushChannelid = AppContents.getPushChannelid(mMenuActivity);
		if(!"".equals(pushUid)&&!"".equals(pushChannelid)){
			new UpdatePushInfo(pushChannelid, pushUid, pushChannels, mMenuActivity).execute();
		}
		// The channel bar shows the selected channels, and switching there moves the pager,
		// without animation, to the position getChannelPosition returns.
		mChannelBar.setTitleChannels(mSelectChannelList, true,
				new ChannelBar.OnChannelSwitchListener() {

					@Override
					public void onChannelSwitched(Channel channel) {
						int position = getChannelPosition(channel
								.getChannelid());
						if (position != -1) {
							mRootView.setCurrentItem(position, false);
						}
					}
				});
		// The pager adapter is notified only after mPageViews is refilled; then page 0 is shown
		// and the dialog is rebuilt from the new lists.
		mViewPagerAdapter.notifyDataSetChanged();
		mRootView.setCurrentItem(0, false);
		initDialog(); // 数据改变之后重新调用
	}

	/**
	 * Builds pages from the channels stored under the fixed parent id that GetChannelListTask also
	 * writes; an empty store leaves the pager empty until the fetch returns.
	 */
	private void initPagesByLocal() {
		try {
			List<Channel> channels = mChannelDao
					.getChannelsByParent("00000000");
			if (channels != null && channels.size() > 0) {
				initChannelContents(channels);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	private int getChannelPosition(String channelid) {
		for (int i = 0; i < mSelectChannelList.size(); i++) {
			if (channelid == mSelectChannelList.get(i).getChannelid()) {
				return i;
			}
		}
		// -1 makes onChannelSwitched leave the current page unchanged.
		return -1;
	}

	/**
	 * Fetches the channel list for site 1 in the background, then on the main thread merges it
	 * with the stored channels, replaces the store and rebuilds every page. A null or empty result
	 * changes nothing.
	 */
	private class GetChannelListTask extends
			AsyncTask<Void, Void, List<Channel>> {

		@Override
		protected List<Channel> doInBackground(Void... params) {
			JSONAccessor accessor = new JSONAccessor(mMenuActivity, 1);
			GetChannelListParam param = new GetChannelListParam();
			param.setAction("getTitleChannels");
			param.setSiteid(1);
			GetChannelListResult result = accessor
					.execute("http://news-api.example:82/portal/ChannelServlet", param,
							GetChannelListResult.class);

			// A null response yields null, which onPostExecute treats the same as an empty list.
			return result != null ? result.getChannelList() : null;
		}

		@Override
		protected void onPostExecute(List<Channel> result) {
			super.onPostExecute(result);
			List<Channel> channelResultList = new ArrayList<Channel>();
			List<Channel> addChannelList = new ArrayList<Channel>();
			if (result != null && result.size() > 0) {

				for (int i = 0; i < result.size(); i++) {
					// Each fetched channel is stamped with the parent id that initPagesByLocal
					// queries, so the stored rows can be found again.
					result.get(i).setParentid("00000000");
				}
				try {
					List<Channel> channelList = mChannelDao
							.getChannelsByParent("00000000");
					if (channelList != null && channelList.size() > 0) {
						// Merge example: stored [A, B] and fetched [B, C, A] give [B, A, C]. Known
						// channels keep the fetched order with their stored sortid and isdefault,
						// new channels follow them, and stored channels missing from the fetch are
						// deleted below.
						for (Iterator<Channel> it = result.iterator(); it
								.hasNext();) {
							Channel channel = it.next();
							boolean isAdd = true;
							for (Channel storedChannel : channelList) {
								if (storedChannel.getChannelid().equals(
										channel.getChannelid())) {
									// 本地已有的频道沿用本地的顺序和选中状态
									channel.setSortid(storedChannel
											.getSortid());
									channel.setIsdefault(storedChannel
											.getIsdefault());
									channelResultList.add(channel);//保留
									it.remove();
									isAdd = false;
									break;
								}
							}
							if(isAdd){
								addChannelList.add(channel);
							}
						}
						channelResultList.addAll(addChannelList);
					} else {
						channelResultList.addAll(result);
					}
					// Delete then insert replaces the stored channel set; if either call throws,
					// the pages are not rebuilt and mChannelList keeps its old value.
					mChannelDao.deleteChannelByParent("00000000");
					mChannelDao.insertChannels(channelResultList);
					mChannelList = channelResultList;
					initChannelContents(channelResultList);
					// The pager is on page 0 after the rebuild, so the first selected channel is
					// loaded at once.
					if (mSelectChannelList.size() > 0) {
						mNewsDataCollectionList
								.get(mSelectChannelList.get(0).getChannelid())
								.getListview().instantLoad(); // 获取新闻
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Loads one page of news for a channel, using its collection's sortid as cursor: 0 asks for
	 * the first page and replaces the list, and any other value appends the next page. The
	 * collection is looked up when the task is constructed, so the channel must already be in
	 * mNewsDataCollectionList.
	 */
	private class GetNewsListTask extends
			AsyncTask<Void, Void, GetNewsListResult> {

		private String mChannelId;
		private NewsDataCollection collectionData;

		public GetNewsListTask(String channelid) {
			this.mChannelId = channelid;
			this.collectionData = mNewsDataCollectionList.get(mChannelId);
		}

		protected void onPreExecute() {
			super.onPreExecute();
			// The loading flag stops the scroll listener from starting a second page request. The
			// footer shows loading only for follow-on pages, because first pages come from the
			// refresh header.
			collectionData.setLoading(true);
			if (collectionData.getSortid() != 0) {
				collectionData.getMorefooter().loading();
			}
		}

		@Override
		protected GetNewsListResult doInBackground(Void... arg0) {
			JSONAccessor accessor = new JSONAccessor(mMenuActivity, 1);
			GetNewsListParam param = new GetNewsListParam();
			param.setChannelid(mChannelId);
			param.setSortid(collectionData.getSortid());
			GetNewsListResult result = accessor.execute("http://news-api.example:82/portal/NewsServlet", param,
					GetNewsListResult.class);
			return result;
		}

		protected void onPostExecute(GetNewsListResult result) {
			super.onPostExecute(result);
			collectionData.setLoading(false);

			// A first-page request comes from the refresh header, so the header is completed
			// whatever the outcome.
			if (collectionData.getSortid() == 0) {
				collectionData.getListview().onRefreshHeaderComplete();
			}
			if (result != null) {
				collectionData.setRemainedCount(result.getRemaindCount());
				try {
					if (result.getNewsList().size() > 0) {
						// On a first page, the in-memory list and the channel's stored news are
						// cleared before the new items are stored, so the cache holds only the
						// latest run of pages.
						if (collectionData.getSortid() == 0) {
							collectionData.getNewslist().clear();
							mNewsDao.clearNewsByChannel(mChannelId);
						}
						mNewsDao.insertNews(result.getNewsList());
						// The last item's sortid becomes the cursor for the next page; an empty
						// news list leaves the cursor unchanged.
						collectionData.setSortid(result.getNewsList()
								.get(result.getNewsList().size() - 1)
								.getSortid());
						collectionData.getNewslist().addAll(
								result.getNewsList());
					}
					// A non-empty focus list replaces both the stored and the in-memory focus
					// items.
					if (result.getPicNewsList().size() > 0) {
						mFocusNewsDao.clearFocusNewsByChannel(mChannelId);
						mFocusNewsDao.insertFocusNews(result.getPicNewsList());
						collectionData.getFocuslist().clear();
						collectionData.getFocuslist().addAll(
								result.getPicNewsList());
					}
					// 判断是否要删除moreFooter
					if (collectionData.getRemainedCount() == 0) {
						collectionData.getListview().removeFooterView(
								collectionData.getMorefooter());
					} else {
						// Re-adds the footer if an earlier response removed it, so paging works
						// again once items remain.
						if (collectionData.getListview().getFooterViewsCount() == 0) {
							collectionData.getListview().addFooterView(
									collectionData.getMorefooter(), null, false);
						}
						collectionData.getMorefooter().reset();
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
			} else {
				if (collectionData.getSortid() == 0) {// 第一页请求失败时改用本地数据
					try {
						collectionData.getNewslist().clear();
						collectionData.getFocuslist().clear();
						collectionData.getFocuslist().addAll(
								mFocusNewsDao.getFocusNewsByChannel(mChannelId));
						collectionData.getNewslist().addAll(
								mNewsDao.getNewsListByChannel(mChannelId));
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
				// Any failed request detaches the footer, which stops scroll-triggered paging
				// until a later response reports remaining items.
				collectionData.getListview().removeFooterView(
						collectionData.getMorefooter());
			}
			// The adapter is notified on every outcome, so the list shows cleared, appended or
			// restored items.
			if(collectionData.getAdapter()!=null)
				collectionData.getAdapter().notifyDataSetChanged();
		}

	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		// Balances the registerReceiver call in initView.
		mMenuActivity.unregisterReceiver(myBroadcastReciver);
	}

}
