/*
 * Shows two pages of the signed-in user's comments, one for comments the user wrote and one for
 * replies to the user, each in its own ViewPager page with a pull-to-refresh list. At creation,
 * initView builds the two Channel entries and the pager adapter, and initChannelContents builds
 * one list page and one NewsDataCollection per channel, keyed by channel id. GetCommentListTask
 * fetches a page of comments for one channel and writes into that channel's collection, using the
 * collection's comment id as a paging cursor where 0 means start over. Each channel's list adapter
 * holds the collection's own comment list, so the task's in-place edits appear after
 * notifyDataSetChanged.
 */
package com.pribevan.zjnews.activity;

import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daoshun.lib.communication.http.JSONAccessor;
import com.daoshun.lib.util.DensityUtils;
import com.daoshun.lib.view.OnRefreshListener;
import com.daoshun.lib.view.OnSingleClickListener;
import com.pribevan.zjnews.R;
import com.pribevan.zjnews.adapter.ViewPagerAdapter;
import com.pribevan.zjnews.common.AppContents;
import com.pribevan.zjnews.common.Settings;
import com.pribevan.zjnews.data.Channel;
import com.pribevan.zjnews.data.Comment;
import com.pribevan.zjnews.data.NewsDataCollection;
import com.pribevan.zjnews.net.data.GetMyCommentParam;
import com.pribevan.zjnews.net.data.GetMyCommentResult;
import com.pribevan.zjnews.util.CacheImageLoader;
import com.pribevan.zjnews.util.CommonUtils;
import com.pribevan.zjnews.util.ImageLoader;
import com.pribevan.zjnews.view.ChannelBar;
import com.pribevan.zjnews.view.MoreFooter;
import com.pribevan.zjnews.view.MyRefreshListView;
import com.pribevan.zjnews.view.RefreshHeaderViewInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyCommentActivity extends BaseActivity
{

    private ViewPager mRootView;//新闻主体内容视图
    private ChannelBar mChannelBar;//频道工具条
    private ImageView mBackBtn;
    private ViewPagerAdapter mViewPagerAdapter;
    private CacheImageLoader mImageLoader;
    private LinearLayout mFrontLayout;//当为夜间模式时添加一个背影图

    /**
     * Keyed by channel id; each entry holds the list view, adapter, footer, comment list, paging
     * cursor and loading flag for one page, and GetCommentListTask looks it up by the same id.
     */
    private HashMap<String, NewsDataCollection> mNewsDataCollectionList = new HashMap<String, NewsDataCollection>();
    /**
     * Index i here matches index i in mPageViews, which onPageSelected and getChannelPosition rely
     * on to map between pager positions and channels.
     */
    private List<Channel> mChannelList = new ArrayList<Channel>();//所有频道列表
    private List<View> mPageViews = new ArrayList<View>();//新闻主页面集合


    /**
     * Fixed ids that serve as map keys and select the request action in doInBackground; they are
     * compared by string equality, so both must stay distinct.
     */
    private static final String MY_COMMENT_ID = "11111111";//我的评论频道ID
    private static final String REPLY_COMMENT_ID = "22222222";//评论我的


    /**
     * The order matters: findViews must run before initView because initView uses mBackBtn and
     * mRootView, and initView must run before initChannelContents because it fills mChannelList
     * and creates mViewPagerAdapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_comment_layout);
        mImageLoader=new CacheImageLoader(this);
        findViews();
        initView();
        initChannelContents(mChannelList);
    }

    private void findViews()
    {
        mRootView = (ViewPager) findViewById(R.id.news_home_content);
        mChannelBar = (ChannelBar) findViewById(R.id.channel_bar);
        mBackBtn= (ImageView) findViewById(R.id.back);
        mFrontLayout= (LinearLayout) findViewById(R.id.front_layout);

        // Night mode gives the pager a solid dark background and shows the overlay layout;
        // otherwise the same colour with a 00 alpha byte makes the background fully transparent
        // and the overlay is removed from layout.
        if (Settings.NIGHT_MODE) {
            mRootView.setBackgroundColor(Color.parseColor("#2a2836"));
            mFrontLayout.setVisibility(View.VISIBLE);
        } else {
            mRootView.setBackgroundColor(Color.parseColor("#002a2836"));
            mFrontLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds exactly two channels: index 0 gets template 1, which later picks
     * MyCommentListAdapter, and index 1 gets template 2, which picks ReplyCommentListAdapter.
     */
    private void initView()
    {
        for(int i=0;i<2;i++)
        {
            Channel channel=new Channel();
            if(i==0)
            {
                channel.setChannelid(MY_COMMENT_ID);
                channel.setChannelname(getString(R.string.I_replayed));
                channel.setTemplate(1);
            }else
            {
                channel.setChannelid(REPLY_COMMENT_ID);
                channel.setChannelname(getString(R.string.reply_me));
                channel.setTemplate(2);
            }
            mChannelList.add(channel);
        }


        //后退按钮
        mBackBtn.setOnClickListener(new OnSingleClickListener(500) {
            @Override
            public void doOnClick(View v) {
                finish();
            }
        });

        // Keeps the channel bar and data loading in step with swipes; only onPageSelected does any
        // work.
        mRootView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int position) {
                // Pager position is used directly as an index into mChannelList, which works
                // because pages were added in channel order.
                Channel channel = mChannelList.get(position);
                mChannelBar.changeSelectedChannel(channel.getChannelid());
                // Calls instantLoad on the newly shown page's list each time a page is selected,
                // not only the first time.
                mNewsDataCollectionList.get(channel.getChannelid()).getListview().instantLoad();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // The adapter keeps the mPageViews reference, so later additions in initChannelContents
        // take effect after its notifyDataSetChanged call.
        mViewPagerAdapter = new ViewPagerAdapter(mPageViews);
        mRootView.setAdapter(mViewPagerAdapter);
    }

    /**
     * Clears and rebuilds all pages and collections from the given channels, wiring each list's
     * refresh, scroll-to-end, and item-click handlers to that channel's own collection through the
     * final locals captured below.
     */
    private void initChannelContents(List<Channel> channels)
    {
        mPageViews.clear();
        mNewsDataCollectionList.clear();
        for (final Channel channel : channels) {
            // Inflated with no parent because the ViewPager adapter attaches the page later.
            final FrameLayout pageView = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.news_home_view_layout, null, false);
            final MyRefreshListView listView= (MyRefreshListView) pageView.findViewById(R.id.news_list);

            final NewsDataCollection dataCollection=new NewsDataCollection();

            listView.setRefreshHeaderViewInfo(new RefreshHeaderViewInfo(this));
            MoreFooter moreFooter=new MoreFooter(this);
            final BaseAdapter listAdapter;
            // Template 1 shows comments the user wrote; any other template gets the reply adapter
            // with nested replies. Both adapters receive the collection's list instance, not a
            // copy.
            if(channel.getTemplate()==1)
            {
                listAdapter=new MyCommentListAdapter(dataCollection.getCommentlist());
             }else
             {
                listAdapter=new ReplyCommentListAdapter(dataCollection.getCommentlist());
            }
            listView.setAdapter(listAdapter);
            // Pull-to-refresh sets the cursor back to 0, so the task clears the list and reloads
            // from the first page instead of appending.
            listView.setOnRefreshHeaderListener(new OnRefreshListener() {
                @Override
                public void onRefresh() {
                    dataCollection.setCommentid(0);
                    new GetCommentListTask(channel.getChannelid()).execute();
                }
            });
            // Loads the next page once scrolling stops at the very last row.
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                    // All four conditions must hold: the list is idle, the last row is visible, a
                    // footer exists (it is only present while the server reports more to load),
                    // and no task is already running for this channel, which stops duplicate
                    // requests for the same page.
                    if(scrollState==SCROLL_STATE_IDLE && absListView.getLastVisiblePosition()+1==absListView.getAdapter().getCount() && listView.getFooterViewsCount()>0 && !dataCollection.isLoading())
                    {
                        new GetCommentListTask(channel.getChannelid()).execute();

                    }
                }

                @Override
                public void onScroll(AbsListView absListView, int i, int i2, int i3) {

                }
            });
            // Opens the news item a comment belongs to; getItemAtPosition can return null for
            // header or footer rows, and those clicks are ignored.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    Comment data= (Comment) adapterView.getItemAtPosition(position);
                    if(data!=null)
                    {
                        Intent intent=new Intent();
                        // News type 1 or 3 opens NewsDetailActivity, and type 2 opens
                        // PictureDetailsActivity; the news id is passed under the INTENT_NEWS_ID
                        // extra key.
                        if(data.getNewstype()==3 || data.getNewstype()==1)
                        {
                            intent.setClass(MyCommentActivity.this,NewsDetailActivity.class);
                        }else if(data.getNewstype()==2)
                        {
                            intent.setClass(MyCommentActivity.this,PictureDetailsActivity.class);
                        }
                        intent.putExtra("INTENT_NEWS_ID",data.getNewsid());
                        startActivity(intent);
                    }
                }
            });

            dataCollection.setListview(listView);
            dataCollection.setAdapter(listAdapter);
            dataCollection.setMorefooter(moreFooter);

            mPageViews.add(pageView);
            mNewsDataCollectionList.put(channel.getChannelid(), dataCollection);

        }
        // Tapping a channel in the bar jumps the pager to that channel's page without animation,
        // and ids not found (position -1) are ignored.
        mChannelBar.setTitleChannels(mChannelList, false, new ChannelBar.OnChannelSwitchListener() {
            @Override
            public void onChannelSwitched(Channel channel) {
                int position = getChannelPosition(channel.getChannelid());
                if (position != -1) {
                    mRootView.setCurrentItem(position, false);
                }
            }
        });

        // Must follow the loop so the pager sees the pages just added to mPageViews.
        mViewPagerAdapter.notifyDataSetChanged();
        //默认选中第一个频道
        mRootView.setCurrentItem(0, false);
        // The explicit load is needed because setCurrentItem(0) on a pager already at 0 may not
        // fire onPageSelected, so the first page would stay empty.
        if (mChannelList.size() > 0) {
            //默认加载第一个频道的数据
            mNewsDataCollectionList.get(mChannelList.get(0).getChannelid()).getListview().instantLoad();
        }
    }

    /**
     * Linear search over mChannelList by id; returns the first matching index or -1 when no
     * channel has that id.
     */
    private int getChannelPosition(String channelid)
    {
        int result=-1;
        for (int i = 0; i < mChannelList.size(); i++) {
            if (channelid.equals(mChannelList.get(i).getChannelid())) {
                result = i;
                break;
            }
        }
        return result;
    }

    /**
     * One-shot fetch of one page of comments for a single channel; it reads the cursor from the
     * channel's collection and, on success, updates that collection's list, cursor, remaining
     * count and footer.
     */
    private class GetCommentListTask extends AsyncTask<Void,Void,GetMyCommentResult>
    {
        private NewsDataCollection collectionData;
        private String mChannelId;

        /**
         * Resolves the collection at construction, so the channel id must already be present in
         * mNewsDataCollectionList.
         */
        public GetCommentListTask(String channelid)
        {
            mChannelId=channelid;
            collectionData= mNewsDataCollectionList.get(mChannelId);
        }

        /**
         * Marks the channel busy before the request starts so the scroll listener will not start a
         * second task.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            collectionData.setLoading(true);
            // A nonzero cursor means this is a "load more" request, so the footer shows its
            // loading state; a refresh (cursor 0) relies on the pull header instead.
            if(collectionData.getCommentid()!=0)
            {
                collectionData.getMorefooter().loading();
            }
        }

        /**
         * Runs off the UI thread and builds the request from the channel and the signed-in user's
         * id and session id.
         */
        @Override
        protected GetMyCommentResult doInBackground(Void... voids) {
            JSONAccessor accessor = new JSONAccessor(MyCommentActivity.this, 1);
            GetMyCommentParam param = new GetMyCommentParam();

            // MY_COMMENT_ID asks for comments the user wrote; every other id asks for comments by
            // others.
            if(mChannelId.equals(MY_COMMENT_ID))
            {
                param.setAction("GetMyComment");
            }else
            {
                param.setAction("GetOthersComment");
            }
            param.setUserid(AppContents.getUserInfo().getUserid());
            param.setSessionid(AppContents.getUserInfo().getSessionid());
            // The cursor tells the server where to continue; 0 asks for the first page.
            param.setCommentid(collectionData.getCommentid());
            param.setSiteid("1");

            return accessor.execute("http://api.example:82/app/UserServlet", param, GetMyCommentResult.class);
        }

        /**
         * Runs on the UI thread; the cursor is still the value that was sent, so it tells whether
         * this response was a refresh or a next page.
         */
        @Override
        protected void onPostExecute(GetMyCommentResult result) {
            super.onPostExecute(result);
            // Cleared whatever the outcome, including a null or failed result, so later scrolls
            // can retry.
            collectionData.setLoading(false);

            // Only a refresh (cursor 0) shows the pull header, so only then is it closed.
            if(collectionData.getCommentid()==0)
            {
                collectionData.getListview().onRefreshHeaderComplete();
            }
            // A null result or any code other than 1 leaves the list, cursor and footer unchanged;
            // the adapter is still notified below.
            if(result!=null && result.getCode()==1)
            {
                collectionData.setRemainedCount(result.getTotal());
                // On refresh, the old rows are dropped so the new first page replaces them instead
                // of following them.
                if(collectionData.getCommentid()==0)
                {
                    collectionData.getCommentlist().clear();
                }

                // Tags each top-level comment with the signed-in user's id, and each nested reply
                // with its parent's comment id, before the rows are added.
                for(int i=0;i<result.getCommentList().size();i++)
                {
                    Comment comment=result.getCommentList().get(i);
                    comment.setUserid(AppContents.getUserInfo().getUserid());
                    for(Comment reply:comment.getCommentList())
                    {
                        reply.setReplyid(comment.getCommentid());
                    }
                }


                // Advances the cursor to the last returned comment's id. For example, a page whose
                // last comment has id 90 makes the next scroll-to-end request send 90; an empty
                // page leaves the cursor as it was.
                if(result.getCommentList().size()>0)
                {
                    collectionData.setCommentid(result.getCommentList().get(result.getCommentList().size()-1).getCommentid());
                }
                // Appends to the same list instance the adapter holds, so no new adapter is
                // needed.
                collectionData.getCommentlist().addAll(result.getCommentList());


                // The remaining count comes from the result's total; 0 removes the footer, which
                // also disables further scroll loading because the listener requires a footer.
                // Otherwise the footer is added once if missing and reset from its loading state.
                if(collectionData.getRemainedCount()==0)
                {
                    collectionData.getListview().removeFooterView(collectionData.getMorefooter());
                }else
                {
                    if(collectionData.getListview().getFooterViewsCount()==0)
                    {
                        collectionData.getListview().addFooterView(collectionData.getMorefooter());
                    }
                    collectionData.getMorefooter().reset();
                }
            }
            // The adapter is set at build time, so this check does not change the normal flow; it
            // refreshes rows after both success and failure.
            if(collectionData.getAdapter()!=null)
            {
                collectionData.getAdapter().notifyDataSetChanged();
            }
        }
    }


    /**
     * Rows for comments the user wrote: news title, portrait, name, time and text, with colours
     * chosen by night mode on every bind.
     */
    private class MyCommentListAdapter extends BaseAdapter
    {
        private List<Comment> mCommentList;

        /**
         * Keeps the caller's list reference, so count and items always reflect the collection's
         * current contents.
         */
        public MyCommentListAdapter(List<Comment> list)
        {
            mCommentList=list;
        }

        @Override
        public int getCount() {
            return mCommentList.size();
        }

        @Override
        public Comment getItem(int position) {
            return mCommentList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Uses the ViewHolder pattern: a row is inflated only when no recycled view is offered,
         * and later binds fetch its views from the tag.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows keep the holder stored in their tag, so the findViewById lookups
            // happen once per row view.
            if(convertView==null)
            {
                holder=new ViewHolder();
                convertView=getLayoutInflater().inflate(R.layout.my_comment_item,null,false);
                holder.newsTitle= (TextView) convertView.findViewById(R.id.news_title);
                holder.userPortrait= (ImageView) convertView.findViewById(R.id.comment_user_portrait);
                holder.userName= (TextView) convertView.findViewById(R.id.comment_user_name);
                holder.time= (TextView) convertView.findViewById(R.id.comment_time);
                holder.content= (TextView) convertView.findViewById(R.id.comment_content);
                holder.commentLayout= (RelativeLayout) convertView.findViewById(R.id.comment_layout);

                convertView.setTag(holder);
            }else
            {
                holder= (ViewHolder) convertView.getTag();
            }

            if (Settings.NIGHT_MODE) {
                holder.newsTitle.setTextColor(Color.WHITE);
                holder.userName.setTextColor(Color.WHITE);
                holder.content.setTextColor(Color.WHITE);
                holder.commentLayout.setBackgroundColor(Color.parseColor("#585858"));
            } else {
                holder.newsTitle.setTextColor(Color.BLACK);
                holder.userName.setTextColor(Color.BLACK);
                holder.content.setTextColor(Color.BLACK);
                holder.commentLayout.setBackgroundColor(Color.parseColor("#fffdd5"));
            }

            Comment data=getItem(position);
            holder.newsTitle.setText(data.getNewstitle());


            //用户头像
            holder.userPortrait.setBackgroundResource(R.drawable.head_image_bg);
            // Clears any bitmap left from the row's earlier use before the asynchronous load, so a
            // recycled row shows the placeholder background until the new image arrives; null or
            // empty portrait strings skip loading.
            holder.userPortrait.setImageDrawable(null);
            if (data.getUserportrait() != null && data.getUserportrait().length() > 0) {
                mImageLoader.loadImage(data.getUserportrait(), holder.userPortrait, new ImageLoader.OnLoadListener() {
                    @Override
                    public void onLoad(Bitmap bitmap, View targetView, String imageName) {
                        if (bitmap != null) {
                            ((ImageView) targetView).setImageBitmap(bitmap);
                        }
                    }
                });
            }

            // The name shown is always the signed-in user's, not the comment's: the username,
            // falling back to the login name when the username is null.
            if (AppContents.getUserInfo().getUsername() != null) {
                holder.userName.setText(AppContents.getUserInfo().getUsername());
            } else {
                holder.userName.setText(AppContents.getUserInfo().getLoginname());
            }
            holder.time.setText(CommonUtils.getTimeDiff(data.getAddtime()));
            holder.content.setText(data.getContent());
            return convertView;
        }

        private class ViewHolder
        {
            TextView newsTitle;//新闻标题
            ImageView userPortrait;//用户头像
            TextView userName;//用户名
            TextView time;//用户评论时间
            TextView content;//评论内容
            RelativeLayout commentLayout;
        }
    }

    /**
     *评论的回复评论
     */
    private class ReplyCommentListAdapter extends BaseAdapter
    {
        /**
         * Shares the collection's comment list, and each item carries its own nested reply list,
         * which getView renders.
         */
        private List<Comment> mCommentList;

        public ReplyCommentListAdapter(List<Comment> list)
        {
            mCommentList=list;
        }

        @Override
        public int getCount() {
            return mCommentList.size();
        }

        @Override
        public Comment getItem(int position) {
            return mCommentList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Binds the same top-level fields as MyCommentListAdapter, then rebuilds the nested reply
         * chain under the row from the comment's reply list.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if(convertView==null)
            {
                holder=new ViewHolder();
                convertView=getLayoutInflater().inflate(R.layout.my_comment_item,null,false);

                holder.newsTitle= (TextView) convertView.findViewById(R.id.news_title);
                holder.userPortrait= (ImageView) convertView.findViewById(R.id.comment_user_portrait);
                holder.userName= (TextView) convertView.findViewById(R.id.comment_user_name);
                holder.time= (TextView) convertView.findViewById(R.id.comment_time);
                holder.content= (TextView) convertView.findViewById(R.id.comment_content);
                holder.expandCommentLayout= (FrameLayout) convertView.findViewById(R.id.expand_comment_layout);
                holder.commentLayout= (RelativeLayout) convertView.findViewById(R.id.comment_layout);
                convertView.setTag(holder);
            }else
            {
                holder= (ViewHolder) convertView.getTag();
            }
            if (Settings.NIGHT_MODE) {
                holder.newsTitle.setTextColor(Color.WHITE);
                holder.userName.setTextColor(Color.WHITE);
                holder.content.setTextColor(Color.WHITE);
                holder.commentLayout.setBackgroundColor(Color.parseColor("#585858"));
            } else {
                holder.newsTitle.setTextColor(Color.BLACK);
                holder.userName.setTextColor(Color.BLACK);
                holder.content.setTextColor(Color.BLACK);
                holder.commentLayout.setBackgroundColor(Color.parseColor("#fffdd5"));
            }

            Comment data=getItem(position);
            holder.newsTitle.setText(data.getNewstitle());
            //用户头像
            holder.userPortrait.setImageDrawable(null);
            // Unlike the other adapter, no placeholder background is set here, so only the bitmap
            // is cleared before the asynchronous load.
            if (data.getUserportrait() != null && data.getUserportrait().length() > 0) {
                mImageLoader.loadImage(data.getUserportrait(), holder.userPortrait, new ImageLoader.OnLoadListener() {
                    @Override
                    public void onLoad(Bitmap bitmap, View targetView, String imageName) {
                        if (bitmap != null) {
                            ((ImageView) targetView).setImageBitmap(bitmap);
                        }
                    }
                });
            }

            if (AppContents.getUserInfo().getUsername() != null) {
                holder.userName.setText(AppContents.getUserInfo().getUsername());
            } else {
                holder.userName.setText(AppContents.getUserInfo().getLoginname());
            }
            holder.time.setText(CommonUtils.getTimeDiff(data.getAddtime()));
            holder.content.setText(data.getContent());


            //处理套嵌评论
            final List<Comment> expandDataList=data.getCommentList();
            // Recycled rows still contain the previous comment's reply views, so they must be
            // removed before new ones are added.
            holder.expandCommentLayout.removeAllViews();
            FrameLayout container=holder.expandCommentLayout;
            // Each reply view goes into the container of the previous reply, so the replies form a
            // nested chain rather than a flat list. With three replies, reply 0 goes into
            // expandCommentLayout, reply 1 into reply 0's child container, and reply 2 into reply
            // 1's.
            if(expandDataList.size()>0)
            {
                for(int i=0;i<expandDataList.size();i++)
                {
                    final Comment comment=expandDataList.get(i);
                    // Inflating with the container as parent but without attaching applies the
                    // container's layout parameters; the next line then adds the view.
                    View expandCommentView=getLayoutInflater().inflate(R.layout.expand_comment_layout,container,false);
                    container.addView(expandCommentView);
                    ImageView euserPortrait= (ImageView) expandCommentView.findViewById(R.id.comment_user_portrait);
                    euserPortrait.setScaleType(ImageView.ScaleType.FIT_XY);
                    TextView euserName= (TextView) expandCommentView.findViewById(R.id.comment_user_name);
                    TextView etime= (TextView) expandCommentView.findViewById(R.id.comment_time);
                    TextView econtent= (TextView) expandCommentView.findViewById(R.id.comment_content);


                    euserPortrait.setBackgroundResource(R.drawable.head_image_bg);
                    if (comment.getUserportrait() != null && comment.getUserportrait().length() > 0) {
                        mImageLoader.loadImage(comment.getUserportrait(), euserPortrait, new ImageLoader.OnLoadListener() {
                            @Override
                            public void onLoad(Bitmap bitmap, View targetView, String imageName) {
                                if (bitmap != null) {
                                    ((ImageView) targetView).setImageBitmap(bitmap);
                                }
                            }
                        });
                    }

                    euserName.setText(comment.getUsername());
                    etime.setText(CommonUtils.getTimeDiff(comment.getAddtime()));
                    econtent.setText(comment.getContent());


                    // Replies at index 1 to 4 get 3 dp of padding on the left, top and right,
                    // which indents each deeper level; index 0 and any index of 5 or more get
                    // none. The container variable then moves to this reply's child container for
                    // the next iteration.
                    if(i>0 && i<5)
                    {
                        expandCommentView.setPadding(DensityUtils.dp2px(MyCommentActivity.this, 3.0F), DensityUtils.dp2px(MyCommentActivity.this, 3.0F), DensityUtils.dp2px(MyCommentActivity.this, 3.0F), 0);
                    }

                    //下一条嵌套评论放入当前评论的子容器中
                    container= (FrameLayout) expandCommentView.findViewById(R.id.child_expand_comment_layout);
                }

            }

            return convertView;
        }

        /**
         * Holds the row's views plus expandCommentLayout, the root container that the nested reply
         * chain is rebuilt into on every bind.
         */
        private class ViewHolder
        {
            TextView newsTitle;//新闻标题
            ImageView userPortrait;//用户头像
            TextView userName;//用户名
            TextView time;//用户评论时间
            TextView content;//评论内容
            FrameLayout expandCommentLayout;//套嵌评论
            RelativeLayout commentLayout;
        }
    }
}
