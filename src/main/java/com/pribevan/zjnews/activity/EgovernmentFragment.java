/*
 * Shows one news channel per page of a ViewPager, with a ChannelBar on top kept in step with the
 * current page. Channels are first built from the database, then replaced by a list fetched with
 * GetChannelListTask, which also rewrites the stored channels. Each channel gets a
 * NewsDataCollection holding its list view, adapter, footer, loaded rows, paging sortid and
 * loading flag, keyed by channel id. GetNewsListTask refreshes a channel (sortid 0) or appends the
 * next page, and writes each result to the database. The night-mode receiver is registered when
 * the view is built and unregistered in onDestroy.
 */
package com.pribevan.zjnews.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.daoshun.lib.communication.http.JSONAccessor;
import com.daoshun.lib.view.OnRefreshListener;
import com.umeng.analytics.MobclickAgent;
import com.pribevan.zjnews.R;
import com.pribevan.zjnews.adapter.CommentNewsListAdapter;
import com.pribevan.zjnews.adapter.NewsListAdapter;
import com.pribevan.zjnews.adapter.PicNewsListAdapter;
import com.pribevan.zjnews.adapter.ViewPagerAdapter;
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
import com.pribevan.zjnews.util.CommonUtils;
import com.pribevan.zjnews.view.ChannelBar;
import com.pribevan.zjnews.view.MoreFooter;
import com.pribevan.zjnews.view.MyRefreshListView;
import com.pribevan.zjnews.view.RefreshHeaderViewInfo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 政务Fragment
 */
public class EgovernmentFragment extends BaseFragment {
	
	private MenuActivity mMenuActivity;

	/**
	 * Page index i always shows the channel at mChannelList index i, because initChannelContents
	 * adds to mChannelList and mPageViews in the same order.
	 */
	private ViewPager mRootView;

	private ChannelBar mChannelBar; // 顶部滚动栏

	/**
	 * 频道数据列表
	 */
	private List<Channel> mChannelList = new ArrayList<Channel>();

	/**
	 * 新闻数据集合
	 */
	private HashMap<String, NewsDataCollection> mNewsDataCollectionList = new HashMap<String, NewsDataCollection>();

	//每个频道的适配器
	private List<BaseAdapter> mAdapters;

	/**
	 * 界面视图数据列表
	 */
	private List<View> mPageViews = new ArrayList<View>();

	/**
	 * Built in initView over the mPageViews list object, which initChannelContents later clears
	 * and refills before calling notifyDataSetChanged.
	 */
	private ViewPagerAdapter mViewPagerAdapter;

	private FocusNewsDao mFocusNewsDao;

	private NewsDao mNewsDao;

	private ChannelDao mChannelDao;
	
	/**
	 * Holds the same mAdapters and mNewsDataCollectionList objects that initChannelContents clears
	 * and refills, so the receiver sees the current channels without being rebuilt.
	 */
	private MyBroadcastReciver myBroadcastReciver;
	
	private NewsReadRecordDao mNewsReadRecordDao;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mMenuActivity = (MenuActivity)getActivity();
		mAdapters = new ArrayList<BaseAdapter>();
		// If a DAO constructor throws SQLException, the trace is printed and the remaining DAO
		// fields stay null.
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
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(mMenuActivity);
		// Starts a fetch again only while no channel pages exist yet; once channels are present,
		// the loop below just redraws each list.
		if (mChannelList == null || mChannelList.size() == 0) {
			new GetChannelListTask().execute();
		}
		for (Channel channel : mChannelList) {
			NewsDataCollection newsDataCollection = mNewsDataCollectionList
					.get(channel.getChannelid());
			newsDataCollection.getAdapter().notifyDataSetChanged();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(mMenuActivity);
	}

	@Override
	public View onInitView(LayoutInflater inflater, ViewGroup container) {
		View contentView = inflater.inflate(R.layout.news_home_layout,
				container, false);
		findViews(contentView);
		initView();
		// Local channels are built first so pages appear at once; the network task then rebuilds
		// them from the server list.
		initPagesByLocal();
		new GetChannelListTask().execute();
		return contentView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

	}
	
