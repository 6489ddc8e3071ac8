// Part of a small working replacement of the com.daoshun.lib library, which no registry serves: written here from the app's calls.
package com.daoshun.lib.communication.http;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Synchronous JSON client. Mode 1 POSTs the param as a JSON body; mode 2 GETs, with the param's
 * primitive fields (when a param is given) as the query string. The answer is read as UTF-8 and
 * parsed with Gson (JSON keys are the Java field names). Any failure returns null.
 */
public class JSONAccessor {

	private static final String TAG = "JSONAccessor";
	private static final int METHOD_POST = 1;

	private Context mContext;
	private int mMode;
	private boolean mJsonLog;
	private Gson mGson = new Gson();

	public JSONAccessor(Context context, int mode) {
		mContext = context;
		mMode = mode;
	}

	public void enableJsonLog(boolean enable) {
		mJsonLog = enable;
	}

	public <T> T execute(String url, Object param, Class<T> resultClass) {
		HttpURLConnection conn = null;
		try {
			String body = null;
			if (mMode == METHOD_POST) {
				body = param == null ? "" : mGson.toJson(param);
			} else if (param != null) {
				url = url + (url.indexOf('?') < 0 ? "?" : "&") + toQuery(param);
			}
			if (mJsonLog) {
				Log.d(TAG, "request " + url + (body == null ? "" : " " + body));
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (body != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				if (mJsonLog) {
					Log.d(TAG, "status " + conn.getResponseCode() + " for " + url);
				}
				return null;
			}
			String answer = read(conn.getInputStream());
			if (mJsonLog) {
				Log.d(TAG, "answer " + answer);
			}
			return mGson.fromJson(answer, resultClass);
		} catch (Exception e) {
			Log.w(TAG, "request failed: " + url, e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private String toQuery(Object param) throws Exception {
		JsonObject json = mGson.toJsonTree(param).getAsJsonObject();
		StringBuilder query = new StringBuilder();
		for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
			if (!entry.getValue().isJsonPrimitive()) {
				continue;
			}
			if (query.length() > 0) {
				query.append('&');
			}
			query.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(entry.getValue().getAsString(), "UTF-8"));
		}
		return query.toString();
	}

	private static String read(InputStream in) throws Exception {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, n);
			}
			return new String(bytes.toByteArray(), "UTF-8");
		} finally {
			in.close();
		}
	}
}
