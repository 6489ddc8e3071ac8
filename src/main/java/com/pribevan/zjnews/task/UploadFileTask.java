/*
 * Sends one file's raw bytes as the body of a POST, with the file's URL-encoded name in the query
 * string, and parses the JSON reply with Gson into UploadFileResult. A non-200 status and any
 * exception both give null to onPostExecute. The finally block closes whatever input stream is
 * still open and disconnects on every path, success included.
 */
package com.pribevan.zjnews.task;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.pribevan.zjnews.net.data.UploadFileResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Uploads one picture file, given as the path in execute(path). The result is null on any
 * failure; subclasses handle it in onPostExecute.
 */
public class UploadFileTask extends AsyncTask<String, Void, UploadFileResult> {

	public UploadFileTask(Context context) {
	}

	@Override
	protected UploadFileResult doInBackground(String... params) {
		HttpURLConnection connection = null;
		InputStream in = null;
		try {
			File file = new File(params[0]);
			URL url = new URL("http://api.news.example:82/app/UploadServlet?filename="
					+ URLEncoder.encode(file.getName(), "UTF-8"));
			connection = (HttpURLConnection) url.openConnection();
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "image/jpeg");
			// Fixed-length streaming sends the length up front and writes the body straight out
			// rather than buffering the whole file in memory first.
			connection.setFixedLengthStreamingMode((int) file.length());

			OutputStream out = connection.getOutputStream();
			in = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			in.close();
			in = null;
			out.close();

			// Any non-OK status returns before the body is read, so an error page is never handed
			// to Gson.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			while ((count = in.read(buffer)) != -1) {
				body.write(buffer, 0, count);
			}
			// The whole body is collected first and decoded as UTF-8 in one go, so a multi-byte
			// character split across two reads is not broken.
			return new Gson().fromJson(body.toString("UTF-8"), UploadFileResult.class);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
