/*
 * Shows push messages in one list, grouped under today, yesterday and earlier headers. On create
 * it reads the messages stored in the local database, sorts them into three day buckets by push
 * time, then starts a load from the server. A pull-to-refresh request has no cursor; it replaces
 * the stored rows and the in-memory list. A load-more request, started when the list is scrolled
 * to its end while a footer is shown, sends the push time of the last fetched item and appends.
 * After each load the buckets are rebuilt from mPushNews, and the adapter reads them in the order
 * today, yesterday, earlier.
 */
package com.pribevan.zjnews.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daoshun.lib.communication.http.JSONAccessor;
import com.daoshun.lib.util.DensityUtils;
import com.daoshun.lib.view.OnRefreshListener;
import com.pribevan.zjnews.R;
import com.pribevan.zjnews.common.Settings;
import com.pribevan.zjnews.data.NewsData;
import com.pribevan.zjnews.data.PushNews;
import com.pribevan.zjnews.db.dao.MessageDao;
import com.pribevan.zjnews.net.data.GetPushParam;
import com.pribevan.zjnews.net.data.GetPushResult;
import com.pribevan.zjnews.util.CacheImageLoader;
import com.pribevan.zjnews.util.ImageLoader;
import com.pribevan.zjnews.view.MoreFooter;
import com.pribevan.zjnews.view.MyRefreshListView;
import com.pribevan.zjnews.view.RefreshHeaderViewInfo;

