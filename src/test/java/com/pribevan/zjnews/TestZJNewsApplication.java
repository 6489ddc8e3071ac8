package com.pribevan.zjnews;

import android.os.Environment;

import org.robolectric.shadows.ShadowEnvironment;

/**
 * Robolectric starts this in place of ZJNewsApplication (its naming convention): the app starts
 * as on a phone with its storage card in, so its folders lie in the test's own temporary card
 * and not in this machine's /data.
 */
public class TestZJNewsApplication extends ZJNewsApplication {
	@Override
	public void onCreate() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		super.onCreate();
	}
}
