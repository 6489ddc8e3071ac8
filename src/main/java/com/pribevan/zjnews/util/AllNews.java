/*
 * Stores content for offline reading. For each channel in the local channel table it fetches the
 * first news page (sortid 0) and replaces that channel's cached list with it. It then fetches the
 * static detail JSON for each item that is not a topic and stores it. The work runs in a private
 * AsyncTask on the shared pool executor. A SQLException ends the whole loop, but onPostExecute
 * still sends the broadcast, so listeners are told the run finished whether or not every channel
 * was stored.
 */
package com.pribevan.zjnews.util;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.daoshun.lib.communication.http.JSONAccessor;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.pribevan.zjnews.data.Channel;
import com.pribevan.zjnews.data.NewsData;
import com.pribevan.zjnews.db.DatabaseHelper;
import com.pribevan.zjnews.db.dao.ChannelDao;
import com.pribevan.zjnews.db.dao.NewsDao;
import com.pribevan.zjnews.db.dao.NewsDetailDao;
import com.pribevan.zjnews.net.data.GetNewsListParam;
import com.pribevan.zjnews.net.data.GetNewsListResult;
import com.pribevan.zjnews.net.data.NewsDetailsResult;

import java.sql.SQLException;
import java.util.List;

/**
 * Offline download: the first page of every cached channel and the articles in it are stored in
 * the database, then the broadcast "com.PribeVan.action.load" is sent.
 */
public class AllNews {

	private Context mContext;

	public AllNews(Context context) {
		// The application context is kept because the background task can outlive the screen that
		// started it.
		mContext = context.getApplicationContext();
	}

	/**
	 * Returns at once; the download runs in the background, on the pool executor so that it does
	 * not hold up the app's other AsyncTasks.
	 */
	public void loadAllNews() {
		new LoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private class LoadTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// All three DAOs share one helper from OpenHelperManager, so the list rows and the
				// detail rows go through the same database.
				DatabaseHelper helper = OpenHelperManager.getHelper(mContext, DatabaseHelper.class);
				ChannelDao channelDao = new ChannelDao(helper);
				NewsDao newsDao = new NewsDao(helper);
				NewsDetailDao newsDetailDao = new NewsDetailDao(helper);
				JSONAccessor accessor = new JSONAccessor(mContext, 1);
				JSONAccessor staticAccessor = new JSONAccessor(mContext, 2);

				List<Channel> channels = channelDao.queryChannelList();
				for (Channel channel : channels) {
					GetNewsListParam param = new GetNewsListParam();
					param.setChannelid(channel.getChannelid());
					param.setSortid(0);
					GetNewsListResult result = accessor.execute("http://api.news.example:82/app/NewsServlet", param,
							GetNewsListResult.class);
					// A null, listless or empty reply skips the channel before anything is
					// cleared. A failed fetch therefore leaves the channel's old cached rows in
					// place instead of emptying it.
					if (result == null || result.getNewsList() == null || result.getNewsList().size() == 0) {
						continue;
					}
					// Like a first page in the channel screens: the cached rows are replaced.
					newsDao.clearNewsByChannel(channel.getChannelid());
					// Clearing before inserting keeps the channel's stored list to exactly this
					// page; without it the old rows would stay alongside the new ones.
					newsDao.insertNews(result.getNewsList());

					for (NewsData news : result.getNewsList()) {
						// datafrom 2 is a special topic, whose newsid is no article id.
						if (news.getDatafrom() == 2) {
							continue;
						}
						// Each article's detail is one static JSON file per news id, fetched with
						// the second accessor and no parameter object.
						NewsDetailsResult detailsResult = staticAccessor.execute(
								"http://newsapi.example:82/upload/newsjson/1/newsdetail/" + String.valueOf(news.getNewsid())
										+ ".json", null, NewsDetailsResult.class);
						// Codes 0 and 1 both count as success. Any other code, or a missing
						// detail, skips just that article and the loop goes on with the next one.
						if (detailsResult != null && (detailsResult.getCode() == 1 || detailsResult.getCode() == 0)
								&& detailsResult.getNewsDetail() != null) {
							newsDetailDao.addNewsData(detailsResult.getNewsDetail());
						}
					}
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// This runs on the main thread after doInBackground returns, including after a
			// SQLException was caught and printed.
			mContext.sendBroadcast(new Intent("com.PribeVan.action.load"));
		}
	}
}
