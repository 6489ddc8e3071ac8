/*
 * Sends the server an "UpdateDeviceInfo" request built from the two push ids, the followed channel
 * ids and the global push switch, and posts it off the main thread through JSONAccessor. The task
 * holds only its constructor arguments. An AsyncTask runs once, so each update needs a new
 * instance, and the returned result goes to no handler here.
 */
package com.pribevan.zjnews.push;

import android.content.Context;
import android.os.AsyncTask;

import com.daoshun.lib.communication.http.JSONAccessor;
import com.pribevan.zjnews.common.Settings;
import com.pribevan.zjnews.net.data.UpdateDeviceInfoParam;
import com.pribevan.zjnews.net.data.UpdateDeviceInfoResult;

/**
 * Tells the server the device's push ids, the ids of the channels it follows and whether push is
 * on. The result is not used.
 */
public class UpdatePushInfo extends AsyncTask<Void, Void, UpdateDeviceInfoResult> {

	private String mPushChannelid;
	private String mPushUid;
	private String mChannelIds;
	private Context mContext;

	/**
	 * channelIds is comma-separated, e.g. "a,b".
	 */
	public UpdatePushInfo(String pushChannelid, String pushUid, String channelIds, Context context) {
		mPushChannelid = pushChannelid;
		mPushUid = pushUid;
		mChannelIds = channelIds;
		mContext = context;
	}

	@Override
	protected UpdateDeviceInfoResult doInBackground(Void... params) {
		UpdateDeviceInfoParam param = new UpdateDeviceInfoParam();
		param.setAction("UpdateDeviceInfo");
		// The device token carries both push ids as "uid,channelid".
		param.setDevicetoken(mPushUid + "," + mPushChannelid);
		param.setChannelids(mChannelIds);
		// 1 = Android
		param.setDevicetype("1");
		// Settings.PUSH_MODE is read when the task runs, not when it is built. A toggle made
		// between the constructor and execute is what the server sees.
		param.setPushstate(Settings.PUSH_MODE ? "1" : "0");
		param.setSiteid("1");
		JSONAccessor accessor = new JSONAccessor(mContext, 1);
		return accessor.execute("http://api.news.example:82/app/UserServlet", param, UpdateDeviceInfoResult.class);
	}
}
