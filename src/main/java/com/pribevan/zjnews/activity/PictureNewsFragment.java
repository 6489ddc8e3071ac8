/*
 * Shows a tabbed news screen: a ViewPager holds one pull-to-refresh list per child channel of
 * parent id "02000000", and a ChannelBar of channel titles is kept in step with the pager. Pages
 * are first built from channels cached in the database, then GetChannelListTask fetches the
 * channel list from the server, stores it and rebuilds the pages through initChannelContents. Each
 * channel's news rows, focus rows, adapter, list view, footer and paging cursor live in a
 * NewsDataCollection keyed by channel id. GetNewsListTask fills that collection one page at a time
 * and mirrors the rows into the database. A broadcast receiver registered during view setup is
 * handed the same shared collections and is unregistered in onDestroy.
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

public class PictureNewsFragment extends BaseFragment {
    /**
     * Host activity, used as the Context for inflating, network access, toasts and analytics; the
     * cast in onAttach throws ClassCastException if the fragment sits in any other activity type.
     */
    private MenuActivity mMenuActivity;
    private ViewPager mRootView;
    private ChannelBar mChannelBar;

    private List<Channel> mChannelList = new ArrayList<Channel>();// 存放栏目列表信息的集合
    /**
     * Maps each channel id in mChannelList to its page state; initChannelContents fills both
     * together, and the page-change listener, onResume and both tasks look channels up here by id.
     */
    private HashMap<String, NewsDataCollection> mNewsDataCollectionList = new HashMap<String, NewsDataCollection>();
    /**
     * Page views in the same order as mChannelList, so pager position i always shows channel i.
     */
    private List<View> mPageViews = new ArrayList<View>();
    private ViewPagerAdapter mViewPagerAdapter;
    private FocusNewsDao mFocusNewsDao;
    private NewsDao mNewsDao;
    private ChannelDao mChannelDao;
    private NewsReadRecordDao mNewsReadRecordDao;

    private MyBroadcastReciver myBroadcastReciver;// 广播接收器
    /**
     * One adapter per channel in channel order; the same list object is handed to the broadcast
     * receiver, so it is cleared and refilled in place rather than replaced.
     */
    private List<BaseAdapter> mAdapters;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mMenuActivity = (MenuActivity) getActivity();
        mAdapters = new ArrayList<BaseAdapter>();
        // All DAOs share the application's database helper; if one constructor throws
        // SQLException, that DAO and every one created after it stay null.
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
    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    @Override
    public void onResume() {
        /**
         * 初始化新闻列表
         */
        super.onResume();
        MobclickAgent.onResume(mMenuActivity);
        // Fetches channels again when none are loaded yet, for example after the first request
        // returned nothing.
        if (mChannelList == null || mChannelList.size() == 0) {
            new GetChannelListTask().execute();
        }
        // Redraws every channel's list when the fragment comes back to the foreground.
        for (Channel c : mChannelList) {
            mNewsDataCollectionList.get(c.getChannelid()).getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(mMenuActivity);
    }

    @Override
    public View onInitView(LayoutInflater inflater, ViewGroup container) {
        // Order matters: findViews sets the pager and channel bar that initView uses, cached pages
        // are shown at once, and the network task later replaces them.
        View v = inflater.inflate(R.layout.news_home_layout, container, false);
        findViews(v);
        initView();
        initPagesByLocal();
        new GetChannelListTask().execute();
        return v;
    }

    private void findViews(View v) {
        mRootView = (ViewPager) v.findViewById(R.id.news_home_content);
        mChannelBar = (ChannelBar) v.findViewById(R.id.channel_bar);
    }

    private void initView() {

        // The receiver gets references to the live pager, bar, adapters and collections, so it
        // sees whatever initChannelContents puts in them later.
        myBroadcastReciver = new MyBroadcastReciver(mRootView, mMenuActivity, mChannelBar, mAdapters, mNewsDataCollectionList);
        // 注册广播接收器ACTION_MODE
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.PribeVan.action.mode");
        mMenuActivity.registerReceiver(myBroadcastReciver, filter);

        // 设置背景色
        if (Settings.NIGHT_MODE) {
            // Night mode paints an opaque dark background; the day colour has alpha 00 in
            // Android's #AARRGGBB format, so it is fully transparent.
            mRootView.setBackgroundColor(Color.parseColor("#2a2836"));
        } else {
            mRootView.setBackgroundColor(Color.parseColor("#002a2836"));
        }

        mChannelBar.setChannelColor(Settings.NIGHT_MODE);
        mRootView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Scroll states seen during one gesture; the list is emptied whenever a new drag
            // starts.
            List<Integer> stateList = new ArrayList<Integer>();

            @Override
            public void onPageSelected(int position) { // 切换ViewPager时，变换标题状态
                // Pager position indexes mChannelList directly because pages were added in channel
                // order.
                Channel selectedChannel = mChannelList.get(position);
                mChannelBar.changeSelectedChannel(selectedChannel.getChannelid());
                NewsDataCollection data = mNewsDataCollectionList.get(selectedChannel.getChannelid());
                // Calls instantLoad on the list of the channel just shown.
                data.getListview().instantLoad();
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {// 监听是否手指拖动ViewPager,清除容器中的数据（ArrayList）
                    stateList.clear();
                }
                // Worked example: a swipe that changes page reports DRAGGING, SETTLING, IDLE,
                // while a swipe against the edge reports only DRAGGING, IDLE.
                stateList.add(state);
                // A settling state means the gesture actually moved the pager.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    // 手机底部滑出菜单权限控制
                    boolean pagerMoved = false;
                    for (Integer i : stateList) {
                        if (i == ViewPager.SCROLL_STATE_SETTLING) {
                            pagerMoved = true;
                            break;
                        }
                    }
                    // On the first page, a drag that did not move the pager (DRAGGING then IDLE,
                    // with no SETTLING) calls showAnimation(false) on the menu activity.
                    if (mRootView.getCurrentItem() == 0) {
                        if (!pagerMoved) {
                            mMenuActivity.showAnimation(false);
                        }
                    }
                }

            }
        });

        // The adapter keeps the mPageViews list itself, so refilling that list plus
        // notifyDataSetChanged is enough to change the pages.
        mViewPagerAdapter = new ViewPagerAdapter(mPageViews);
        mRootView.setAdapter(mViewPagerAdapter);
    }

    private void initChannelContents(List<Channel> channels) {
        // 初始化ViewPager内容
        mPageViews.clear();
        // All four collections are cleared together so positions and id lookups stay aligned when
        // pages are rebuilt.
        mChannelList.clear();
        mNewsDataCollectionList.clear();
        mAdapters.clear();
        for (final Channel c : channels) {
            // Inflated without a parent; the ViewPagerAdapter attaches the page later.
            FrameLayout pageView = (FrameLayout) LayoutInflater.from(mMenuActivity).inflate(R.layout.news_home_view_layout, null, false);
            final MyRefreshListView listView = (MyRefreshListView) pageView.findViewById(R.id.news_list);
            final NewsDataCollection dataCollection = new NewsDataCollection();
            // Cached rows for the channel are loaded first so the page shows content before any
            // network reply.
            try {
                dataCollection.getFocuslist().clear();
                dataCollection.getNewslist().clear();
                dataCollection.getFocuslist().addAll(mFocusNewsDao.getFocusNewsByChannel(c.getChannelid()));
                dataCollection.getNewslist().addAll(mNewsDao.getNewsListByChannel(c.getChannelid()));
            } catch (SQLException e) {
                e.printStackTrace();
            }
            // 设置下拉刷新头部数据
            listView.setRefreshHeaderViewInfo(new RefreshHeaderViewInfo(mMenuActivity));
            // 初始化底部加载更多页面
            final MoreFooter moreFooter = new MoreFooter(mMenuActivity);
            final BaseAdapter adapter;
            // Template picks the adapter: 1 and any unknown value use NewsListAdapter with focus
            // and news rows, 2 uses PicNewsListAdapter and 4 uses CommentNewsListAdapter, both
            // given only the news rows.
            if (c.getTemplate() == 1) {
                adapter = new NewsListAdapter(c, mMenuActivity, dataCollection.getFocuslist(), dataCollection.getNewslist(), mNewsReadRecordDao);
                mAdapters.add(adapter);
            } else if (c.getTemplate() == 2) {
                adapter = new PicNewsListAdapter(c, mMenuActivity, dataCollection.getNewslist(), mNewsReadRecordDao);
                mAdapters.add(adapter);
            } else if (c.getTemplate() == 4) {
                adapter = new CommentNewsListAdapter(mMenuActivity, dataCollection.getNewslist(), mNewsReadRecordDao);
                mAdapters.add(adapter);
            } else {
                adapter = new NewsListAdapter(c, mMenuActivity, dataCollection.getFocuslist(), dataCollection.getNewslist(), mNewsReadRecordDao);
                mAdapters.add(adapter);
            }
            // Adapters are built on the collection's own lists, so rows that GetNewsListTask adds
            // later appear after notifyDataSetChanged.
            listView.setAdapter(adapter);
            listView.setOnRefreshHeaderListener(new OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // A sort id of 0 makes GetNewsListTask request the first page and replace the
                    // list rather than append.
                    dataCollection.setSortid(0);
                    new GetNewsListTask(c.getChannelid()).execute();
                }
            });
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // Loads the next page only when scrolling stops with the last row visible and
                    // the footer is attached, and no request for the list is still running.
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() + 1 == view.getAdapter().getCount()
                            && listView.getFooterViewsCount() > 0 && !dataCollection.isLoading()) {
                        // For a ListView with a footer, getAdapter returns a wrapper whose count
                        // includes header and footer views, so the test matches when the footer
                        // row itself is the last visible one.
                        new GetNewsListTask(c.getChannelid()).execute();
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                }
            });
            // Item clicks are wired only for templates 1, 2 and 4; other templates get no click
            // listener.
            if (c.getTemplate() == 1 || c.getTemplate() == 2 || c.getTemplate() == 4) {
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Rows are read back through the parent so header offsets in the list are
                        // taken into account.
                        NewsData newsData = (NewsData) parent.getItemAtPosition(position);
                        Intent intent = new Intent();
                        // Rows with datafrom 2 open SpecialNewsActivity with the row's news id
                        // passed as "specialid"; all other rows count a "channelcount" analytics
                        // event for the channel name first.
                        if (newsData.getDatafrom() == 2) {
                            intent = new Intent(mMenuActivity, SpecialNewsActivity.class);
                            intent.putExtra("specialid", newsData.getNewsid());
                            startActivity(intent);
                        } else {
                            MobclickAgent.onEvent(mMenuActivity, "channelcount", c.getChannelname());
                            // Types 1 and 3 open NewsDetailActivity and type 2 opens
                            // PictureDetailsActivity, each given the id as "INTENT_NEWS_ID".
                            if (newsData.getType() == 1 || newsData.getType() == 3) {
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
            // Stored last so the refresh, scroll and task code can reach this page's views through
            // the channel id.
            dataCollection.setListview(listView);
            dataCollection.setAdapter(adapter);
            dataCollection.setMorefooter(moreFooter);
            mChannelList.add(c);
            mPageViews.add(pageView);
            mNewsDataCollectionList.put(c.getChannelid(), dataCollection);
        }
        // Tapping a channel title jumps the pager straight to that channel without a smooth
        // scroll; an id not found gives -1 and leaves the pager where it is.
        mChannelBar.setTitleChannels(mChannelList, false, new ChannelBar.OnChannelSwitchListener() {
            @Override
            public void onChannelSwitched(Channel channel) {
                int position = getChannelPosition(channel.getChannelid());
                if (position != -1) {
                    mRootView.setCurrentItem(position, false);
                }
            }
        });
        // Notify only after mPageViews is complete, then return to the first page.
        mViewPagerAdapter.notifyDataSetChanged();
        mRootView.setCurrentItem(0, false);
    }

    private void initPagesByLocal() {
        try {
            // Only a non-empty cached list builds pages; otherwise the pager stays empty until the
            // network task answers.
            List<Channel> channels = mChannelDao.getChannelsByParent("02000000");
            if (channels != null && channels.size() > 0) {
                mChannelBar.setVisibility(View.VISIBLE);
                initChannelContents(channels);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private class GetChannelListTask extends AsyncTask<Void, Void, List<Channel>> {

        @Override
        protected List<Channel> doInBackground(Void... params) {
            JSONAccessor accessor = new JSONAccessor(mMenuActivity, 1);
            GetChannelListParam param = new GetChannelListParam();
            param.setAction("getChildChannels");
            param.setChannelid("02000000");
            GetChannelListResult result = accessor.execute("http://api.news.example:82/portal/ChannelServlet", param, GetChannelListResult.class);
            // A null reply from the accessor is passed on as a null channel list.
            return result != null ? result.getChannelList() : null;
        }

        @Override
        protected void onPostExecute(List<Channel> result) {
            super.onPostExecute(result);
            // An empty or failed reply keeps whatever pages are already shown.
            if (result == null || result.size() <= 0) {
                return;
            }
            // 添加父id
            for (int j = 0; j < result.size(); j++) {
                // Every returned channel is tagged with the parent id so the database query by
                // parent in initPagesByLocal finds them.
                result.get(j).setParentid("02000000");
            }
            // With more than one entry, the entry whose id equals the parent id is dropped, and
            // only the children are saved and shown.
            if (result.size() > 1) {
                mChannelBar.setVisibility(View.VISIBLE);
                Channel parentChannel = null;
                for (final Channel c : result) {
                    if ("02000000".equals(c.getChannelid())) {
                        parentChannel = c;
                        break;
                    }
                }
                result.remove(parentChannel);
                try {
                    // Delete then insert replaces the cached channel set instead of adding to it.
                    mChannelDao.deleteChannelByParent("02000000");
                    mChannelDao.insertChannels(result);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            } else {
                // A single entry hides the bar, is not written to the database, and becomes the
                // only page.
                mChannelBar.setVisibility(View.GONE);
            }
            initChannelContents(result);
            // 刷新第一个栏目
            if (mChannelList.size() > 0) {
                String channelid = mChannelList.get(0).getChannelid();
                NewsDataCollection dataCollection = mNewsDataCollectionList.get(channelid);
                dataCollection.getListview().instantLoad();
            }
        }
    }

    /**
     * Linear search over mChannelList by channel id; returns -1 when no channel matches.
     */
    private int getChannelPosition(String channelId) {
        for (int i = 0; i < mChannelList.size(); i++) {
            if (channelId == mChannelList.get(i).getChannelid()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 取得一个栏目的新闻列表
     */
    private class GetNewsListTask extends AsyncTask<Void, Void, GetNewsListResult> {
        /**
         * The channel's page state, looked up once when the task is created.
         */
        private NewsDataCollection collectionData;

        public GetNewsListTask(String channelid) {
            mChannelId = channelid;
            collectionData = mNewsDataCollectionList.get(mChannelId);
        }

        private String mChannelId;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loading flag stops the scroll listener from starting a second request for this
            // channel while this one runs.
            collectionData.setLoading(true);
            // The footer shows its loading state only for next-page requests, not for a
            // pull-to-refresh.
            if (collectionData.getSortid() != 0) {
                collectionData.getMorefooter().loading();
            }
        }

        @Override
        protected GetNewsListResult doInBackground(Void... params) {
            JSONAccessor accessor = new JSONAccessor(mMenuActivity, 1);
            GetNewsListParam param = new GetNewsListParam();
            param.setChannelid(mChannelId);
            // The sort id is the paging cursor: 0 asks for the first page, any other value asks
            // for rows after it.
            param.setSortid(collectionData.getSortid());
            GetNewsListResult result = accessor.execute("http://api.news.example:82/portal/NewsServlet", param, GetNewsListResult.class);
            return result;
        }

        @Override
        protected void onPostExecute(GetNewsListResult result) {
            super.onPostExecute(result);
            // The sort id is still the value sent with the request here, so the 0 check tells a
            // refresh from a next-page load.
            collectionData.setLoading(false);
            if (collectionData.getSortid() == 0) {
                collectionData.getListview().onRefreshHeaderComplete();
            }
            if (result != null) {
                // The remaining count later decides whether the load-more footer stays.
                collectionData.setRemainedCount(result.getRemaindCount());
                try {
                    // An empty news list leaves the cursor, the shown rows and the cache
                    // unchanged.
                    if (result.getNewsList().size() > 0) {
                        if (collectionData.getSortid() == 0) {
                            // A refresh replaces both the shown rows and the cached rows for the
                            // channel.
                            collectionData.getNewslist().clear();
                            mNewsDao.clearNewsByChannel(mChannelId);
                        }
                        mNewsDao.insertNews(result.getNewsList());
                        // Worked example: if the page's last row has sort id 5730, the cursor
                        // becomes 5730 and the next load sends it.
                        collectionData.setSortid(result.getNewsList().get(result.getNewsList().size() - 1).getSortid());
                        collectionData.getNewslist().addAll(result.getNewsList());
                    }
                    // Focus rows are replaced whenever the reply has any, on refresh and next-page
                    // loads alike.
                    if (result.getPicNewsList().size() > 0) {
                        mFocusNewsDao.clearFocusNewsByChannel(mChannelId);
                        mFocusNewsDao.insertFocusNews(result.getPicNewsList());
                        collectionData.getFocuslist().clear();
                        collectionData.getFocuslist().addAll(result.getPicNewsList());
                    }
                    // 判断是否加载更多界面是否显示
                    if (collectionData.getRemainedCount() == 0) {
                        collectionData.getListview().removeFooterView(collectionData.getMorefooter());
                    } else {
                        // Adds the footer only when none is attached, so repeated loads never
                        // stack footers.
                        if (collectionData.getListview().getFooterViewsCount() == 0) {
                            collectionData.getListview().addFooterView(collectionData.getMorefooter(), null, false);
                        }
                        collectionData.getMorefooter().reset();
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            } else {
                // On a failed refresh the lists are reloaded from the database, so the page keeps
                // showing cached rows.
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
                // Removing the footer on failure also stops automatic next-page loads until a
                // refresh adds it back.
                collectionData.getListview().removeFooterView(collectionData.getMorefooter());
                // The toast tells a server failure apart from having no network connection.
                if (CommonUtils.checkNetworkState(mMenuActivity)) {
                    Toast.makeText(mMenuActivity, R.string.prompt_failed_server_tryagain_later, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mMenuActivity, R.string.err_network, Toast.LENGTH_SHORT).show();
                }
            }
            // A single notify after all list changes redraws the page once.
            if (collectionData.getAdapter() != null) {
                collectionData.getAdapter().notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call made in initView.
        mMenuActivity.unregisterReceiver(myBroadcastReciver);
    }
}
