/*
 * Runs setup on the main thread before ZJNewsApplication.onCreate. First it writes a 1x1 PNG and
 * decodes it again, which loads the native graphics. Then it points external storage at a fresh
 * sdcard folder under Robolectric's temporary directory and marks it mounted. Both are done before
 * super.onCreate, so anything the app checks there already sees a mounted card.
 */
package com.pribevan.zjnews;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Robolectric starts this in place of ZJNewsApplication (its naming convention): the app starts
 * as on a phone with its storage card in, a folder named sdcard as a phone's card path is, so its
 * folders lie in the test's own temporary card and not in this machine's /data.
 */
public class TestZJNewsApplication extends ZJNewsApplication {
	@Override
	public void onCreate() {
		// The native graphics are loaded here, on the main thread, and a picture is written and read
		// back as the app's picture threads do: done first by one of those threads, JNI can't find
		// the JDK's classes.
		File png = new File(RuntimeEnvironment.getTempDirectory().create("graphics").toFile(), "1.png");
		// Try-with-resources closes the stream before decodeFile reads the file back.
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			// onCreate cannot throw checked exceptions, so a failed write stops app startup
			// unchecked.
			throw new RuntimeException(e);
		}
		BitmapFactory.decodeFile(png.getPath());
		ShadowEnvironment.setExternalStorageDirectory(RuntimeEnvironment.getTempDirectory().create("sdcard"));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		super.onCreate();
	}
}
