package com.pribevan.zjnews;

import android.graphics.Bitmap;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Robolectric starts this in place of ZJNewsApplication (its naming convention): the app starts
 * as on a phone with its storage card in, a folder named sdcard as a phone's card path is, so its
 * folders lie in the test's own temporary card and not in this machine's /data.
 */
public class TestZJNewsApplication extends ZJNewsApplication {
	@Override
	public void onCreate() {
		// The native graphics are loaded here, on the main thread: loaded first by one of the app's
		// picture threads, JNI can't find the JDK's classes.
		Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		ShadowEnvironment.setExternalStorageDirectory(RuntimeEnvironment.getTempDirectory().create("sdcard"));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		super.onCreate();
	}
}
