/*
 * Holds process-wide static state: the current UserInfo and the LabelResult, both built from
 * stored data in init. init must run before the getters return anything but null. It also copies
 * saved mode settings from the "config" preferences into the Settings statics, matches the saved
 * city name against cached city channels to set the city code, and starts LoadTask. LoadTask
 * replaces the cached cities and labels with the server's, publishes a reloaded LabelResult, and
 * then downloads the label pictures.
 */
package com.pribevan.zjnews.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.daoshun.lib.communication.http.JSONAccessor;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.pribevan.zjnews.data.Channel;
import com.pribevan.zjnews.data.UserInfo;
import com.pribevan.zjnews.db.DatabaseHelper;
import com.pribevan.zjnews.db.dao.ChannelDao;
import com.pribevan.zjnews.net.data.GetChannelListParam;
import com.pribevan.zjnews.net.data.GetChannelListResult;
import com.pribevan.zjnews.net.data.LabelParam;
import com.pribevan.zjnews.net.data.LabelResult;
import com.pribevan.zjnews.util.FileLoader;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the logged-in user and the label list, and loads the saved settings at start-up.
 */
public class AppContents {

	/**
	 * Parent id of all city channels. It is used both to query the cached cities and to request
	 * them from the server.
	 */
	private static final String CITY_PARENT_ID = "04000000";

	/**
	 * Assigned only in init; callers share this one instance.
	 */
	private static UserInfo mUserInfo;
	/**
	 * volatile because LoadTask replaces it on a background thread while UI code may read it.
	 */
	private static volatile LabelResult mLabelResult;

	/**
	 * Called once from ZJNewsApplication.start(). Loads what earlier runs saved, then fetches the
	 * label list and the city list in the background.
	 */
	public static void init(Context context) {
		mUserInfo = new UserInfo(context);
		mLabelResult = new LabelResult(context);

		SharedPreferences config = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		// Each setting keeps the current value in Settings when no key has been saved.
		Settings.NIGHT_MODE = config.getBoolean("night", Settings.NIGHT_MODE);
		Settings.FONT_SIZE = config.getInt("font", Settings.FONT_SIZE);
		Settings.NO_PICTURE_MODE = config.getBoolean("pic_model", Settings.NO_PICTURE_MODE);
		Settings.PUSH_MODE = config.getBoolean("push", Settings.PUSH_MODE);

		DatabaseHelper helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);

		// The code of the saved city comes from the cached city channels. Without a match the
		// defaults stay.
		String city = context.getSharedPreferences("selectcity", Context.MODE_PRIVATE).getString("city", "");
		if (!"".equals(city)) {
			try {
				// Reads the cities cached by an earlier run. This run's fetch only starts after
				// this lookup, so a newly added city can only match on the next start.
				List<Channel> cities = new ChannelDao(helper).getChannelsByParent(CITY_PARENT_ID);
				for (Channel channel : cities) {
					if (city.equals(channel.getChannelname())) {
						Settings.SELECT_CITY = city;
						Settings.SELECT_CITY_CODE = channel.getChannelid();
						break;
					}
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		// The pool executor keeps the start-up fetches from holding up the screens' AsyncTasks.
		new LoadTask(context.getApplicationContext(), helper).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public static UserInfo getUserInfo() {
		return mUserInfo;
	}

	public static LabelResult getLabelResult() {
		return mLabelResult;
	}

	public static String getPushUid(Context context) {
		return context.getSharedPreferences("push", Context.MODE_PRIVATE).getString("uid", "");
	}

	public static String getPushChannelid(Context context) {
		return context.getSharedPreferences("push", Context.MODE_PRIVATE).getString("channelid", "");
	}

	/**
	 * Fetches the labels and the cities in the background, caches them, then downloads the label
	 * pictures into Settings.PIC_PATH, unless Settings.NO_PICTURE_MODE is on.
	 */
	private static class LoadTask extends AsyncTask<Void, Void, LabelResult> {
		private Context mContext;
		private DatabaseHelper mHelper;

		public LoadTask(Context context, DatabaseHelper helper) {
			mContext = context;
			mHelper = helper;
		}

		@Override
		protected LabelResult doInBackground(Void... params) {
			// Both requests below run one after the other on this background thread. The label
			// fetch runs even when the city fetch fails.
			JSONAccessor accessor = new JSONAccessor(mContext, 1);

			GetChannelListParam channelParam = new GetChannelListParam();
			channelParam.setAction("getChildChannels");
			channelParam.setChannelid(CITY_PARENT_ID);
			GetChannelListResult channelResult = accessor.execute("http://api.news.example:82/app/ChannelServlet",
					channelParam, GetChannelListResult.class);
			// Only a non-empty list replaces the cache, so a failed or empty response keeps the
			// cities from the earlier run.
			if (channelResult != null && channelResult.getChannelList() != null
					&& channelResult.getChannelList().size() > 0) {
				List<Channel> cities = new ArrayList<Channel>();
				for (Channel channel : channelResult.getChannelList()) {
					// The parent itself may come back in the list; it is no city.
					if (!CITY_PARENT_ID.equals(channel.getChannelid())) {
						// Setting the parent id lets getChannelsByParent in init find each city on
						// the next start.
						channel.setParentid(CITY_PARENT_ID);
						cities.add(channel);
					}
				}
				try {
					ChannelDao channelDao = new ChannelDao(mHelper);
					// Deleting first means cities the server no longer returns do not stay in the
					// cache.
					channelDao.deleteChannelByParent(CITY_PARENT_ID);
					channelDao.insertChannels(cities);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}

			LabelParam labelParam = new LabelParam();
			labelParam.setAction("GetLabel");
			labelParam.setSiteid(1);
			LabelResult labelResult = accessor.execute("http://api.news.example:82/app/SystemServlet", labelParam,
					LabelResult.class);
			if (labelResult != null && labelResult.getCode() == 1 && labelResult.getLabelList() != null) {
				// The data is saved through the old instance, then a fresh instance is read back
				// and published to the volatile field.
				mLabelResult.saveLabelInfo(labelResult);
				// Reloading fills in the local picture names.
				mLabelResult = new LabelResult(mContext);
				return mLabelResult;
			}
			// Null tells onPostExecute that there is nothing to download.
			return null;
		}

		@Override
		protected void onPostExecute(LabelResult result) {
			// Runs on the UI thread. NO_PICTURE_MODE is read at this moment, not when the task
			// started.
			if (result != null && !Settings.NO_PICTURE_MODE) {
				// FileLoader skips pictures already saved.
				FileLoader fileLoader = new FileLoader(mContext, Settings.PIC_PATH);
				for (LabelResult.Label label : result.getLabelList()) {
					if (label.getPicUrl() != null && label.getPicUrl().length() > 0) {
						// No listener is passed, so nothing is notified when a file finishes.
						fileLoader.loadFile(label.getPicUrl(), null);
					}
				}
			}
		}
	}
}
