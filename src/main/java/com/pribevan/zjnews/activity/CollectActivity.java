/*
 * Shows the user's collected items on two swipeable pages: one of ordinary news and one of picture
 * news, with a ChannelBar tab strip kept in step with a ViewPager. A page loads its content when
 * it is selected or its refresh header is pulled. That starts GetCollectionTask, which fetches the
 * server collection for type "1" or "2", upserts it into the local collection table, and then
 * reloads that type from the database into the list shared with the page's adapter. A long press
 * on an item removes it from the database and from the page list. When the user id is not "-100"
 * and a network is available, it also sends a cancel request through CancelCollection. onCreate
 * must run findViews, then initView, then initChannelContents, because each step uses fields set
 * by the one before it.
 */
package com.pribevan.zjnews.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daoshun.lib.communication.http.JSONAccessor;
import com.daoshun.lib.util.DensityUtils;
import com.daoshun.lib.view.OnRefreshListener;
import com.daoshun.lib.view.OnSingleClickListener;
import com.pribevan.zjnews.R;
import com.pribevan.zjnews.adapter.ViewPagerAdapter;
import com.pribevan.zjnews.common.AppContents;
import com.pribevan.zjnews.common.Settings;
import com.pribevan.zjnews.data.Channel;
import com.pribevan.zjnews.data.NewsCollectionData;
import com.pribevan.zjnews.data.NewsDataCollection;
import com.pribevan.zjnews.db.dao.NewsCollectionDao;
import com.pribevan.zjnews.net.data.CancelCollectParam;
import com.pribevan.zjnews.net.data.CancelCollectResult;
import com.pribevan.zjnews.net.data.GetCollectParam;
import com.pribevan.zjnews.net.data.GetCollectResult;
import com.pribevan.zjnews.util.CacheImageLoader;
import com.pribevan.zjnews.util.CommonUtils;
import com.pribevan.zjnews.util.ImageLoader;
import com.pribevan.zjnews.view.ChannelBar;
import com.pribevan.zjnews.view.MyRefreshListView;
import com.pribevan.zjnews.view.RefreshHeaderViewInfo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 類描述：新闻收藏,collect模块
 */
public class CollectActivity extends BaseActivity{
    
    /**
     * The pager holds one page view per channel; its adapter is built over mPageViews, so pager
     * position i always shows channel i of mChannelList.
     */
    private ViewPager mRootView;
    //ChannelBar
    private ChannelBar mChannelBar;
    /**
     * Created in initView from the application's database helper; every read, upsert and delete of
     * collection rows on this screen goes through it.
     */
    private NewsCollectionDao mCollectionDao;
    /**
     * A single loader shared by both adapters; onCreate creates it before initChannelContents can
     * bind any rows.
     */
    private CacheImageLoader mImageLoader;
    private Button mBackBtn;
    /**
     * An overlay layer that findViews shows only in night mode and hides otherwise.
     */
    private LinearLayout mFrontLayout;
    
