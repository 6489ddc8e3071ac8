// Part of a small working replacement of the com.daoshun.lib library, which no registry serves: written here from the app's calls.
package com.daoshun.lib.communication.http;

import android.content.Context;
import android.util.Log;

import com.daoshun.lib.communication.data.DownloadParameter;
import com.daoshun.lib.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Synchronous file download: GETs the URL into the temp file, then moves it to the save path.
 */
public class DownloadAccessor {

	private static final String TAG = "DownloadAccessor";

	private Context mContext;

	public DownloadAccessor(Context context) {
		mContext = context;
	}

	/**
	 * Returns TRUE once the file sits at the save path, FALSE on any failure (the temp file is
	 * then deleted).
	 */
	public Boolean execute(String url, DownloadParameter param) {
		File temp = new File(param.getTempFilePath());
		File save = new File(param.getSaveFilePath());
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			if (temp.getParentFile() != null) {
				temp.getParentFile().mkdirs();
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(temp);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
			if (save.getParentFile() != null) {
				save.getParentFile().mkdirs();
			}
			save.delete();
			// renameTo fails across file systems, so a copy is the fallback.
			boolean moved = temp.renameTo(save) || FileUtils.copyFile(temp, save);
			temp.delete();
			return moved;
		} catch (Exception e) {
			Log.w(TAG, "download failed: " + url, e);
			temp.delete();
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
