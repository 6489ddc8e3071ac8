/*
 * Builds a news screen whose ViewPager holds one page: a grid of 100 placeholder entries, with a
 * hidden channel bar tied to the pager. onInitView inflates the layout and finds the views.
 * initView then registers a broadcast receiver for the mode action, fills the entry list, colours
 * the pager and installs the page listener and adapter. Last, initChannelContents builds the grid
 * page. The receiver is registered on the host activity in initView and unregistered in onDestroy,
 * so those two calls must stay paired. The scroll listener watches each gesture, and a drag on
 * page 0 that never settles calls the host's showAnimation(false).
 */
package com.pribevan.zjnews.activity;

import android.app.Activity;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.pribevan.zjnews.R;
import com.pribevan.zjnews.adapter.ViewPagerAdapter;
import com.pribevan.zjnews.common.MyBroadcastReciver;
import com.pribevan.zjnews.common.Settings;
import com.pribevan.zjnews.data.Channel;
import com.pribevan.zjnews.data.NewsDataCollection;
import com.pribevan.zjnews.data.ReadNews;
import com.pribevan.zjnews.view.ChannelBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ReadNewsFragment extends BaseFragment {
    private MenuActivity mMenuActivity;
    private ViewPager mRootView;
    private List<ReadNews> mNewsList;
    private MyBroadcastReciver myBroadcastReciver;

    private ChannelBar mChannelBar;
    private List<Channel> mChannelList = new ArrayList<Channel>();
    private ViewPagerAdapter mViewPagerAdapter;
    private List<View> mPageViews = new ArrayList<View>();

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host is cast to MenuActivity, so attaching to any other activity type throws; the
        // cached reference is used later for inflation, receiver registration and analytics.
        mMenuActivity = (MenuActivity) getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Reports the pause to the Umeng analytics SDK against the host activity.
        MobclickAgent.onPause(mMenuActivity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onInitView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.news_home_layout, container,
                false);
        // findViews must run before initView, which reads mRootView and mChannelBar.
        findViews(view);
        initView();
        initPagesByLocal();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    private void findViews(View view) {
        mRootView = (ViewPager) view.findViewById(R.id.news_home_content);
        mChannelBar = (ChannelBar) view.findViewById(R.id.channel_bar);
        // The bar stays hidden even though the pager listener and channel switching still drive
        // it.
        mChannelBar.setVisibility(View.GONE);
    }

    private void initView() {
        // The receiver gets the pager, host, bar and a fresh empty adapter list and map.
        myBroadcastReciver = new MyBroadcastReciver(mRootView, mMenuActivity, mChannelBar,
                new ArrayList<BaseAdapter>(), new HashMap<String, NewsDataCollection>());
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.PribeVan.action.mode");
        // Registered against the activity rather than the fragment; onDestroy unregisters it.
        mMenuActivity.registerReceiver(myBroadcastReciver, filter);
        mNewsList = new ArrayList<ReadNews>();
        // Fills 100 placeholder entries, each date being a fixed prefix followed by the index, so
        // entry 5 ends in "5".
        for (int i = 0; i < 100; i++) {
            ReadNews readNews = new ReadNews();
            readNews.setDate("2013年" + i);
            mNewsList.add(readNews);
        }
        // Night mode uses an opaque colour; otherwise the same RGB with alpha 00, which is fully
        // transparent.
        if (Settings.NIGHT_MODE) {
            mRootView.setBackgroundColor(Color.parseColor("#2a2836"));
        } else {
            mRootView.setBackgroundColor(Color.parseColor("#002a2836"));
        }
        mRootView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Holds the scroll states of the current gesture; it is cleared at each drag start.
            List<Integer> stateList = new ArrayList<Integer>();

            @Override
            public void onPageSelected(int position) {
                // Pages and channels are matched by index, so each pager position needs an entry
                // in mChannelList.
                Channel c = mChannelList.get(position);
                mChannelBar.changeSelectedChannel(c.getChannelid());

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Example: the sequence DRAGGING, IDLE passes the check below, meaning the user
                // released without the pager moving, while DRAGGING, SETTLING, IDLE returns early.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    stateList.clear();
                }
                stateList.add(state);
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    Iterator<Integer> it = stateList.iterator();
                    while (it.hasNext()) {
                        Integer i = it.next();
                        // the drag settled onto a page, so no edge overscroll happened
                        if (i == ViewPager.SCROLL_STATE_SETTLING)
                            return;
                    }
                    // Only an unsettled drag on the first page triggers the host animation.
                    if (mRootView.getCurrentItem() == 0) {
                        mMenuActivity.showAnimation(false);
                    }
                }
            }
        });

        Channel channel = new Channel();
        channel.setChannelid("0101");
        // The adapter holds mPageViews itself, so initChannelContents changes that list and then
        // notifies.
        mViewPagerAdapter = new ViewPagerAdapter(mPageViews);
        mRootView.setAdapter(mViewPagerAdapter);
        initChannelContents(channel);
    }

    private void initChannelContents(Channel channel) {
        // Clearing first keeps repeated calls from stacking duplicate pages.
        mPageViews.clear();
        LinearLayout pageView = (LinearLayout) LayoutInflater.from(
                mMenuActivity).inflate(R.layout.read_news_layout, null, false);
        GridView newsGrid = (GridView) pageView.findViewById(R.id.read_news_list);
        ReadNewsAdaper adapter=new ReadNewsAdaper();
        newsGrid.setAdapter(adapter);
        mPageViews.add(pageView);

        // Picking a channel in the bar maps its id to a pager index and jumps there without
        // animation; an id that is not found (-1) is ignored.
        mChannelBar.setTitleChannels(mChannelList, false,
                new ChannelBar.OnChannelSwitchListener() {

                    @Override
                    public void onChannelSwitched(Channel channel) {
                        int pos = getChannelPosition(channel.getChannelid());
                        if (pos != -1) {
                            mRootView.setCurrentItem(pos, false);
                        }
                    }
                });
        // Notifying after the list changes lets the pager see the new page count before it resets
        // to the first page.
        mViewPagerAdapter.notifyDataSetChanged();
        mRootView.setCurrentItem(0, false);
    }

    private void initPagesByLocal() {
    }

    private int getChannelPosition(String channelid) {
        // Returns the index of the first channel whose id matches, or -1 when none does.
        for (int i = 0; i < mChannelList.size(); i++) {
            if (channelid == mChannelList.get(i).getChannelid()) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initView.
        mMenuActivity.unregisterReceiver(myBroadcastReciver);
    }

    /**
     * Grid adapter that reads mNewsList directly, so its count and items follow that list.
     */
    private class ReadNewsAdaper extends BaseAdapter {

        @Override
        public int getCount() {
            return mNewsList.size();
        }

        @Override
        public ReadNews getItem(int position) {
            return mNewsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Holder pattern: the first bind inflates the cell and caches its TextView in the tag,
            // and recycled cells reuse that tag, so findViewById runs once per cell.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(mMenuActivity).inflate(
                        R.layout.read_news_item, parent, false);
                holder = new ViewHolder();
                holder.leftdate = ((TextView) convertView
                        .findViewById(R.id.left_date_text));

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Set on every bind, because a recycled cell still shows its previous entry's text.
            holder.leftdate.setText(mNewsList.get(position).getDate());
            return convertView;
        }
    }

    /**
     * Caches the date TextView of one grid cell.
     */
    class ViewHolder {
        private TextView leftdate;

    }
}
