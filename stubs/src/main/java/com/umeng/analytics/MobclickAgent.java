package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * STAND-IN for MobclickAgent of the Umeng analytics SDK (an outside usage statistics service); it
 * is not that SDK and sends nothing: each call only writes a line to android.util.Log (tag
 * "MobclickAgent").
 */
public class MobclickAgent {

	private static final String TAG = "MobclickAgent";

	public static void onResume(Context context) {
		Log.d(TAG, "onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.d(TAG, "onPause " + context.getClass().getSimpleName());
	}

	public static void onEvent(Context context, String eventId, String label) {
		Log.d(TAG, "onEvent " + eventId + " " + label);
	}

	/**
	 * Umeng's SDK sends the map's pairs as attributes of the event; here only the map's toString
	 * is logged.
	 */
	public static void onEvent(Context context, String eventId, Map<String, String> map) {
		Log.d(TAG, "onEvent " + eventId + " " + map);
	}
}