    /**
     * Maps a channel id to that page's data: its item list, list view and adapter.
     * initChannelContents fills it with exactly the keys NEWS_COLLECT_ID and PICNEWS_COLLECT_ID,
     * so a lookup with any other id returns null.
     */
    private HashMap<String, NewsDataCollection> mNewsDataCollectionList =new  HashMap<String, NewsDataCollection>();
    //模板为1，2类型的channelList
    private List<Channel> mChannelList =new ArrayList<Channel>();
    /**
     * Filled in initChannelContents in the same order as mChannelList, which is what lets
     * onPageSelected index mChannelList by pager position.
     */
    private List<View> mPageViews =new ArrayList<View>();
    private ViewPagerAdapter mViewPagerAdapter;
    /**
     * These ids only key the map and the channel bar on this screen; the type sent to the server
     * is the separate literal "1" or "2".
     */
    private static final String NEWS_COLLECT_ID="11111111";
    private static final String PICNEWS_COLLECT_ID="22222222";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collect_layout);
        // The loader must exist before initChannelContents, whose first-page load leads to getView
        // calls that use it.
        mImageLoader =new CacheImageLoader(this);
        findViews();
        initView();
        
        // Passes mChannelList itself, which initView has just filled with the two channels.
        initChannelContents( mChannelList);
    }
    
    /**
     * 控件绑定
     */
    private void findViews(){
        mRootView =(ViewPager)findViewById(R.id.news_home_content);
        mChannelBar =(ChannelBar)findViewById(R.id.channel_bar);
        mBackBtn =(Button)findViewById(R.id.collect_back_btn);
        mFrontLayout =(LinearLayout) findViewById(R.id.front_layout);
        
        // The night-mode flag is read once here for the pager background and the overlay; the
        // adapters read it again each time they bind a row.
        if(Settings.NIGHT_MODE) {
            mRootView.setBackgroundColor(Color.parseColor("#2a2836"));
            mFrontLayout.setVisibility(View.VISIBLE);
        }else{
            mRootView.setBackgroundColor(Color.parseColor("#002a2836"));
            mFrontLayout.setVisibility(View.GONE);
        }
    }
    /**
     * 控件初始化
     */
    private void initView(){
        try {
            // If construction throws, the exception is only printed and mCollectionDao keeps its
            // previous value.
            mCollectionDao =new NewsCollectionDao(mApplication.mHelper);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Builds exactly two channels: index 0 is the news channel with template 1, and index 1 is
        // the picture channel with template 2. The adapters and GetCollectionTask address the
        // lists through mChannelList.get(0) and get(1) directly, so this order has to stay.
        for(int i=0;i<2;i++){
            Channel channel =new Channel();
            if(i==0){
                channel.setChannelid(NEWS_COLLECT_ID);
                channel.setChannelname(getString(R.string.collect_news));
                channel.setTemplate(1);
            }else{
                channel.setChannelid(PICNEWS_COLLECT_ID);
                channel.setChannelname(getString(R.string.collect_photo));
                channel.setTemplate(2);
            }
            mChannelList.add(channel);
        }
        mBackBtn.setOnClickListener(new OnSingleClickListener(500) {
            
            @Override
            public void doOnClick(View v) {
                finish();
            }
        });
        mRootView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            
            @Override
            public void onPageSelected(int position) {
                // Keeps the tab highlight in step with swiping by mapping the pager position
                // straight to a channel and passing its id to the bar.
                Channel channel =mChannelList.get(position);
                mChannelBar.changeSelectedChannel(channel.getChannelid());
                //立即执行刷新
                mNewsDataCollectionList.get(channel.getChannelid()).getListview().instantLoad();
            }
            
            @Override
            public void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels) {
                
            }
            
            @Override
            public void onPageScrollStateChanged(int state) {
                
            }
        });
        
        // The adapter starts over an empty mPageViews; initChannelContents later fills that list
        // and calls notifyDataSetChanged on this adapter.
        mViewPagerAdapter =new ViewPagerAdapter(mPageViews);
        mRootView.setAdapter(mViewPagerAdapter);
    }
    
    /**
     * Rebuilds every page from scratch. It clears the views and the map, then, for each channel,
     * inflates a page, pairs it with a new NewsDataCollection, picks the adapter by template and
     * wires the refresh header to GetCollectionTask. It then registers the tab strip and loads
     * page 0.
     */
    private void initChannelContents(List<Channel> channelList){
        mPageViews.clear();
        mNewsDataCollectionList.clear();
        for(Channel channel:channelList){
            FrameLayout pageView = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.news_home_view_layout, null, false);
            final MyRefreshListView listView =(MyRefreshListView)pageView.findViewById(R.id.news_list);
            NewsDataCollection dataCollection =new NewsDataCollection();
            mNewsDataCollectionList.put(channel.getChannelid(), dataCollection);
            listView.setRefreshHeaderViewInfo(new RefreshHeaderViewInfo(this));
            
            BaseAdapter listAdapter ;
            // Template 1 gets NormalNewsAdapter and any other template gets PicNewsAdapter. Both
            // wrap dataCollection.getNewsCollectionList(), the same list object GetCollectionTask
            // clears and refills, so changing that list and notifying the adapter is enough to
            // redraw.
            if(channel.getTemplate()==1)
                listAdapter=new NormalNewsAdapter(dataCollection.getNewsCollectionList());
            else
                listAdapter=new PicNewsAdapter(dataCollection.getNewsCollectionList());
            
            listView.setAdapter(listAdapter);
            
            // The template also fixes the server type requested on refresh: template 1 asks for
            // "1" and others ask for "2". GetCollectionTask then writes type "1" into channel 0
            // and every other type into channel 1.
            if(channel.getTemplate()==1){
                listView.setOnRefreshHeaderListener(new OnRefreshListener() {
                    
                    @Override
                    public void onRefresh() {
                        new GetCollectionTask().execute("1");
                        
                    }
                });
            }else{
                listView.setOnRefreshHeaderListener(new OnRefreshListener() {
                    
                    @Override
                    public void onRefresh() {
                        new GetCollectionTask().execute("2");
                        
                    }
                });
            }
            dataCollection.setListview(listView);
            dataCollection.setAdapter(listAdapter);
            mPageViews.add(pageView);
        }
        
        // Tapping a tab finds that channel's pager position and jumps there without animation; an
        // id that is not found gives -1 and is ignored.
        mChannelBar.setTitleChannels(mChannelList, false, new ChannelBar.OnChannelSwitchListener() {
            
            @Override
            public void onChannelSwitched(Channel channel) {
                int position =getChannelPosition(channel.getChannelid());
                if(position!=-1)
                    mRootView.setCurrentItem(position, false);
            }
        });
        mViewPagerAdapter.notifyDataSetChanged();
        // The first page is not left to onPageSelected; the lines below load it explicitly once
        // the pages exist.
        mRootView.setCurrentItem(0, false);
        //刷新第一個界面內容
        if(mChannelList.size()>0)
            mNewsDataCollectionList.get(mChannelList.get(0).getChannelid()).getListview().instantLoad();
    }
    
    /**
     * 獲得channelId得到其在ChannerList的position
     * @param channelId
     * @return
     */
    private int getChannelPosition(String channelId){
        // A linear scan returning the first index whose channel id equals channelId, or -1 if none
        // does. For example, PICNEWS_COLLECT_ID gives 1. channelId must not be null, because
        // equals is called on it.
        int pos =-1;
        for(int i=0;i<mChannelList.size();i++){
            if(channelId.equals(mChannelList.get(i).getChannelid())){
                pos =i;
                break;
            }
        }
        return pos;
    }
    
    /**
     * Binds template-1 rows showing a thumbnail and title. A tap opens the detail screen that
     * matches the news type, and a long press asks before removing the collection from channel 0.
     */
    private class NormalNewsAdapter extends BaseAdapter{
        
        /**
         * The constructor replaces this initial list with the caller's list, so the adapter works
         * directly on the NewsDataCollection's list.
         */
        private List<NewsCollectionData> newsList = new ArrayList<NewsCollectionData>();
        public NormalNewsAdapter(List<NewsCollectionData> newsList){
            this.newsList = newsList;
        }
        
        @Override
        public int getCount() {
            return newsList.size();
        }
        
        @Override
        public NewsCollectionData getItem(int position) {
            return newsList.get(position);
        }
        
        @Override
        public long getItemId(int position) {
            return position;
        }
        
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Inflates and caches the child views only for a new row; a recycled row reuses the
            // ViewHolder stored in its tag.
            if(convertView == null){
                viewHolder =new ViewHolder();
                convertView = LayoutInflater.from(CollectActivity.this).inflate(R.layout.news_home_list_item, parent, false);
                viewHolder.newsPic =(ImageView)convertView.findViewById(R.id.news_pic);
                viewHolder.newsTitle =(TextView)convertView.findViewById(R.id.news_title);
                viewHolder.likeImg =(ImageView)convertView.findViewById(R.id.picture_news_like);
                viewHolder.msgImg=(ImageView)convertView.findViewById(R.id.msg_img);
                viewHolder.divider =convertView.findViewById(R.id.devider_line);
                
                convertView.setTag(viewHolder);
            }else{
                viewHolder =(ViewHolder)convertView.getTag();
            }
            // These resets run on every bind because a recycled row may carry visibility and
            // colors from an earlier item or mode.
            viewHolder.likeImg.setVisibility(View.GONE);
            viewHolder.msgImg.setVisibility(View.GONE);
            
            if(Settings.NIGHT_MODE){
                viewHolder.newsTitle.setTextColor(Color.WHITE);
                viewHolder.divider.setBackgroundColor(Color.BLACK);
            }else{
                viewHolder.newsTitle.setTextColor(Color.BLACK);
                viewHolder.divider.setBackgroundResource(R.drawable.table_split_line);
            }
            // Splits the picture field on commas and uses only the first entry; for example,
            // "a.jpg,b.jpg" loads a.jpg. A null field yields an empty array and takes the
            // placeholder branch.
            String[] picstr = splitPicStr(newsList.get(position).getNewspicUrl());
            if (picstr.length > 0) {
                // The image is cleared before the asynchronous load so a recycled row does not
                // show the previous item's picture meanwhile; the requested size is 97 by 53 dp
                // converted to pixels.
                viewHolder.newsPic.setImageDrawable(null);
                mImageLoader.loadImage(picstr[0], viewHolder.newsPic, DensityUtils.dp2px(CollectActivity.this, 97),
                        DensityUtils.dp2px(CollectActivity.this, 53), new ImageLoader.OnLoadListener() {
                            public void onLoad(Bitmap bitmap, View targetView, String imageName) {
                                // A null bitmap leaves the image cleared rather than replacing it.
                                if (bitmap != null) {
                                    ((ImageView) targetView).setImageBitmap(bitmap);
                                }
                            }
                        });
            } else {
                viewHolder.newsPic.setImageDrawable(null);
                // With no picture, the placeholder is set as the background behind an empty image.
                viewHolder.newsPic.setBackgroundResource(R.drawable.newlist_194x116);
            }
            viewHolder.newsTitle.setText(getItem(position).getNewstitle());
         
            convertView.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // News types 1 and 3 open NewsDetailActivity and every other type opens
                    // PictureDetailsActivity. The news id travels as a long, so a non-numeric id
                    // makes Long.parseLong throw.
                    if(newsList.get(position).getNewstype() == 1 ||newsList.get(position).getNewstype() == 3){
                        Intent intent =new Intent(CollectActivity.this, NewsDetailActivity.class);
                        intent.putExtra("INTENT_NEWS_ID", Long.parseLong(newsList.get(position).getNewsid()));
                        startActivity(intent);
                    }else{
                        Intent intent =new Intent(CollectActivity.this,PictureDetailsActivity.class);
                        intent.putExtra("INTENT_NEWS_ID", Long.parseLong(newsList.get(position).getNewsid()));
                        startActivity(intent);
                    }
                }
            });
            
            // Returning true marks the long press as consumed, so the row's click listener does
            // not also fire for the same touch.
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                
                @Override
                public boolean onLongClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(CollectActivity.this);
                    builder.setIcon(android.R.drawable.ic_dialog_info);
                    builder.setTitle(getString(R.string.prompt_isSure_to_cancel_collecting));
                    builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // position is the value captured when this row was last bound, and it
                            // indexes the same list that is removed from below.
                            NewsCollectionData collectionData =newsList.get(position);
                            //有联网去掉联网的收藏
                            if(!"-100".equals(AppContents.getUserInfo().getUserid())&&CommonUtils.checkNetworkState(CollectActivity.this))
                                new CancelCollection().execute(collectionData.getCollectid());
                            
                            //本地数据库去掉
                            try {
                                // The local delete is matched by user id and news id. Only after
                                // it succeeds does the code show the toast and remove and redraw
                                // the item in channel 0. On SQLException, the stack trace is
                                // printed and the list is left unchanged.
                                mCollectionDao.deleteCollectionByUseridAndNewsid(AppContents.getUserInfo().getUserid(), collectionData.getNewsid());
                                Toast.makeText(CollectActivity.this, R.string.prompt_cancel_collect_succeeded, Toast.LENGTH_SHORT).show();
                                mNewsDataCollectionList.get(mChannelList.get(0).getChannelid()).getNewsCollectionList().remove(position);
                                mNewsDataCollectionList.get(mChannelList.get(0).getChannelid()).getAdapter().notifyDataSetChanged();
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    });
                    builder.create().show();
                    return true;
                }
            });
            
            return convertView;
        }
        /**
         * 分隔url图片地址
         * @param picstr
         * @return
         */
        private String[] splitPicStr(String picstr) {
            // Starts as an empty array so a null input returns length 0 instead of null.
            String[] piclist = new String[]{};
            if(picstr !=null){
                piclist = picstr.split(",");
            }
            return piclist;
        }

        class ViewHolder{
            ImageView newsPic;
            TextView newsTitle;
            ImageView likeImg;
            ImageView msgImg;
            View divider;
        }
        
    }
    
    /**
     * Binds picture-channel rows: a wide image with its title under it. Tap and long press behave
     * like NormalNewsAdapter, except that removal updates channel 1.
     */
    private class PicNewsAdapter extends BaseAdapter{
        private List<NewsCollectionData> newsList =new ArrayList<NewsCollectionData>();
        public PicNewsAdapter(List<NewsCollectionData> newsList){
            this.newsList =newsList;
        }
        @Override
        public int getCount() {
            return newsList.size();
        }
        
        @Override
        public NewsCollectionData getItem(int position) {
            return newsList.get(position);
        }
        
        @Override
        public long getItemId(int position) {
            return position;
        }
        
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            PicViewHolder picViewHolder;
            if(convertView == null){
                picViewHolder =new PicViewHolder();
                convertView = LayoutInflater.from(CollectActivity.this).inflate(R.layout.collect_photo_item, parent, false);
                picViewHolder.picCollectionImg =(ImageView)convertView.findViewById(R.id.pic_collect_photo_imageview);
                // Sets the image height once, when the row is inflated, to half of the display
                // width minus 20 dp. For example, at width 720 px and density 2, (720 - 40) / 2 =
                // 340 px.
                picViewHolder.picCollectionImg.getLayoutParams().height =(Settings.DISPLAY_WIDTH-DensityUtils.dp2px(CollectActivity.this, 20))/2;
                picViewHolder.picCollectionText =(TextView)convertView.findViewById(R.id.pic_collect_photo_textview);
                convertView.setTag(picViewHolder);
            }else{
                picViewHolder =(PicViewHolder)convertView.getTag();
            }
            
            if(Settings.NIGHT_MODE)
                picViewHolder.picCollectionText.setTextColor(Color.WHITE);
            else
                picViewHolder.picCollectionText.setTextColor(Color.BLACK);
            
            // Loads only when the URL is non-null and non-empty. Unlike NormalNewsAdapter, the
            // whole field is used as a single URL, requested at the full width minus 20 dp by half
            // that.
            if(newsList.get(position).getNewspicUrl()!=null&&newsList.get(position).getNewspicUrl().length()>0){
                String imgUrl = newsList.get(position).getNewspicUrl();
                picViewHolder.picCollectionImg.setImageDrawable(null);
                mImageLoader.loadImage(imgUrl, picViewHolder.picCollectionImg, Settings.DISPLAY_WIDTH 
                        - DensityUtils.dp2px(CollectActivity.this, 20), (Settings.DISPLAY_WIDTH 
                                - DensityUtils.dp2px(CollectActivity.this, 20)) / 2, new ImageLoader.OnLoadListener() {
                                    public void onLoad(Bitmap bitmap, View targetView, String imageName) {
                                        if(bitmap != null) {
                                            ((ImageView)targetView).setImageBitmap(bitmap);
                                        }
                                    }
                                });
            }else{
                picViewHolder.picCollectionImg.setImageDrawable(null);
            }
            picViewHolder.picCollectionText.setText(newsList.get(position).getNewstitle());
            // The id and type are copied into finals at bind time, so the click listener uses the
            // values of the item bound to this row.
            final String newsId =newsList.get(position).getNewsid();
            final long newsType =newsList.get(position).getNewstype();
            convertView.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    if(newsType == 1 ||newsType == 3){
                        Intent intent =new Intent(CollectActivity.this, NewsDetailActivity.class);
                        intent.putExtra("INTENT_NEWS_ID", Long.parseLong(newsId));
                        startActivity(intent);
                    }else{
                        Intent intent =new Intent(CollectActivity.this, PictureDetailsActivity.class);
                        intent.putExtra("INTENT_NEWS_ID", Long.parseLong(newsId));
                        startActivity(intent);
                    }
                    
                }
            });
            
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                
                @Override
                public boolean onLongClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(CollectActivity.this);
                    builder.setIcon(android.R.drawable.ic_dialog_info);
                    builder.setTitle(getString(R.string.prompt_isSure_to_cancel_collecting));
                    builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // As in NormalNewsAdapter, the remote cancel is only started here and
                            // does not gate the local delete that follows.
                            NewsCollectionData collectionData =newsList.get(position);
                            //有联网去掉联网的收藏
                            if(!"-100".equals(AppContents.getUserInfo().getUserid())&&CommonUtils.checkNetworkState(CollectActivity.this))
                                new CancelCollection().execute(collectionData.getCollectid());
                            
                            //本地数据库去掉
                            try {
                                mCollectionDao.deleteCollectionByUseridAndNewsid(AppContents.getUserInfo().getUserid(), collectionData.getNewsid());
                                Toast.makeText(CollectActivity.this, R.string.prompt_cancel_collect_succeeded, Toast.LENGTH_SHORT).show();
                                // This adapter serves only the picture channel, so removal always
                                // targets channel index 1.
                                mNewsDataCollectionList.get(mChannelList.get(1).getChannelid()).getNewsCollectionList().remove(position);
                                mNewsDataCollectionList.get(mChannelList.get(1).getChannelid()).getAdapter().notifyDataSetChanged();
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    });
                    builder.create().show();
                    return true;
                }
            });
            return convertView;
        }
        
        class PicViewHolder{
            ImageView picCollectionImg;
            TextView picCollectionText;
        }
    }
    
    
    /**
     * Refreshes one page: the single argument is the server type, "1" or "2". doInBackground runs
     * the request off the UI thread, and onPostExecute stores the result and redraws the matching
     * page on the UI thread.
     */
    private class GetCollectionTask extends AsyncTask<String,Void, GetCollectResult> {
        String mType;
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected GetCollectResult doInBackground(String... params) {
            // The type is kept in a field so onPostExecute can choose which channel to refill.
            mType=params[0];
            // The request carries the current user id, session id, the requested type and a site
            // id of "1".
            JSONAccessor jsonAccessor = new JSONAccessor(CollectActivity.this,1);
            GetCollectParam param = new GetCollectParam();
            param.setAction("GetUserCollect");
            param.setUserid(AppContents.getUserInfo().getUserid());
            param.setSessionid(AppContents.getUserInfo().getSessionid());
            param.setType(mType);
            param.setSiteid("1");
            return jsonAccessor.execute(
                    "http://api.news.example:82/app/UserServlet", param, GetCollectResult.class);
        }
        
        @Override
        protected void onPostExecute(GetCollectResult result) {
            super.onPostExecute(result);
            // Server rows are upserted only for a non-null result with code 1. Otherwise nothing
            // is written, but the page is still reloaded from the database below, so previously
            // saved collections still show.
            if(result !=null){
                if(result.getCode()==1){
                    for(NewsCollectionData collectionData:result.getCollectList()){
                        try {
                            // A failed upsert is printed and skipped, and the remaining rows are
                            // still processed.
                            mCollectionDao.createOrUpdate(collectionData);
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            
            // Type "1" refills channel 0, and any other value refills channel 1.
            if("1".equals(mType)){
                // The list is cleared before the query, so if the query throws, the page ends up
                // empty rather than stale.
                mNewsDataCollectionList.get(mChannelList.get(0).getChannelid()).getNewsCollectionList().clear();
                List<NewsCollectionData> newsList = null;
                try {
                    newsList = mCollectionDao.findCollectionByUseridAndType(AppContents.getUserInfo().getUserid(), "1");
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                if(newsList !=null){
                    mNewsDataCollectionList.get(mChannelList.get(0).getChannelid()).getNewsCollectionList().addAll(newsList);
                }
                mNewsDataCollectionList.get(mChannelList.get(0).getChannelid()).getAdapter().notifyDataSetChanged();
                // Ends the refresh-header state that the pull or instantLoad started, whether or
                // not the fetch succeeded.
                mNewsDataCollectionList.get(mChannelList.get(0).getChannelid()).getListview().onRefreshHeaderComplete();
            }else{
                mNewsDataCollectionList.get(mChannelList.get(1).getChannelid()).getNewsCollectionList().clear();
                List<NewsCollectionData> picNewsList = null;
                try {
                    picNewsList = mCollectionDao.findCollectionByUseridAndType(AppContents.getUserInfo().getUserid(), "2");
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                if(picNewsList !=null){
                    mNewsDataCollectionList.get(mChannelList.get(1).getChannelid()).getNewsCollectionList().addAll(picNewsList);
                }
                mNewsDataCollectionList.get(mChannelList.get(1).getChannelid()).getAdapter().notifyDataSetChanged();
                mNewsDataCollectionList.get(mChannelList.get(1).getChannelid()).getListview().onRefreshHeaderComplete();
            }
        }
    }
    
    /**
     * Sends a CancelCollect request with the user id, session id and the collect id passed as the
     * only argument. The dialog handler has already deleted the local row, whatever this request
     * returns.
     */
    private class CancelCollection extends AsyncTask<String, Void, CancelCollectResult> {
        
        @Override
        protected CancelCollectResult doInBackground(String... params) {
            CancelCollectParam cParam=new CancelCollectParam();
            cParam.setAction("CancelCollect");
            cParam.setUserid(AppContents.getUserInfo().getUserid());
            cParam.setSessionid(AppContents.getUserInfo().getSessionid());
            cParam.setCollectid(params[0]);
            JSONAccessor jsonAccessor = new JSONAccessor(CollectActivity.this,1);
            return jsonAccessor.execute(
                    "http://api.news.example:82/app/NewsServlet", cParam, CancelCollectResult.class);
        }
        
        @Override
        protected void onPostExecute(CancelCollectResult result) {
            super.onPostExecute(result);
            if(result !=null){
                int code =result.getCode();
                switch (code) {
                case 1:
                    
                    break;

                default:
                    break;
                }
            }
        }
    }
}
