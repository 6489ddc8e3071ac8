/*
 * Shows a paged news screen: a ViewPager with one refreshable list page for each child channel of
 * a fixed parent id, and a ChannelBar kept in step with the pager. Pages are first built from
 * channels cached in the local database. A background task then fetches the channel list from the
 * server, rewrites the cache and rebuilds the pages. Each channel's lists, list view, adapter,
 * footer, paging cursor and loading flag live in a NewsDataCollection keyed by channel id. The
 * refresh and paging tasks look up that collection, fetch news or votes, merge them into its lists
 * and the database, and notify its adapter. A broadcast receiver for the mode action is registered
 * when the view is built, receives the shared pager, bar, adapters and collections, and is
 * unregistered in onDestroy.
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
import com.pribevan.zjnews.adapter.VoteListAdapter;
import com.pribevan.zjnews.common.MyBroadcastReciver;
import com.pribevan.zjnews.common.Settings;
import com.pribevan.zjnews.data.Channel;
import com.pribevan.zjnews.data.NewsData;
import com.pribevan.zjnews.data.NewsDataCollection;
import com.pribevan.zjnews.data.VoteData;
import com.pribevan.zjnews.db.dao.ChannelDao;
import com.pribevan.zjnews.db.dao.FocusNewsDao;
import com.pribevan.zjnews.db.dao.NewsDao;
import com.pribevan.zjnews.db.dao.NewsReadRecordDao;
import com.pribevan.zjnews.db.dao.VoteDao;
import com.pribevan.zjnews.net.data.GetChannelListParam;
import com.pribevan.zjnews.net.data.GetChannelListResult;
import com.pribevan.zjnews.net.data.GetNewsListParam;
import com.pribevan.zjnews.net.data.GetNewsListResult;
import com.pribevan.zjnews.net.data.GetVotesParam;
import com.pribevan.zjnews.net.data.GetVotesResult;
import com.pribevan.zjnews.util.CommonUtils;
import com.pribevan.zjnews.view.ChannelBar;
import com.pribevan.zjnews.view.MoreFooter;
import com.pribevan.zjnews.view.MyRefreshListView;
import com.pribevan.zjnews.view.RefreshHeaderViewInfo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TopicFragment extends BaseFragment{
	private MenuActivity mMenuActivity;
	private ViewPager mRootView;
	/**
	 * Channels in page order, so index i here matches page i in mPageViews and in the pager;
	 * initChannelContents rebuilds both lists together.
	 */
	private List<Channel> mChannelList = new ArrayList<Channel>();
	private ChannelBar mChannelBar;
	
	/**
	 * Per-channel state keyed by channel id. Tasks and listeners fetch their collection here, so
	 * an id missing from this map yields null.
	 */
	private HashMap<String, NewsDataCollection> mNewsDataCollectionList = new HashMap<String, NewsDataCollection>();

	private NewsDao mNewsDao;
	private FocusNewsDao mFocusNewsDao;
	private ChannelDao mChannelDao;
	private VoteDao mVoteDao;
	private NewsReadRecordDao mNewsReadRecordDao;
	/**
	 * Adapters of non-vote channels only, in page order; the same list is handed to the broadcast
	 * receiver.
	 */
	private List<BaseAdapter> mAdapters;
	private ViewPagerAdapter mViewPagerAdapter;
	/**
	 * Backing list of the ViewPagerAdapter; it is cleared and refilled in place and the adapter is
	 * then notified.
	 */
	private List<View> mPageViews = new ArrayList<View>();
	private MyBroadcastReciver myBroadcastReciver;


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mMenuActivity = (MenuActivity) getActivity();
		mAdapters = new ArrayList<BaseAdapter>();
		try {
			mFocusNewsDao = new FocusNewsDao(BaseActivity.mApplication.mHelper);
			mNewsDao = new NewsDao(BaseActivity.mApplication.mHelper);
			mChannelDao = new ChannelDao(BaseActivity.mApplication.mHelper);
			mVoteDao = new VoteDao(BaseActivity.mApplication.mHelper);
			mNewsReadRecordDao = new NewsReadRecordDao(BaseActivity.mApplication.mHelper);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(mMenuActivity);
		
		if (mChannelList == null || mChannelList.size() == 0) {
			new GetChannelListTask().execute();
		}
		for (Channel channel:mChannelList){
			mNewsDataCollectionList.get(channel.getChannelid()).getAdapter().notifyDataSetChanged();
		}
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(mMenuActivity);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onInitView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.news_home_layout, container, false);
		findViews(view);
		initView();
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
	}

	private void initView() {
		myBroadcastReciver  = new MyBroadcastReciver(mRootView,mMenuActivity,mChannelBar,mAdapters,mNewsDataCollectionList);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.PribeVan.action.mode");
		mMenuActivity.registerReceiver(myBroadcastReciver, filter);
		// Night mode sets an opaque dark background; otherwise the same color is used with zero
		// alpha, which is fully transparent.
		if(Settings.NIGHT_MODE){
			mRootView.setBackgroundColor(Color.parseColor("#2a2836"));
		}else{
			mRootView.setBackgroundColor(Color.parseColor("#002a2836"));
		}
		
		mChannelBar.setChannelColor(Settings.NIGHT_MODE);
		mRootView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// Scroll states recorded since the last drag began, kept across callbacks of this one
			// listener.
			List<Integer> stateList = new ArrayList<Integer>();
			
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			// Moves the channel bar to the selected page's channel and calls instantLoad on that
			// page's list.
			public void onPageSelected(int index) {
				Channel channel = mChannelList.get(index);
				mChannelBar.changeSelectedChannel(channel.getChannelid());
				NewsDataCollection collectionData = mNewsDataCollectionList.get(channel.getChannelid());
				collectionData.getListview().instantLoad();
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				// Dragging starts a new gesture, so the recorded states cover exactly
				// one drag.
				if(state == ViewPager.SCROLL_STATE_DRAGGING){
					stateList.clear();
				}
				stateList.add(state);
				if(state==ViewPager.SCROLL_STATE_IDLE){
					// a settling phase means the pager moved; only an unmoved drag on the first page shows the menu
					for(Integer st:stateList){
						if(st==ViewPager.SCROLL_STATE_SETTLING){
							return;
						}
					}
					if(mRootView.getCurrentItem() == 0){
						mMenuActivity.showAnimation(false);
					}
				}
			}
		});
		// The adapter wraps mPageViews itself, so later changes to that list reach the pager once
		// notifyDataSetChanged is called.
		mViewPagerAdapter = new ViewPagerAdapter(mPageViews);
		mRootView.setAdapter(mViewPagerAdapter);
	}
	
	/**
	 * Rebuilds every page from scratch. It clears the four parallel structures, then for each
	 * channel inflates a page, fills its lists from the database, picks an adapter and wires the
	 * refresh, paging and click handlers. Example: channels [A, B] give pages 0 and 1,
	 * mChannelList [A, B] and map entries for A and B.
	 */
	private void initChannelContents(List<Channel> list) {
		mPageViews.clear();
		mChannelList.clear();
		mNewsDataCollectionList.clear();
		mAdapters.clear();
		
		for (final Channel channel : list) {
			FrameLayout contentLayout = (FrameLayout) LayoutInflater.from(mMenuActivity).inflate(R.layout.news_home_view_layout, null, false);
			final MyRefreshListView listView = (MyRefreshListView) contentLayout.findViewById(R.id.news_list);

			final NewsDataCollection collectionData = new NewsDataCollection();
			BaseAdapter listAdapter;
			// The channel with this literal id is shown as a vote list. It is loaded from the vote
			// table and refreshed by GetVoteListTask, has no paging footer or scroll listener, and
			// its adapter is not added to mAdapters.
			if ("03030000".equals(channel.getChannelid())) {
				try {
					collectionData.getVotelist().clear();
					collectionData.getVotelist().addAll(mVoteDao.getVoteList());
				} catch (SQLException e) {
					e.printStackTrace();
				}
				listView.setRefreshHeaderViewInfo(new RefreshHeaderViewInfo(mMenuActivity));
				listAdapter = new VoteListAdapter(mMenuActivity, collectionData.getVotelist(), mNewsReadRecordDao);
				listView.setAdapter(listAdapter);
				listView.setOnRefreshHeaderListener(new OnRefreshListener() {
					@Override
					public void onRefresh() {
						new GetVoteListTask(channel.getChannelid()).execute();
					}
				});
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
						/*投票调查分类点击次数*/
						MobclickAgent.onEvent(mMenuActivity, "channelcount", channel.getChannelname());
						VoteData voteData = (VoteData) parent.getItemAtPosition(position);
						Intent intent = new Intent(mMenuActivity,VoteDetailActivity.class);
						intent.putExtra("INTENT_VOTE_ID", voteData.getVoteid());
						startActivity(intent);
					}
				});
				collectionData.setListview(listView);
				collectionData.setAdapter(listAdapter);
			} else {
				try {
					// Focus and news lists start from this channel's cached rows. A SQLException
					// is only logged and leaves them empty or partly filled.
					collectionData.getFocuslist().clear();
					collectionData.getNewslist().clear();
					collectionData.getFocuslist().addAll(mFocusNewsDao.getFocusNewsByChannel(channel.getChannelid()));
					collectionData.getNewslist().addAll(mNewsDao.getNewsListByChannel(channel.getChannelid()));
					
				} catch (SQLException e) {
					e.printStackTrace();
				}
				
				listView.setRefreshHeaderViewInfo(new RefreshHeaderViewInfo(mMenuActivity));
				// The footer is created here, but GetNewsListTask attaches it only when the server
				// reports remaining items.
				final MoreFooter moreFooter = new MoreFooter(mMenuActivity);
				// Template 1 and any unlisted template use NewsListAdapter over both the focus and
				// news lists; templates 2 and 4 use adapters over the news list only.
				if(channel.getTemplate()==1){
					listAdapter = new NewsListAdapter(channel,mMenuActivity, collectionData.getFocuslist(), collectionData.getNewslist(), mNewsReadRecordDao);
					mAdapters.add(listAdapter);
				}else if(channel.getTemplate()==2){
					listAdapter = new PicNewsListAdapter(channel,mMenuActivity, collectionData.getNewslist(), mNewsReadRecordDao);
					mAdapters.add(listAdapter);
				}else if(channel.getTemplate()==4){
					listAdapter = new CommentNewsListAdapter(mMenuActivity,collectionData.getNewslist(),mNewsReadRecordDao);
					mAdapters.add(listAdapter);
				}else{
					listAdapter = new NewsListAdapter(channel,mMenuActivity, collectionData.getFocuslist(), collectionData.getNewslist(), mNewsReadRecordDao);
					mAdapters.add(listAdapter);
				}
				
				listView.setAdapter(listAdapter);
				listView.setOnRefreshHeaderListener(new OnRefreshListener() {
					@Override
					public void onRefresh() {
						// Resetting the cursor to 0 makes the task load the first page and replace
						// the list rather than append to it.
						collectionData.setSortid(0);
						new GetNewsListTask(channel.getChannelid()).execute();
					}
				});
				listView.setOnScrollListener(new AbsListView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView view,int scrollState) {
						if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
							// On a ListView with footers, the adapter count includes the header
							// and footer views. A last visible position plus one equal to that
							// count means the bottom is reached, and the footer check makes sure
							// more data remains. A request still running for the list starts no
							// second one.
							if (view.getLastVisiblePosition() + 1 == view.getAdapter().getCount()&& listView.getFooterViewsCount() > 0 && !collectionData.isLoading()) {
								new GetNewsListTask(channel.getChannelid()).execute();
							}
						}
					}
					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {
						
					}
				});
				// Only templates 1, 2 and 4 open items on click; any other template has its click
				// handler cleared.
				if(channel.getTemplate()==1 || channel.getTemplate()==2 || channel.getTemplate()==4){
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							NewsData newsData = (NewsData)parent.getItemAtPosition(position);
							Intent intent = new Intent();
							// Items with data source 2 open the special page by news id. Other
							// items open by type: 1 and 3 go to the news detail, 2 goes to the
							// picture detail.
							if(newsData.getDatafrom()==2){
								intent = new Intent(mMenuActivity,SpecialNewsActivity.class);	//专题
								intent.putExtra("specialid", newsData.getNewsid());
								startActivity(intent);
							}else{
								if(newsData.getType()==3||newsData.getType()==1){
									intent.setClass(mMenuActivity, NewsDetailActivity.class);
								}else if(newsData.getType()==2){
									intent.setClass(mMenuActivity, PictureDetailsActivity.class);
								}
								intent.putExtra("INTENT_NEWS_ID", newsData.getNewsid());
								startActivity(intent);
							}
						}
					});
				}else{
					listView.setOnItemClickListener(null);
				}
				collectionData.setListview(listView);
				collectionData.setAdapter(listAdapter);
				collectionData.setMorefooter(moreFooter);
			}
			mPageViews.add(contentLayout);
			mChannelList.add(channel);
			mNewsDataCollectionList.put(channel.getChannelid(), collectionData);
		}

		// A tap on a bar channel is mapped back to its page index; -1 (not found) leaves the
		// current page unchanged.
		mChannelBar.setTitleChannels(mChannelList, false, new ChannelBar.OnChannelSwitchListener() {
			@Override
			public void onChannelSwitched(Channel channel) {
				int currentIndex = getChannelPosition(channel.getChannelid());
				if (currentIndex != -1) {
					mRootView.setCurrentItem(currentIndex, false);
				}
			}
		});
		// Notify only after all lists are rebuilt, then jump to the first page without animation.
		mViewPagerAdapter.notifyDataSetChanged();
		mRootView.setCurrentItem(0, false);
	}

	/**
	 * Builds pages from cached child channels of the parent id, so the screen has content before
	 * the network answers. An empty cache or a SQLException leaves the pager as it is.
	 */
	private void initPagesByLocal() {
		try {
			List<Channel> result = mChannelDao.getChannelsByParent("03000000");
			if (result != null && result.size() > 0) {
				initChannelContents(result);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the index of the channel with this id in mChannelList, or -1 when none matches.
	 */
	private int getChannelPosition(String channelid) {
		int position = -1;
		for (int i = 0; i < mChannelList.size(); i++) {
			if (channelid == mChannelList.get(i).getChannelid()) {
				position = i;
				return position;
			}
		}
		return position;
	}
	
	private class GetChannelListTask extends AsyncTask<Void, Void, List<Channel>> {
		@Override
		protected List<Channel> doInBackground(Void... params) {
			JSONAccessor accessor = new JSONAccessor(mMenuActivity, 1);
			GetChannelListParam param = new GetChannelListParam();
			param.setAction("getChildChannels");
			param.setChannelid("03000000");
			GetChannelListResult result = accessor.execute("http://news.appapi.example:82/portal/ChannelServlet", param, GetChannelListResult.class);
			return result != null ? result.getChannelList() : null;
		}

		@Override
		protected void onPostExecute(List<Channel> list) {
			super.onPostExecute(list);
			if (list != null && list.size() > 0) {
				for(int i=0;i<list.size();i++){
					list.get(i).setParentid("03000000");
				}
				if(list.size()>1){
					mChannelBar.setVisibility(View.VISIBLE);
					Channel deleteChannel=null;
					for(Channel temp:list){
						if("03000000".equals(temp.getChannelid())){
							deleteChannel = temp;
							break;
						}
					}
					// When no channel has the parent id, deleteChannel is null and nothing is
					// removed.
					list.remove(deleteChannel);
					try {
						mChannelDao.deleteChannelByParent("03000000");
						mChannelDao.insertChannels(list);
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
				initChannelContents(list);
				// After a rebuild only the first page loads at once; the other pages load when
				// selected.
				if (mChannelList.size() > 0) {
					NewsDataCollection collectionData = mNewsDataCollectionList.get(mChannelList.get(0).getChannelid());
					collectionData.getListview().instantLoad();
				}
			}
		}
	}
	
	/**
	 * @title: GetNewsListTask @description: get news and focus news of channel
	 */
	private class GetNewsListTask extends AsyncTask<Void, Void, GetNewsListResult> {
		/**
		 * Looked up once, at construction, so the task keeps this collection even if the pages are
		 * rebuilt before it finishes.
		 */
		private NewsDataCollection collectionData;
		private String mChannelId;

		public GetNewsListTask(String channelid) {
			mChannelId = channelid;
			collectionData = mNewsDataCollectionList.get(mChannelId);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			collectionData.setLoading(true);
			if (collectionData.getSortid() != 0) {
				collectionData.getMorefooter().loading();
			}
		}

		@Override
		protected GetNewsListResult doInBackground(Void... params) {
			JSONAccessor accessor = new JSONAccessor(mMenuActivity, 1);
			GetNewsListParam param = new GetNewsListParam();
			param.setChannelid(mChannelId);
			// Sends the paging cursor: 0 after a pull refresh, otherwise the sort id of the last
			// item received.
			param.setSortid(collectionData.getSortid());
			GetNewsListResult result = accessor.execute("http://news.appapi.example:82/portal/NewsServlet", param, GetNewsListResult.class);
			return result;
		}

		@Override
		protected void onPostExecute(GetNewsListResult result) {
			super.onPostExecute(result);
			collectionData.setLoading(false);
			if (collectionData.getSortid() == 0) {
				collectionData.getListview().onRefreshHeaderComplete();
			}
			
			if (result != null ) {
				collectionData.setRemainedCount(result.getRemaindCount());
				
				try {
					if (result.getNewsList().size() > 0) {
						if (collectionData.getSortid() == 0) {
							collectionData.getNewslist().clear();
							mNewsDao.clearNewsByChannel(mChannelId);
						}
						mNewsDao.insertNews(result.getNewsList());
						collectionData.setSortid(result.getNewsList().get(result.getNewsList().size() - 1).getSortid());
						collectionData.getNewslist().addAll(result.getNewsList());
					}	
					// A nonempty focus list replaces the cached and the shown focus items,
					// whichever page was requested.
					if(result.getPicNewsList().size() >0){
						mFocusNewsDao.clearFocusNewsByChannel(mChannelId);
						mFocusNewsDao.insertFocusNews(result.getPicNewsList());
						collectionData.getFocuslist().clear();
						collectionData.getFocuslist().addAll(result.getPicNewsList());
					}
					// With zero remaining the footer is removed, which also turns off the scroll
					// listener's bottom-load check. Otherwise the footer is added if absent and
					// reset from its loading state.
					if (collectionData.getRemainedCount() == 0) {
						collectionData.getListview().removeFooterView(collectionData.getMorefooter());
					} else {
						if (collectionData.getListview().getFooterViewsCount() == 0) {
							collectionData.getListview().addFooterView(collectionData.getMorefooter(), null, false);
						}
						collectionData.getMorefooter().reset();
					}
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
			} else {
				// When a first-page load fails, the lists fall back to the cached rows. The footer
				// is then removed, and the toast tells a server failure apart from a missing
				// network.
				if (collectionData.getSortid() == 0) {
					try {
						collectionData.getNewslist().clear();
						collectionData.getFocuslist().clear();
						collectionData.getFocuslist().addAll(mFocusNewsDao.getFocusNewsByChannel(mChannelId));
						collectionData.getNewslist().addAll(mNewsDao.getNewsListByChannel(mChannelId));
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
				collectionData.getListview().removeFooterView(collectionData.getMorefooter());
				if (collectionData.getListview().getFooterViewsCount() > 0) {
					collectionData.getListview().removeFooterView(collectionData.getMorefooter());
				}
				if (CommonUtils.checkNetworkState(mMenuActivity)) {
					Toast.makeText(mMenuActivity, R.string.prompt_failed_server_tryagain_later, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(mMenuActivity, R.string.err_network, Toast.LENGTH_SHORT).show();
				}
			}
			// Notifies in both outcomes, so the list shows whatever the collection now holds.
			if (collectionData.getAdapter() != null) {
				collectionData.getAdapter().notifyDataSetChanged();
			}
		}
	}
	
	/**
	  * @title: GetVoteListTask
	  * @description: get vote list
	 */
	private class GetVoteListTask extends AsyncTask<Void, Void, GetVotesResult> {
		private NewsDataCollection collectionData;
		private String mChannelId;

		public GetVoteListTask(String channelid) {
			mChannelId = channelid;
			collectionData = mNewsDataCollectionList.get(mChannelId);
		}

		@Override
		protected GetVotesResult doInBackground(Void... params) {
			JSONAccessor accessor = new JSONAccessor(mMenuActivity, 1);
			GetVotesParam param = new GetVotesParam();
			param.setAction("GetVoteList");
			param.setChannelid(mChannelId);
			GetVotesResult result = accessor.execute("http://news.appapi.example:82/portal/NewsServlet", param, GetVotesResult.class);
			return result;
		}

		@Override
		protected void onPostExecute(GetVotesResult result) {
			super.onPostExecute(result);
			
			collectionData.getListview().onRefreshHeaderComplete();
				
			if (result != null && result.getCode()==1) {
				try {
					if (result.getVotesList().size() > 0) {
						collectionData.getVotelist().clear();	//从头开始下滑刷新一遍，就把之前的清空
						mVoteDao.clearVotes();
						mVoteDao.insertVotes(result.getVotesList());
						collectionData.getVotelist().addAll(result.getVotesList());
					}	
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
			} else {
				try {
					collectionData.getVotelist().clear();
					collectionData.getVotelist().addAll(mVoteDao.getVoteList());
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			if (collectionData.getAdapter() != null) {
				collectionData.getAdapter().notifyDataSetChanged();
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		mMenuActivity.unregisterReceiver(myBroadcastReciver);
		
	}

}