import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MessageActivity extends BaseActivity {
    private Button back;
    private List<PushNews> mPushNews = new ArrayList<>();//全部推送消息集合
    private List<PushNews> mTodayPushNews = new ArrayList<>();//今日推送消息集合
    private List<PushNews> mYesDayPushNews = new ArrayList<>();//昨日推送消息集合
    private List<PushNews> mBeforePushNews = new ArrayList<>();//昨日以前推送消息集合
    /**
     * Cursor for the next load-more request, set to the push time of the last item in each
     * non-empty server page; null means the next task is treated as a refresh.
     */
    private String mLastPushtime = null;
    /**
     * Only the zero check in onPostExecute reads this: zero removes the load-more footer, any
     * other value keeps one.
     */
    private int mRemainedCount;//服务端返回的剩余总数
    /**
     * While non-null, the scroll listener starts no second load-more; only the task it points to
     * clears it when it finishes.
     */
    private MessageTask mMoreTask;//进行中的加载更多任务
    private MessageAdapter mAdapter;
    private MyRefreshListView messageListView;
    private MoreFooter moreFooter;
    private MessageDao messageDao;

    private CacheImageLoader mImageLoader;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_layout);
        // setupView must run first, because initview and addListener use the list view and button
        // it looks up.
        setupView();
        initview();
        addListener();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initview() {
        mAdapter = new MessageAdapter();
        try {
            // If this throws, messageDao stays null and the later DAO calls in this class have no
            // guard against that.
            messageDao = new MessageDao(mApplication.mHelper);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        mImageLoader = new CacheImageLoader(this);

        loadMessageByLocal();//首先加载本地消息列表
        
        initChannelContents();
    }
    
    /**
     * Loads stored messages into mPushNews and sorts each into one bucket using getday: 0 goes to
     * today, 1 to yesterday, and any other value to earlier.
     */
    private void loadMessageByLocal() {
    	mPushNews.clear();
    	try {
    		mPushNews.addAll(messageDao.queryForAll());
    	} catch (SQLException e) {
    		e.printStackTrace();
    	}
    	// An empty table or a failed query returns here before the buckets are cleared, so they
    	// keep whatever they already held.
    	if (mPushNews == null || mPushNews.size() <= 0) {
    		return;
    	}
    	mTodayPushNews.clear();
    	mYesDayPushNews.clear();
    	mBeforePushNews.clear();
    	for (PushNews pushNews : mPushNews) {
    		int day = getday(pushNews.getPushtime());
    		if (day == 0) {
    			mTodayPushNews.add(pushNews);
    		} else if (day == 1) {
    			mYesDayPushNews.add(pushNews);
    		} else {
    			mBeforePushNews.add(pushNews);
    		}
    	}
    }

    private void setupView() {
        back = (Button) findViewById(R.id.message_back_btn);
        messageListView = (MyRefreshListView) findViewById(R.id.message_listview);
        mFrontLayout = (LinearLayout) findViewById(R.id.front_layout);
        // Night mode shows the front layout and gives the list an opaque background; day mode
        // hides the layout.
        if (Settings.NIGHT_MODE) {
            mFrontLayout.setVisibility(View.VISIBLE);
            messageListView.setBackgroundColor(Color.parseColor("#2a2836"));
        } else {
            messageListView.setBackgroundColor(Color.parseColor("#002a2836"));
            mFrontLayout.setVisibility(View.GONE);
        }
    }

    private LinearLayout mFrontLayout;

    public void addListener() {
        back.setOnClickListener(new View.OnClickListener() {//返回上一页面

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        messageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view,
                                    int position, long id) {
                // The list reports positions one row ahead of the adapter, so the adapter index is
                // position - 1. A datafrom value of 2 opens a special page. A datafrom value of 1
                // opens text detail for newstype 1 or 3, and picture detail for 2. Any other
                // combination does nothing, and so does a row that holds no message (the footer).
                if (mAdapter.getItem(position - 1) == null) {
                    // A tap on position 0 asks for getItem(-1), which fails all three range checks
                    // and returns null, so it also ends here.
                    return;
                }
                long newsid = mAdapter.getItem(position - 1).getDataid();
                if (mAdapter.getItem(position - 1).getDatafrom() == 2) {
                    Intent intent = new Intent(MessageActivity.this, SpecialNewsActivity.class);
                    intent.putExtra("specialid", newsid);
                    startActivity(intent);
                } else if (mAdapter.getItem(position - 1).getDatafrom() == 1) {
                    if (mAdapter.getItem(position - 1).getNewstype() == 1 || mAdapter.getItem(position - 1).getNewstype() == 3) {
                        Intent intent = new Intent(MessageActivity.this, NewsDetailActivity.class);
                        intent.putExtra("INTENT_NEWS_ID", newsid);
                        startActivity(intent);
                    } else if (mAdapter.getItem(position - 1).getNewstype() == 2) {
                        Intent intent = new Intent(MessageActivity.this, PictureDetailsActivity.class);
                        intent.putExtra("INTENT_NEWS_ID", newsid);
                        startActivity(intent);
                    }
                }
            }
        });

    }

    /**
     * 初始化消息列表内容
     */
    private void initChannelContents() {

        // The footer is created here but not attached; onPostExecute adds it only after a
        // successful result with a non-zero remaining count, so load-more cannot start before
        // then.
        moreFooter = new MoreFooter(this);
        messageListView.setRefreshHeaderViewInfo(new RefreshHeaderViewInfo(this));

        messageListView.setAdapter(mAdapter);
        messageListView.setOnRefreshHeaderListener(new OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Clearing the cursor before creating the task makes the task capture null, so
                // onPostExecute treats it as a refresh and replaces stored data. A refresh is not
                // tracked in mMoreTask and can run while a load-more is in progress.
                mLastPushtime = null;
                new MessageTask().execute();//开启线程加载推送消息
            }
        });

        messageListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // Holds when the last row the list reports is visible, i.e. the user has
                    // scrolled to the very end.
                    if (view.getLastVisiblePosition() + 1 == (view.getAdapter().getCount())) {
                        // A footer is present only while the server reported remaining items, and
                        // a null mMoreTask prevents overlapping load-more requests.
                        if (messageListView.getFooterViewsCount() > 0 && mMoreTask == null) {
                            mMoreTask = new MessageTask();
                            mMoreTask.execute();
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });

        //自动刷新
        messageListView.instantLoad();
    }

    /**
     * Caches the row's child views in the row tag so recycled rows skip findViewById.
     */
    class ViewHolder {

        ImageView messageImg;
        TextView messageText;
        TextView divider;
        TextView titleDay;
    }

    /**
     * Presents the three day buckets as one flat list: all today items, then yesterday, then
     * earlier.
     */
    private class MessageAdapter extends BaseAdapter {
        ViewHolder mViewHolder;
        NewsData newsData;

        @Override
        public int getCount() {
            return mTodayPushNews.size() + mYesDayPushNews.size() + mBeforePushNews.size();
        }

        /**
         * Maps a flat position to a bucket index. With 2 today, 3 yesterday and 4 earlier items,
         * positions 0-1 read today, 2-4 read yesterday at position-2, 5-8 read earlier at
         * position-5, and 9 or a negative position returns null.
         */
        @Override
        public PushNews getItem(int position) {
            if (position >= 0 && position < mTodayPushNews.size()) {
                return mTodayPushNews.get(position);
            }
            if (position >= mTodayPushNews.size() && position < mTodayPushNews.size() + mYesDayPushNews.size()) {
                return mYesDayPushNews.get(position - mTodayPushNews.size());
            }
            if ((position >= mTodayPushNews.size() + mYesDayPushNews.size()) && (position < mTodayPushNews.size() + mYesDayPushNews.size() + mBeforePushNews.size())) {
                return mBeforePushNews.get(position - mTodayPushNews.size() - mYesDayPushNews.size());
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The id is just the flat position, so it changes whenever the buckets are rebuilt.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                mViewHolder = new ViewHolder();
                convertView = LayoutInflater.from(MessageActivity.this).inflate(R.layout.message_item, parent, false);
                mViewHolder.messageImg = (ImageView) convertView.findViewById(R.id.message_imageview);
                mViewHolder.messageText = (TextView) convertView.findViewById(R.id.message_textview);
                mViewHolder.divider = (TextView) convertView.findViewById(R.id.devider);
                mViewHolder.titleDay = (TextView) convertView.findViewById(R.id.time_day_text);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }
            //判断是否要显示日期
            if (position == 0) {
                if (mTodayPushNews.size() != 0) {
                    mViewHolder.titleDay.setVisibility(View.VISIBLE);
                    mViewHolder.titleDay.setText(R.string.today);
                } else if (mYesDayPushNews.size() != 0) {
                    mViewHolder.titleDay.setVisibility(View.VISIBLE);
                    mViewHolder.titleDay.setText(R.string.yesterday);
                } else if (mBeforePushNews.size() != 0) {
                    mViewHolder.titleDay.setVisibility(View.VISIBLE);
                    mViewHolder.titleDay.setText(R.string.before);
                }

            } else if (mYesDayPushNews.size() != 0 && (position == mTodayPushNews.size())) {
                mViewHolder.titleDay.setVisibility(View.VISIBLE);
                mViewHolder.titleDay.setText(R.string.yesterday);

            } else if (mBeforePushNews.size() != 0 && (position == mTodayPushNews.size() + mYesDayPushNews.size())) {
                mViewHolder.titleDay.setVisibility(View.VISIBLE);
                mViewHolder.titleDay.setText(R.string.before);

            } else {
                mViewHolder.titleDay.setVisibility(View.GONE);
            }
            // The divider is made visible first and then hidden below when a header is shown; this
            // must come after the header decision because it reads the header's visibility.
            mViewHolder.divider.setVisibility(View.VISIBLE);
            if (Settings.NIGHT_MODE) {
                mViewHolder.divider.setBackgroundColor(Color.BLACK);
            } else {
                mViewHolder.divider.setBackgroundResource(R.drawable.table_split_line);
            }
            if (mViewHolder.titleDay.getVisibility() == View.VISIBLE) {
                mViewHolder.divider.setVisibility(View.GONE);
            }
            if (Settings.NIGHT_MODE) {
                mViewHolder.messageText.setTextColor(Color.WHITE);
                convertView.setBackgroundColor(Color.parseColor("#00585858"));
            } else {
                convertView.setBackgroundColor(Color.parseColor("#EBEBEB"));
                mViewHolder.messageText.setTextColor(Color.BLACK);
            }
            //显示image
            mViewHolder.messageImg.setImageDrawable(null);
            mImageLoader.loadImage(getItem(position).getNewspic(), mViewHolder.messageImg, DensityUtils.dp2px(MessageActivity.this, 97.0F), DensityUtils.dp2px(MessageActivity.this, 53.0F), new ImageLoader.OnLoadListener() {

                @Override
                public void onLoad(Bitmap bitmap, View targetView,
                                   String imageName) {
                    // A null bitmap leaves the cleared image empty.
                    if (bitmap != null) {
                        ((ImageView) targetView).setImageBitmap(bitmap);
                    }
                }
            });
            //显示文字
            mViewHolder.messageText.setText(getItem(position).getNewstitle());
            newsData = new NewsData();
            newsData.setNewsid(getItem(position).getPushnewsid());
            newsData.setTitle(getItem(position).getNewstitle());
            newsData.setNewspic(getItem(position).getNewspic());
            newsData.setType(getItem(position).getNewstype());
            newsData.setDatafrom(getItem(position).getDatafrom());

            return convertView;
        }
    }

    /**
     * 请求推送消息加载推送消息列表任务
     */
    private class MessageTask extends AsyncTask<String, Void, GetPushResult> {
        // The cursor this task was started with: null for a refresh.
        private final String mPushtime = mLastPushtime;

        @Override
        protected GetPushResult doInBackground(String... params) {
            // The pushtime field is set only for load-more, so a refresh asks for the first page;
            // the action and site id are the same in both cases.
            GetPushParam param = new GetPushParam();
            param.setAction("GetPushList");
            if (mPushtime != null) {
                param.setPushtime(mPushtime);
            }
            param.setSiteid("1");
            // The parsed result may be null, and onPostExecute checks for that before reading it.
            JSONAccessor jsonAccessor = new JSONAccessor(MessageActivity.this, 1);
            return jsonAccessor.execute("http://push.service.example:82/api/UserServlet", param, GetPushResult.class);
        }

        @Override
        protected void onPostExecute(GetPushResult result) {
            super.onPostExecute(result);
            // A null starting cursor means this task was a pull-to-refresh, so the header spinner
            // is closed; otherwise the load-more footer is closed.
            if (mPushtime == null) {
                messageListView.onRefreshHeaderComplete();
            } else {
                messageListView.onRefreshFooterComplete();
            }
            // Compared by identity, so a refresh finishing while a load-more is still running does
            // not unblock a second load-more.
            if (mMoreTask == this) {
                mMoreTask = null;
            }

            // Only a non-null result with code 1 updates data and the footer; any other result
            // still falls through to the adapter notify below.
            if (result != null && 1 == result.getCode()) {
                mRemainedCount = result.getTotal();

                try {
                    // An empty page leaves the lists, stored rows and cursor unchanged, though the
                    // footer is still updated from the total.
                    if (result.getPushList() != null && result.getPushList().size() > 0) {
                        // On refresh the stored rows are replaced by this page and the in-memory
                        // list is emptied, so only the new page remains. Load-more pages are
                        // appended in memory only and are not written to the database.
                        if (mPushtime == null) {
                            messageDao.deleteAllPush();
                            messageDao.insertPushNews(result.getPushList());
                            mPushNews.clear();
                        }
                        // Buckets are rebuilt from the whole of mPushNews rather than just the new
                        // page, because the day split depends on the current date and on every
                        // item.
                        mTodayPushNews.clear();
                        mYesDayPushNews.clear();
                        mBeforePushNews.clear();
                        // The next load-more sends this item's push time as its cursor.
                        mLastPushtime = result.getPushList().get(result.getPushList().size() - 1).getPushtime();

                        mPushNews.addAll(result.getPushList());
                        for (PushNews pushNews : mPushNews) {
                            int day = getday(pushNews.getPushtime());
                            if (day == 0) {
                                mTodayPushNews.add(pushNews);
                            } else if (day == 1) {
                                mYesDayPushNews.add(pushNews);
                            } else {
                                mBeforePushNews.add(pushNews);
                            }
                        }
                    }
                    if (mRemainedCount == 0) {
                        // With a zero remaining total the footer goes away, which also disables
                        // load-more because the scroll listener requires a footer.
                        messageListView.removeFooterView(moreFooter);
                    } else {
                        // The count check keeps the footer from being added twice across repeated
                        // successful loads.
                        if (messageListView.getFooterViewsCount() == 0) {
                            messageListView.addFooterView(moreFooter);
                        }
                        moreFooter.reset();
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }

            }
            // Notifying after a failure too keeps the list in step with the completed header or
            // footer state.
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }

    }

    @SuppressLint("SimpleDateFormat")
    private int getday(String pushTime) {
        // A push time that fails to parse keeps this default and is filed under earlier.
        int resultDay = 2;
        Date d = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date oldData = sdf.parse(pushTime);
            sdf = new SimpleDateFormat("yyyy-MM-dd");
            // Formatting now as a date alone and parsing it back gives today's local midnight,
            // which both comparisons below measure against.
            String currentDay = sdf.format(d);
            Date myDate = sdf.parse(currentDay);
            if (myDate.getTime() - oldData.getTime() > 0 && myDate.getTime() - oldData.getTime() <= 24 * 60 * 60 * 1000) {
                resultDay = 1;
            } else if (myDate.getTime() - oldData.getTime() <= 0) {
                resultDay = 0;
            } else {
                resultDay = 2;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return resultDay;
    }
}
