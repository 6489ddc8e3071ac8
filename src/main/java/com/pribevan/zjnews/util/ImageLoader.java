/*
 * Each loadImage call makes an ImageTask that runs on a shared pool of three threads. Under a
 * per-file lock the task decides whether to download, downloads through DownloadAccessor via the
 * temp path into the save folder, then decodes the saved file with BitmapUtils at the requested
 * size. The bitmap, the untouched target view and the file name go to the listener on the main
 * thread. The loader itself never sets an image on the view.
 */
package com.pribevan.zjnews.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.daoshun.lib.communication.data.DownloadParameter;
import com.daoshun.lib.communication.http.DownloadAccessor;
import com.daoshun.lib.util.BitmapUtils;
import com.daoshun.lib.util.FileUtils;
import com.pribevan.zjnews.common.Settings;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads pictures in the background. A picture is kept in the save folder under the file name
 * taken from its URL and served from there next time, unless the loader was made to force a new
 * download. While Settings.NO_PICTURE_MODE is on only pictures already saved are shown, unless the
 * loader forces the download.
 */
public class ImageLoader {

	/**
	 * Own threads, so pictures do not queue in front of the app's other AsyncTasks.
	 */
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
	/**
	 * One lock per file name, so two loads of the same picture do not write the same files at
	 * once.
	 */
	private static final Map<String, Object> LOCKS = new HashMap<String, Object>();

	private Context mContext;
	private String mSavePath;
	private String mTempPath;
	private boolean mForce;

	public interface OnLoadListener {
		/**
		 * Called on the main thread. bitmap is null when the picture could not be had; imageName
		 * is the file name inside the save folder.
		 */
		public void onLoad(Bitmap bitmap, View targetView, String imageName);
	}

	public ImageLoader(Context context, String savePath, String tempPath, boolean force) {
		mContext = context;
		mSavePath = savePath;
		mTempPath = tempPath;
		mForce = force;
	}

	public void loadImage(String url, ImageView targetView, OnLoadListener listener) {
		loadImage(url, targetView, 0, 0, listener);
	}

	/**
	 * Decodes to about width x height; 0, 0 keeps the full size.
	 */
	public void loadImage(String url, ImageView targetView, int width, int height, OnLoadListener listener) {
		new ImageTask(url, targetView, width, height, listener).executeOnExecutor(EXECUTOR);
	}

	private static Object getLock(String name) {
		// Synchronising on the map makes the lookup and insert one step. Two threads asking for
		// the same new name therefore get the same lock, not two different ones.
		synchronized (LOCKS) {
			Object lock = LOCKS.get(name);
			if (lock == null) {
				lock = new Object();
				LOCKS.put(name, lock);
			}
			return lock;
		}
	}

	private class ImageTask extends AsyncTask<Void, Void, Bitmap> {
		private String mUrl;
		private View mTargetView;
		private int mWidth;
		private int mHeight;
		private OnLoadListener mListener;
		private String mImageName;

		public ImageTask(String url, View targetView, int width, int height, OnLoadListener listener) {
			mUrl = url;
			mTargetView = targetView;
			mWidth = width;
			mHeight = height;
			mListener = listener;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			if (mUrl == null || mUrl.length() == 0) {
				return null;
			}
			// mImageName is set here in the background and read in onPostExecute. For an empty or
			// null URL it is never set, so the listener then gets a null name as well as a null
			// bitmap.
			mImageName = FileUtils.getFileFullNameByUrl(mUrl);
			File file = new File(mSavePath, mImageName);
			// The key is the full save path, so the same file name in two different save folders
			// does not make the loads wait on each other.
			synchronized (getLock(mSavePath + File.separator + mImageName)) {
				// A forced loader always downloads, even in no-picture mode. Otherwise a download
				// happens only when picture mode is on and the file is missing, and an existing
				// file is reused as it is.
				if (mForce || (!Settings.NO_PICTURE_MODE && !file.exists())) {
					DownloadParameter parameter = new DownloadParameter();
					parameter.setSaveFilePath(file.getPath());
					parameter.setTempFilePath(mTempPath + File.separator + mImageName);
					Boolean result = new DownloadAccessor(mContext).execute(mUrl, parameter);
					// A null result counts as failure. A failed forced download returns null even
					// when an older copy of the file exists.
					if (result == null || !result) {
						return null;
					}
				}
				// This is reached without any download in no-picture mode when the picture was
				// never saved.
				if (!file.exists()) {
					return null;
				}
				// Decoding stays inside the lock so that another task cannot rewrite the file
				// halfway through the read.
				return BitmapUtils.getBitmapFromFile(file, mWidth, mHeight);
			}
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (mListener != null) {
				mListener.onLoad(bitmap, mTargetView, mImageName);
			}
		}
	}
}
