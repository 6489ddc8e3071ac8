/*
 * Holds static helpers with no shared state: MD5 hashing, relative time text, network checks,
 * cache deletion, screenshots and PNG saving. deleteTempFile and cleanCache both use the recursive
 * deleteContents, which empties a folder but never deletes the folder itself.
 */
package com.pribevan.zjnews.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.pribevan.zjnews.common.Settings;
import com.pribevan.zjnews.db.DatabaseHelper;
import com.pribevan.zjnews.db.dao.NewsDetailDao;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CommonUtils {

	/**
	 * Lower-case hex MD5 of the UTF-8 bytes.
	 */
	public static String MD5(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// UTF-8 is always supported, so the IOException branch is not reached in practice.
			// Both checked exceptions are rethrown unchecked.
			byte[] digest = md.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff makes the byte non-negative, so %02x always gives two digits;
				// for example, byte -1 becomes "ff", not a sign-extended value.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Turns a "yyyy-MM-dd HH:mm:ss" time into a short text relative to now: 刚刚, N分钟前, N小时前,
	 * N天前, or the date itself after 30 days. A text that does not parse comes back unchanged.
	 */
	public static String getTimeDiff(String time) {
		if (time == null) {
			return "";
		}
		Date date;
		try {
			// A new formatter is made on each call because SimpleDateFormat is not thread-safe.
			// The text is read in the device's default time zone.
			date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time);
		} catch (ParseException e) {
			return time;
		}
		// Integer division truncates toward zero. For example, 90 minutes ago gives 90, which is
		// at least 60 and below 1440, so the result is 90/60 = "1小时前". A time in the future gives
		// a negative count and so shows as 刚刚.
		long minutes = (System.currentTimeMillis() - date.getTime()) / 60000L;
		if (minutes < 1) {
			return "刚刚";
		} else if (minutes < 60) {
			return minutes + "分钟前";
		} else if (minutes < 60 * 24) {
			return (minutes / 60) + "小时前";
		} else if (minutes < 60 * 24 * 30) {
			return (minutes / (60 * 24)) + "天前";
		} else {
			return new SimpleDateFormat("yyyy-MM-dd").format(date);
		}
	}

	/**
	 * True when the text is one or more digits.
	 */
	public static boolean isNum(String str) {
		// matches needs the whole text to fit, so "" and "-1" and "1.5" are all false.
		return str != null && str.matches("[0-9]+");
	}

	/**
	 * True when the active network is connected.
	 */
	public static boolean checkNetworkState(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when there is no network at all, hence the null check
		// in both methods.
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * True when the active network is a connected Wi-Fi.
	 */
	public static boolean isWiFiActive(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * Empties Settings.TEMP_PATH, keeping the folder.
	 */
	public static void deleteTempFile() {
		deleteContents(new File(Settings.TEMP_PATH), null);
	}

	/**
	 * Deletes the cached pictures (Settings.PIC_PATH, keeping its .nomedia marker), the magazine
	 * pages (Settings.MAGAZINE_PATH), the app's cache folder and the cached articles.
	 */
	public static void cleanCache(Context context) {
		deleteContents(new File(Settings.PIC_PATH), ".nomedia");
		deleteContents(new File(Settings.MAGAZINE_PATH), null);
		deleteContents(context.getCacheDir(), null);
		try {
			new NewsDetailDao(OpenHelperManager.getHelper(context, DatabaseHelper.class)).deleteAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	private static void deleteContents(File dir, String keepName) {
		// listFiles returns null when dir does not exist or is not a directory, which makes a
		// missing cache folder a no-op.
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			// The recursive call passes null, so keepName protects only direct children of the top
			// folder. equals(null) is false, so a null keepName keeps nothing.
			if (file.getName().equals(keepName)) {
				continue;
			}
			if (file.isDirectory()) {
				// A directory is emptied first because File.delete fails on a non-empty directory.
				// Failed deletions are ignored.
				deleteContents(file, null);
			}
			file.delete();
		}
	}

	/**
	 * Copies the region (x, y, width, height) of the view's drawing cache, clipped to the bitmap.
	 * When the drawing cache is null the view is drawn into a new bitmap first. Returns null when
	 * there is nothing to copy.
	 */
	public static Bitmap screenShot(View view, Bitmap bitmap, int x, int y, int width, int height) {
		if (bitmap == null) {
			if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
				return null;
			}
			bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
			view.draw(new Canvas(bitmap));
		}
		// Clamping keeps the origin inside the bitmap. For example, with a 720-wide bitmap, x =
		// 800 becomes 719 and the width is cut to at most 720 - 719 = 1. A negative x becomes 0.
		x = Math.max(0, Math.min(x, bitmap.getWidth() - 1));
		y = Math.max(0, Math.min(y, bitmap.getHeight() - 1));
		width = Math.min(width, bitmap.getWidth() - x);
		height = Math.min(height, bitmap.getHeight() - y);
		// A region that ends up empty returns null instead of reaching createBitmap with a size of
		// zero or less, which would throw.
		if (width <= 0 || height <= 0) {
			return null;
		}
		return Bitmap.createBitmap(bitmap, x, y, width, height);
	}

	/**
	 * Writes the bitmap as PNG to the path. A null bitmap writes nothing.
	 */
	public static void saveBitmap(String path, Bitmap bitmap) {
		if (bitmap == null) {
			return;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path);
			// PNG is lossless, so the quality value 100 has no effect. An IOException, such as a
			// folder that cannot be written, is printed and the method returns without a file.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
