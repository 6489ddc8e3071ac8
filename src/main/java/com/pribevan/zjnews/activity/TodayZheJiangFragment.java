/*
 * Shows a swipeable set of news channel pages under one fixed parent channel id, where each page
 * is a pull-to-refresh list filled first from the local database and then from the server.
 * onInitView builds pages from stored channels at once, then GetChannelListTask fetches the
 * channel list, stores it and rebuilds the pages through initChannelContents. Each channel's list
 * view, adapter, footer, paging cursor and loading flag live in a NewsDataCollection keyed by
 * channel id, which GetNewsListTask reads and updates. mChannelList, mPageViews and the pager
 * positions are kept in the same order, so a page index is also a channel index. A broadcast
 * receiver registered in initView is given the same shared views and collections, and onDestroy
 * unregisters it.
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

public class TodayZheJiangFragment extends BaseFragment {

    /**
     * The pager whose pages are the per-channel views held in mPageViews.
     */
    private ViewPager mRootView;
    private ChannelBar mChannelBar;
    /**
     * Adapters of all channel pages in page order; the receiver holds this same list object, so
     * initChannelContents clears and refills it in place rather than replacing it.
     */
    private List<BaseAdapter> mAdapters;
    /**
     * Channels currently shown; entry i belongs to pager page i.
     */
    private List<Channel> mChannelList = new ArrayList<Channel>();
    /**
     * Per-channel state keyed by channel id; onResume and the page listener look up every channel
     * in mChannelList here without a null check, so each one needs an entry.
     */
    private HashMap<String, NewsDataCollection> mNewsDataCollectionList = new HashMap<String, NewsDataCollection>();
    /**
     * Backing list of mViewPagerAdapter, changed in place and followed by notifyDataSetChanged.
     */
    private List<View> mPageViews = new ArrayList<View>();
    private ViewPagerAdapter mViewPagerAdapter;
    private NewsDao mNewsDao;
    private ChannelDao mChannelDao;
    private FocusNewsDao mFocusNewsDao;
    private MenuActivity mMenuActivity;
    private  MyBroadcastReciver myBroadcastReciver ;
    private NewsReadRecordDao mNewsReadRecordDao;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must be a MenuActivity, or this cast throws ClassCastException.
        mMenuActivity = (MenuActivity) getActivity();
        mAdapters = new ArrayList<BaseAdapter>();
        // All DAOs share the application's database helper; if one constructor throws, it and the
        // DAOs after it stay null and only the stack trace is printed.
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
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(mMenuActivity);

        // With no channels yet, for example when nothing was stored and the first fetch has not
        // finished, another channel fetch is started.
        if (mChannelList == null || mChannelList.size() == 0) {
            new GetChannelListTask().execute();
        }
        // Each page's adapter is told to redraw so the lists show current data when the fragment
        // comes back.
        for (Channel channel : mChannelList) {
            NewsDataCollection newsDataCollection = mNewsDataCollectionList.get(channel.getChannelid());
            newsDataCollection.getAdapter().notifyDataSetChanged();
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
        // Pages from the database are built before the network fetch, so stored channels show at
        // once and are replaced when the fetch returns.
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

    /**
     * 初始化View
     */
    private void initView() {
        // The receiver gets the live view, adapter list and collection map, so later rebuilds by
        // initChannelContents are visible to it.
        myBroadcastReciver = new MyBroadcastReciver(mRootView, mMenuActivity, mChannelBar, mAdapters, mNewsDataCollectionList);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.PribeVan.action.mode");
        mMenuActivity.registerReceiver(myBroadcastReciver,intentFilter);
        // The background is chosen only once, from Settings.NIGHT_MODE at view creation.
        if (Settings.NIGHT_MODE) {
            mRootView.setBackgroundColor(Color.parseColor("#2a2836"));
        } else {
            mRootView.setBackgroundColor(Color.parseColor("#002a2836"));
        }

        mChannelBar.setChannelColor(Settings.NIGHT_MODE);
        mRootView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // Holds the scroll states of one gesture, from DRAGGING to IDLE.
            List<Integer> stateList = new ArrayList<Integer>();

            @Override
            public void onPageSelected(int position) {
                // The page position indexes mChannelList directly because pages and channels are
                // added in the same order.
                Channel channel = mChannelList.get(position);
                mChannelBar.changeSelectedChannel(channel.getChannelid());
                NewsDataCollection newsDataCollection = mNewsDataCollectionList.get(channel.getChannelid());

                // Asks the list of the newly selected page to load.
                newsDataCollection.getListview().instantLoad();
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int newState) {
                // A new drag starts a fresh record of states.
                if (newState == ViewPager.SCROLL_STATE_DRAGGING) {
                    stateList.clear();
                }
                stateList.add(newState);
                if (newState == ViewPager.SCROLL_STATE_IDLE) {
                    // 拖动结束且未经过惯性滑动，停在第一页时显示菜单动画
                    for (Integer state : stateList) {
                        // Any SETTLING state means the pager moved on by itself after the drag, so
                        // no animation is shown; for example DRAGGING then IDLE on page 0 calls
                        // showAnimation(false), while DRAGGING, SETTLING, IDLE does nothing.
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
        // The adapter wraps mPageViews, which stays empty until initChannelContents fills it.
        mViewPagerAdapter = new ViewPagerAdapter(mPageViews);
        mRootView.setAdapter(mViewPagerAdapter);

    }

    /**
     * Rebuilds every page from the given channels, clearing the four shared collections first so
     * no entries from an earlier build remain; each channel gets a page, cached rows, an adapter
     * chosen by template and its listeners.
     */
    private void initChannelContents(List<Channel> channels) {

        mPageViews.clear();
        mChannelList.clear();
        mNewsDataCollectionList.clear();
        mAdapters.clear();
        for (final Channel channel : channels) {
            final FrameLayout frameLayout = (FrameLayout) LayoutInflater.from(mMenuActivity).inflate(
                    R.layout.news_home_view_layout, null, false);

            final MyRefreshListView listView = (MyRefreshListView) frameLayout.findViewById(R.id.news_list);

            final NewsDataCollection dataCollection = new NewsDataCollection();
            // Cached rows fill the lists before any network result arrives; on SQLException the
            // lists stay empty.
            try {
                dataCollection.getFocuslist().clear();
                dataCollection.getNewslist().clear();
                dataCollection.getFocuslist().addAll(mFocusNewsDao.getFocusNewsByChannel(channel.getChannelid()));
                dataCollection.getNewslist().addAll(mNewsDao.getNewsListByChannel(channel.getChannelid()));
            } catch (SQLException e) {
                e.printStackTrace();
            }

            listView.setRefreshHeaderViewInfo(new RefreshHeaderViewInfo(mMenuActivity));//设置下拉刷新的头布局
            MoreFooter moreFooter = new MoreFooter(mMenuActivity);//加载更多的尾部布局

            BaseAdapter newsAdapter;
            //根据频道模板选择列表适配器
            if (channel.getTemplate() == 1) {
                // Adapters receive the collection's own lists, so later edits to those lists plus
                // notifyDataSetChanged update the page.
                newsAdapter = new NewsListAdapter(channel, mMenuActivity, dataCollection.getFocuslist(), dataCollection.getNewslist(),mNewsReadRecordDao);
                mAdapters.add(newsAdapter);
            } else if (channel.getTemplate() == 2) {
                newsAdapter = new PicNewsListAdapter(channel, mMenuActivity, dataCollection.getNewslist(), mNewsReadRecordDao);
                mAdapters.add(newsAdapter);
            } else if (channel.getTemplate() == 4) {
                // Templates 2 and 4 are given only the news list, so focus items are not shown on
                // those pages.
                newsAdapter = new CommentNewsListAdapter(mMenuActivity, dataCollection.getNewslist(),mNewsReadRecordDao);
                mAdapters.add(newsAdapter);
            } else {
                newsAdapter = new NewsListAdapter(channel, mMenuActivity, dataCollection.getFocuslist(), dataCollection.getNewslist(),mNewsReadRecordDao);
                mAdapters.add(newsAdapter);
            }
            listView.setAdapter(newsAdapter);

            listView.setOnRefreshHeaderListener(new OnRefreshListener() {

                @Override
                public void onRefresh() {
                    // A sortid of 0 marks the request as a refresh: GetNewsListTask then replaces
                    // the rows and completes the header instead of appending.
                    dataCollection.setSortid(0);
                    new GetNewsListTask(channel.getChannelid()).execute();
                }
            });

            listView.setOnScrollListener(new AbsListView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    //滚动停止并且滚动到最后一行
                    // A request still running for the list starts no second one.
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                            && view.getLastVisiblePosition() + 1 == view.getAdapter().getCount() && listView.getFooterViewsCount() >0
                            && !dataCollection.isLoading()) {
                        // The adapter count includes header and footer rows, so with 10 news rows,
                        // a header and the footer the count is 12 and the last visible position
                        // must be 11; a footer is present only while more rows remain, and sortid
                        // still holds the last loaded item's, so this request fetches the next
                        // page.
                        new GetNewsListTask(channel.getChannelid()).execute();
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                }
            });
            // Only templates 1, 2 and 4 open a detail screen on tap.
            if (channel.getTemplate() == 1
                    || channel.getTemplate() == 2
                    || channel.getTemplate() == 4) {
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // getItemAtPosition on the parent accounts for header rows, so position
                        // maps to the right NewsData.
                        NewsData newsData = (NewsData) parent.getItemAtPosition(position);

                        Intent intent = new Intent();
                        // Items with datafrom 2 open SpecialNewsActivity and pass the news id as
                        // specialid.
                        if (newsData.getDatafrom() == 2) {
                            intent = new Intent(mMenuActivity, SpecialNewsActivity.class);
                            intent.putExtra("specialid", newsData.getNewsid());
                            startActivity(intent);
                        } else {
                            // Counts the tap under the channel name before opening the detail.
                            MobclickAgent.onEvent(mMenuActivity, "channelcount", channel
                                    .getChannelname());
                            // Types 1 and 3 open the text detail screen, type 2 the picture
                            // screen.
                            if (newsData.getType() == 1
                                    || newsData.getType() == 3) {
                                intent.setClass(mMenuActivity, NewsDetailActivity.class);
                            } else if (newsData.getType() == 2) {
                                intent.setClass(mMenuActivity, PictureDetailsActivity.class);
                            }
                            intent.putExtra("INTENT_NEWS_ID", newsData.getNewsid());
                            startActivity(intent);
                        }
                    }
                });
            } else {
                listView.setOnItemClickListener(null);
            }

            // The collection keeps the list, adapter and footer so GetNewsListTask can reach them
            // by channel id alone.
            dataCollection.setListview(listView);
            dataCollection.setAdapter(newsAdapter);
            dataCollection.setMorefooter(moreFooter);

            mPageViews.add(frameLayout);
            mChannelList.add(channel);
            mNewsDataCollectionList.put(channel.getChannelid(), dataCollection);
        }
        // Picking a channel in the bar moves the pager without animation; an id not found gives -1
        // and nothing happens.
        mChannelBar.setTitleChannels(mChannelList, false, new ChannelBar.OnChannelSwitchListener() {
            @Override
            public void onChannelSwitched(Channel channel) {
                int position = getChannelPosition(channel.getChannelid());
                if (position != -1) {
                    mRootView.setCurrentItem(position, false);
                }

            }
        });
        // The pager is notified after mPageViews is refilled, then moved to the first page.
        mViewPagerAdapter.notifyDataSetChanged();
        mRootView.setCurrentItem(0, false);
    }

    private void initPagesByLocal() {
        try {
            // Only stored children of the fixed parent id are used; a null or empty result leaves
            // the pages as they are for the network fetch to fill.
            List<Channel> channels = mChannelDao.getChannelsByParent("05000000");
            if (channels != null && channels.size() > 0) {
                initChannelContents(channels);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the child channels of the fixed parent id off the UI thread, then stores them and
     * rebuilds the pages on the UI thread.
     */
    private class GetChannelListTask extends AsyncTask<Void, Void, List<Channel>> {

        @Override
        protected List<Channel> doInBackground(Void... params) {

            JSONAccessor accessor = new JSONAccessor(mMenuActivity, 1);
            GetChannelListParam data = new GetChannelListParam();

            data.setAction("getChildChannels");
            data.setChannelid("05000000");
            GetChannelListResult result = accessor
                    .execute("http://api.news.example:82/app/ChannelServlet", data,
                            GetChannelListResult.class);
            // A failed request yields null, so onPostExecute changes nothing and the pages built
            // from the database stay.
            return result != null ? result.getChannelList() : null;

        }

        @Override
        protected void onPostExecute(List<Channel> result) {
            super.onPostExecute(result);
            if (result != null && result.size() > 0) {
                for (int i = 0; i < result.size(); i++) {
                    // Each channel is tagged with the parent id so it matches the stored-channel
                    // query used by initPagesByLocal.
                    result.get(i).setParentid("05000000");
                }
                // Only with more than one channel is the bar shown, the parent's own entry dropped
                // and the stored set replaced; a single channel is shown but not stored.
                if (result.size() > 1) {
                    mChannelBar.setVisibility(View.VISIBLE);
                    Channel parentChannel = null;
                    for (Channel channel : result) {
                        if ("05000000".equals(channel.getChannelid())) {
                            parentChannel = channel;
                            break;
                        }
                    }
                    // If no entry has the parent id, parentChannel is null and the list is
                    // unchanged.
                    result.remove(parentChannel);
                    try {
                        // Deleting before inserting replaces the stored channel set instead of
                        // adding duplicates.
                        mChannelDao.deleteChannelByParent("05000000");
                        mChannelDao.insertChannels(result);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
                initChannelContents(result);

                // The rebuild leaves the first page selected, so its list is loaded right away.
                if (mChannelList.size() > 0) {
                    NewsDataCollection newsDataCollection = mNewsDataCollectionList.get(mChannelList.get(0)
                            .getChannelid());
                    newsDataCollection.getListview().instantLoad();
                }
            }

        }
    }

    /**
     * Loads one page of news for a channel; a collection sortid of 0 requests the newest rows, any
     * other value the rows after that sortid.
     */
    private class GetNewsListTask extends AsyncTask<Void, Void, GetNewsListResult> {

        private String mChannelId;
        private NewsDataCollection collectionData;

        public GetNewsListTask(String channelid) {
            mChannelId = channelid;
            // The collection is looked up once here, so the channel must already be in the map.
            collectionData = mNewsDataCollectionList.get(mChannelId);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set on the UI thread before the request; the scroll listener reads it to avoid
            // starting a second request.
            collectionData.setLoading(true);
            // The footer shows its loading state only for paging requests.
            if (collectionData.getSortid() != 0) {
                collectionData.getMorefooter().loading();
            }
        }

        @Override
        protected GetNewsListResult doInBackground(Void... params) {
            JSONAccessor accessor = new JSONAccessor(mMenuActivity, 1);
            GetNewsListParam data = new GetNewsListParam();
            data.setChannelid(mChannelId);
            data.setSortid(collectionData.getSortid());
            GetNewsListResult result = accessor.execute("http://api.news.example:82/app/NewsServlet", data,
                    GetNewsListResult.class);
            return result;
        }

        @Override
        protected void onPostExecute(GetNewsListResult result) {
            super.onPostExecute(result);
            // Cleared whether the request succeeded or failed, so paging can resume.
            collectionData.setLoading(false);
            // Checked before sortid is updated below, so only refresh requests complete the pull
            // header.
            if (collectionData.getSortid() == 0) {
                collectionData.getListview().onRefreshHeaderComplete();
            }
            if (result != null) {
                // The remaining count decides below whether the footer stays.
                collectionData.setRemainedCount(result.getRemaindCount());
                try {
                        if (result.getNewsList().size() > 0){
                        // A refresh clears both the in-memory rows and the stored rows of the
                        // channel before the new ones go in; paging only appends.
                        if (collectionData.getSortid() == 0) {
                            collectionData.getNewslist().clear();
                            mNewsDao.clearNewsByChannel(mChannelId);
                        }
                        mNewsDao.insertNews(result.getNewsList());
                        // The cursor becomes the sortid of the last returned item; for items with
                        // sortids 50 down to 41 the next request sends 41.
                        collectionData.setSortid(result.getNewsList().get(result.getNewsList().size() - 1).getSortid());
                        collectionData.getNewslist().addAll(result.getNewsList());
                    }

                    // Focus items are replaced as a whole whenever the response has any.
                    if (result.getPicNewsList().size() > 0) {
                        mFocusNewsDao.clearFocusNewsByChannel(mChannelId);
                        mFocusNewsDao.insertFocusNews(result.getPicNewsList());
                        collectionData.getFocuslist().clear();
                        collectionData.getFocuslist().addAll(result.getPicNewsList());
                    }

                    // With nothing remaining the footer is removed, which also stops the scroll
                    // listener from paging; otherwise it is added back if missing and reset from
                    // its loading state.
                    if (collectionData.getRemainedCount() == 0) {
                        collectionData.getListview().removeFooterView(collectionData.getMorefooter());

                    } else {
                        if (collectionData.getListview().getFooterViewsCount() == 0) {
                            collectionData.getListview().addFooterView(collectionData.getMorefooter(), null, false);
                        }
                        collectionData.getMorefooter().reset();
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }

            } else {
                // A failed refresh reloads the lists from the database so the page shows cached
                // rows; a failed page request keeps the current rows.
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
                // The footer is removed after any failure, so paging stops until a later
                // successful request adds it back.
                collectionData.getListview().removeFooterView(collectionData.getMorefooter());
                // With a connection the failure is reported as a server error, otherwise as a
                // network error.
                if (CommonUtils.checkNetworkState(mMenuActivity)) {
                    Toast.makeText(mMenuActivity, R.string.prompt_failed_server_tryagain_later, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mMenuActivity, R.string.err_network, Toast.LENGTH_SHORT).show();
                }
            }
            // Redraws the page after either outcome.
            if (collectionData.getAdapter() != null) {
                collectionData.getAdapter().notifyDataSetChanged();
            }
        }
    }

    /**
     * 根据ID获取该频道在频道列表中的位置
     *
     * @param id ChannelID
     * @return 该频道在频道列表中的位置,若不存在则返回-1
     */
    private int getChannelPosition(String id) {
        // Scans channels in page order and returns the first matching index.
        for (int i = 0; i < mChannelList.size(); i++) {
            if (id == mChannelList.get(i).getChannelid()) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver that initView registered on the host activity.
        mMenuActivity.unregisterReceiver(myBroadcastReciver);
    }
}