	/**
	 * 初始化各个控件
	 * 
	 * @param contentView
	 */
	private void findViews(View contentView) {
		mRootView = (ViewPager) contentView.findViewById(R.id.news_home_content);
		mChannelBar = (ChannelBar) contentView.findViewById(R.id.channel_bar);
	}
	
	//初始化界面
	private void initView() {
		//注册白天黑夜广播服务
		myBroadcastReciver = new MyBroadcastReciver(mRootView, mMenuActivity, mChannelBar, mAdapters, mNewsDataCollectionList);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.PribeVan.action.mode");
		// This registration is paired with unregisterReceiver in onDestroy.
		mMenuActivity.registerReceiver(myBroadcastReciver, intentFilter);
		
		if (Settings.NIGHT_MODE) { // 判断当前为白天模式还是黑夜模式
			mRootView.setBackgroundColor(Color.parseColor("#2a2836"));
		} else {
			mRootView.setBackgroundColor(Color.parseColor("#002a2836"));
		}
		mChannelBar.setChannelColor(Settings.NIGHT_MODE);

		mRootView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			// Records the scroll states of one gesture, from its DRAGGING start up to its IDLE
			// end.
			List<Integer> stateList = new ArrayList<Integer>();

			@Override
			public void onPageSelected(int pageIndex) {
				// mChannelList and the pages share indices, so the selected page index finds its
				// channel and data collection directly.
				Channel channel = mChannelList.get(pageIndex);
				mChannelBar.changeSelectedChannel(channel.getChannelid());
				
				
				NewsDataCollection newsDataCollection = mNewsDataCollectionList
						.get(channel.getChannelid());
				newsDataCollection.getListview().instantLoad();
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				
				if (state == ViewPager.SCROLL_STATE_DRAGGING) {
					stateList.clear();
				}
				
				stateList.add(state);
				
				//拖动结束且期间没有发生页面滑动时
				if (state == ViewPager.SCROLL_STATE_IDLE) {
					// A SETTLING state inside the gesture means the page changed. For example,
					// DRAGGING then SETTLING then IDLE returns here, while DRAGGING then IDLE goes
					// on to the first-page check.
					for (Integer num : stateList) {
						if (num == ViewPager.SCROLL_STATE_SETTLING) {
							return;
						}
					}
					// This branch runs only for a drag on the first channel that did not change
					// the page.
					if (mRootView.getCurrentItem() == 0) { // 如果当前页面是第一个频道
						mMenuActivity.showAnimation(false);
					}
				}
			}
		});

		mViewPagerAdapter = new ViewPagerAdapter(mPageViews);
		mRootView.setAdapter(mViewPagerAdapter);
	}

	/**
	 * 初始化新闻列表
	 * @param channelList  频道列表
	 */
	private void initChannelContents(List<Channel> channelList) {
		// Clears all four shared collections first, so a second call replaces every page and never
		// appends duplicates.
		mPageViews.clear();
		mChannelList.clear();
		mNewsDataCollectionList.clear();
		mAdapters.clear();

		// 添加频道视图
		for (final Channel channel : channelList) {
			final FrameLayout pageView = (FrameLayout) LayoutInflater.from(
					mMenuActivity).inflate(R.layout.news_home_view_layout,
					null, false);
			final MyRefreshListView listView = (MyRefreshListView) pageView
					.findViewById(R.id.news_list);

			final NewsDataCollection dataCollection = new NewsDataCollection();
			// Each page is filled with stored focus and news rows before any network result
			// arrives.
			try {
				dataCollection.getFocuslist().clear();
				dataCollection.getNewslist().clear();
				dataCollection.getFocuslist().addAll(
						mFocusNewsDao
								.getFocusNewsByChannel(channel.getChannelid()));
				dataCollection.getNewslist().addAll(
						mNewsDao.getNewsListByChannel(channel
								.getChannelid()));
			} catch (SQLException e1) {
				e1.printStackTrace();
			}

			// 下拉刷新
			listView.setRefreshHeaderViewInfo(new RefreshHeaderViewInfo(
					mMenuActivity));

			final MoreFooter moreFooter = new MoreFooter(mMenuActivity);

			// Template 1 and any unknown template use NewsListAdapter with focus rows, template 2
			// uses PicNewsListAdapter, and template 4 uses CommentNewsListAdapter. Every branch
			// adds its adapter to mAdapters.
			BaseAdapter adapter = null;
			
			// 设置适配器
			if (channel.getTemplate() == 1) { // 带聚焦图的新闻列表
				adapter = new NewsListAdapter(channel, mMenuActivity, dataCollection.getFocuslist(),
						dataCollection.getNewslist(), mNewsReadRecordDao);
				mAdapters.add(adapter);
			} else if (channel.getTemplate() == 2) { // 图片新闻
				adapter = new PicNewsListAdapter(channel, mMenuActivity,
						dataCollection.getNewslist(), mNewsReadRecordDao);
				mAdapters.add(adapter);
			} else if (channel.getTemplate() == 4) { // 评论
				adapter = new CommentNewsListAdapter(mMenuActivity,
						dataCollection.getNewslist(), mNewsReadRecordDao);
				mAdapters.add(adapter);
			} else {
				adapter = new NewsListAdapter(channel, mMenuActivity,
						dataCollection.getFocuslist(), dataCollection.getNewslist(), mNewsReadRecordDao);
				mAdapters.add(adapter);
			}

			// 基本新闻列表
			listView.setAdapter(adapter);

			// 下拉刷新事件
			listView.setOnRefreshHeaderListener(new OnRefreshListener() {

				@Override
				public void onRefresh() {
					// A sortid of 0 tells GetNewsListTask to load the first page and replace the
					// list instead of appending.
					dataCollection.setSortid(0);
					new GetNewsListTask(channel.getChannelid()).execute();
				}
			});

			// 滚动刷新更多
			listView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {

					switch (scrollState) {
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:

						// Loads more only when the list is idle at its last row and the
						// more-footer is attached. With 20 news rows plus the footer the count is
						// 21, so the last visible position must be 20. A request still running for
						// the list starts no second one.
						if (view.getLastVisiblePosition() + 1 == view
								.getAdapter().getCount()
								&& listView.getFooterViewsCount() > 0
								&& !dataCollection.isLoading()) {
							new GetNewsListTask(channel.getChannelid()).execute();
						}
						break;
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
				}
			});

			// Only templates 1, 2 and 4 open items on click. Any other template clears the click
			// listener, even though it still uses NewsListAdapter.
			if (channel.getTemplate() == 1 || channel.getTemplate() == 2 || channel.getTemplate() == 4) {
				// 单个新闻点击事件
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						NewsData news = (NewsData) parent
								.getItemAtPosition(position);
						Intent intent = new Intent();
						// A datafrom value of 2 opens the special page with the news id as
						// specialid and skips the analytics event. Otherwise news types 1 and 3
						// open NewsDetailActivity and type 2 opens PictureDetailsActivity.
						if(news.getDatafrom()==2) {
							intent = new Intent(
									mMenuActivity,
									SpecialNewsActivity.class);
							intent.putExtra("specialid", news.getNewsid());
							startActivity(intent);
						} else {
						MobclickAgent.onEvent(mMenuActivity, "channelcount", channel.getChannelname());
						if (news.getType() == 1 || news.getType() == 3) {
							intent.setClass(mMenuActivity,
									NewsDetailActivity.class);
						} else if (news.getType() == 2) {
							intent.setClass(mMenuActivity,
									PictureDetailsActivity.class);
						}
						intent.putExtra("INTENT_NEWS_ID", news.getNewsid());
						startActivity(intent);
						}
					}
				});

			} else {
				listView.setOnItemClickListener(null);
			}

			// The list view, adapter and footer are stored together so that the tasks and
			// listeners can reach them by channel id.
			dataCollection.setListview(listView);
			dataCollection.setAdapter(adapter);
			dataCollection.setMorefooter(moreFooter);

			mChannelList.add(channel);
			mPageViews.add(pageView);
			mNewsDataCollectionList.put(channel.getChannelid(), dataCollection);
		}

		// The bar reports a channel switch, and the pager moves to that channel's index without
		// animation. Nothing moves when the lookup returns -1.
		mChannelBar.setTitleChannels(mChannelList, false,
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

		mViewPagerAdapter.notifyDataSetChanged();
		// The view always returns to the first channel after a rebuild.
		mRootView.setCurrentItem(0, false);
	}

	private void initPagesByLocal() {
		try {
			// A database that holds no child channels leaves the pages empty until the network
			// task fills them.
			List<Channel> channelList = mChannelDao.getChannelsByParent("01000000");
			if (channelList != null && channelList.size() > 0) {
				initChannelContents(channelList);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	private class GetChannelListTask extends
			AsyncTask<Void, Void, List<Channel>> {

		@Override
		protected List<Channel> doInBackground(Void... params) {

			JSONAccessor jsonAccessor = new JSONAccessor(mMenuActivity, 1);
			GetChannelListParam param = new GetChannelListParam();
			param.setAction("getChildChannels");
			param.setChannelid("01000000");
			GetChannelListResult result = jsonAccessor.execute(
					"http://api.news.example:82/app/ChannelServlet", param,
					GetChannelListResult.class);

			if (result != null) {
				return result.getChannelList();
			}

			return null;
		}

		@Override
		protected void onPostExecute(List<Channel> result) {
			super.onPostExecute(result);

			// A null or empty server list leaves the current pages unchanged.
			if (result != null && result.size() > 0) {
				// 将父频道设置为 01000000
				for (int i = 0; i < result.size(); i++) {
					result.get(i).setParentid("01000000");
				}

				// The bar is shown, the parent-id channel is removed and the stored channels are
				// replaced only when the server returns more than one channel. A single channel is
				// displayed but not saved.
				if (result.size() > 1) {
					mChannelBar.setVisibility(View.VISIBLE);
					
					// 去掉 政务 频道
					Channel theChannel = null;
					for (Channel channel : result) {
						if ("01000000".equals(channel.getChannelid())) {
							theChannel = channel;
							break;
						}
					}
					// If no channel has the parent id, theChannel stays null and remove leaves the
					// list unchanged.
					result.remove(theChannel);

					try {
						mChannelDao.deleteChannelByParent("01000000");
						mChannelDao.insertChannels(result);
					} catch (SQLException e) {
						e.printStackTrace();
					}

				}

				// The first channel is loaded at once after the rebuild, because no page-selected
				// event fires for page 0.
				initChannelContents(result);

				if (mChannelList.size() > 0) {
					NewsDataCollection newsDataCollection = mNewsDataCollectionList
							.get(mChannelList.get(0).getChannelid());
					newsDataCollection.getListview().instantLoad();
				}
			}
		}

	}

	/**
	 * 根据频道ID获取频道位置
	 * 
	 * @param channelid
	 * @return 频道位置，未找到时为 -1
	 */
	private int getChannelPosition(String channelid) {

		// Scans channels in page order and returns the first index whose id passes the == test, or
		// -1.
		for (int i = 0; i < mChannelList.size(); i++) {
			if (channelid == mChannelList.get(i).getChannelid()) {
				return i;
			}
		}

		return -1;
	}

	private class GetNewsListTask extends
			AsyncTask<Void, Void, GetNewsListResult> {

		private String mChannelId;
		private NewsDataCollection collectionData;

		public GetNewsListTask(String channelid) {
			mChannelId = channelid;
			// The collection is looked up once here, so the task keeps writing to this object even
			// if the pages are rebuilt while it runs.
			collectionData = mNewsDataCollectionList.get(mChannelId);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The loading flag blocks a second scroll-triggered load. The footer spinner shows
			// only while paging, since a refresh uses the pull header.
			collectionData.setLoading(true);
			if (collectionData.getSortid() != 0) {
				collectionData.getMorefooter().loading();
			}
		}

		@Override
		protected GetNewsListResult doInBackground(Void... params) {

			JSONAccessor jsonAccessor = new JSONAccessor(mMenuActivity, 1);

			GetNewsListParam param = new GetNewsListParam();
			param.setChannelid(mChannelId);
			param.setSortid(collectionData.getSortid());

			GetNewsListResult result = jsonAccessor.execute(
					"http://api.news.example:82/app/NewsServlet", param, GetNewsListResult.class);

			return result;
		}

		@Override
		protected void onPostExecute(GetNewsListResult result) {
			super.onPostExecute(result);
			collectionData.setLoading(false);
			// The flag is cleared and the header is closed before the result is checked, so a
			// failed refresh also ends its animation.
			if (collectionData.getSortid() == 0) {
				collectionData.getListview().onRefreshHeaderComplete();
			}

			if (result != null) {
				collectionData.setRemainedCount(result.getRemaindCount());

				try {
					if (result.getNewsList().size() > 0) {
						// A refresh clears both the shown list and the channel's stored news
						// before inserting, so the list shows only the new page.
						if (collectionData.getSortid() == 0) {
							collectionData.getNewslist().clear();
							mNewsDao.clearNewsByChannel(mChannelId);
						}

						mNewsDao.insertNews(result.getNewsList());

						// The next request continues from the last row's sortid. If a page ends
						// with sortid 480, the next scroll load sends 480 and its rows are
						// appended.
						collectionData.setSortid(result.getNewsList()
								.get(result.getNewsList().size() - 1).getSortid());
						collectionData.getNewslist().addAll(result.getNewsList());
					}

					// Focus rows are replaced only when the response carries some. An empty focus
					// list keeps the old ones.
					if (result.getPicNewsList().size() > 0) {
						mFocusNewsDao.clearFocusNewsByChannel(mChannelId);
						mFocusNewsDao
								.insertFocusNews(result.getPicNewsList());
						
						collectionData.getFocuslist().clear();
						collectionData
								.getFocuslist()
								.addAll(result
										.getPicNewsList());
					}

					// A remaining count of 0 drops the footer, which also stops scroll loading.
					// Otherwise the footer is re-added if absent, with no data and not selectable.
					if (collectionData.getRemainedCount() == 0) {
						collectionData.getListview().removeFooterView(
								collectionData.getMorefooter());
					} else {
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
				// A failed refresh falls back to the stored rows. A failed page load keeps what is
				// shown.
				if (collectionData.getSortid() == 0) {
					try {
						collectionData.getNewslist().clear();
						collectionData.getFocuslist().clear();
						// 加载本地新闻数据
						collectionData
								.getFocuslist()
								.addAll(mFocusNewsDao
										.getFocusNewsByChannel(mChannelId));
						collectionData.getNewslist().addAll(
								mNewsDao.getNewsListByChannel(mChannelId));
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}

				// The footer is removed after any failure, so more rows can load only after a new
				// refresh.
				collectionData.getListview().removeFooterView(
						collectionData.getMorefooter());

				// When the network check passes, a server-failure message is shown; otherwise a
				// network error is shown.
				if (CommonUtils.checkNetworkState(mMenuActivity)) {
					Toast.makeText(mMenuActivity,
							R.string.prompt_failed_server_tryagain_later,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(mMenuActivity, R.string.err_network,
							Toast.LENGTH_SHORT).show();
				}
			}

			// Redraws the list after success or failure, since both paths may have changed the
			// rows.
			if (collectionData.getAdapter() != null) {
				collectionData.getAdapter().notifyDataSetChanged();
			}

		}

	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver that initView registered on the activity.
		mMenuActivity.unregisterReceiver(myBroadcastReciver);
	}
}
