/*
 * Tests three library classes on their own: JSONAccessor against a local JDK HttpServer,
 * OnSingleClickListener under Robolectric's main-looper clock, and RefreshListView driven by
 * synthetic touch events. The server handler records each request's method, raw query and body
 * into a list the test reads, and answers with the status and body held in an array the test
 * changes between calls, so setting that array decides the next reply. The pull helper turns a
 * distance into a down, four moves and an up.
 */
package com.pribevan.zjnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.daoshun.lib.communication.http.JSONAccessor;
import com.daoshun.lib.view.OnSingleClickListener;
import com.daoshun.lib.view.RefreshListView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pribevan.zjnews.net.data.BaseResult;
import com.pribevan.zjnews.net.data.RegisterParam;
import com.pribevan.zjnews.view.RefreshHeaderViewInfo;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The outside-library replacements the app rests on: JSONAccessor, OnSingleClickListener, RefreshListView. */
public class LibraryTest extends AppTestBase {

	@Test
	public void jsonAccessorPostsOrGetsAndGivesNullOnABadAnswer() throws Exception {
		// Each entry is method, raw query, body; the arrays let the handler lambda share state
		// with the test while staying effectively final.
		final List<String[]> seen = new ArrayList<String[]>();
		// Holds the status at index 0 and the body at index 1 for the next reply.
		final Object[] reply = { 200, "" };
		// Port 0 lets the system pick a free port, read back later from getAddress.
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		http.createContext("/", ex -> {
			InputStream in = ex.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Reads the request body until end of stream so a POST's full JSON is recorded.
			for (int n; (n = in.read(buffer)) != -1;) {
				body.write(buffer, 0, n);
			}
			seen.add(new String[] { ex.getRequestMethod(), ex.getRequestURI().getRawQuery(),
					body.toString("UTF-8") });
			byte[] out = ((String) reply[1]).getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders((Integer) reply[0], out.length);
			OutputStream os = ex.getResponseBody();
			os.write(out);
			os.close();
		});
		http.start();
		try {
			// 127.* is outside the JVM's http proxy (NewsServer leaves http.nonProxyHosts at its default).
			String url = "http://127.0.0.1:" + http.getAddress().getPort() + "/app/UserServlet";
			RegisterParam p = new RegisterParam();
			p.setAction("Login");
			p.setLoginname("张三");
			// The space and the ampersand check that the GET query encodes values: an unencoded &
			// would split the password into two pairs.
			p.setPassword("pw 1&2");
			reply[1] = "{\"code\":1,\"message\":\"成功\"}";

			// The second constructor argument picks the method: with 1 the params go as a JSON
			// body in a POST.
			BaseResult r = new JSONAccessor(app(), 1).execute(url, p, BaseResult.class);
			assertEquals(1, r.getCode());
			assertEquals("成功", r.getMessage());
			assertEquals("POST", seen.get(0)[0]);
			JsonObject body = JsonParser.parseString(seen.get(0)[2]).getAsJsonObject();
			assertEquals("Login", body.get("action").getAsString());
			assertEquals("张三", body.get("loginname").getAsString());

			// With 2 the same params go as a GET query string with an empty body.
			r = new JSONAccessor(app(), 2).execute(url, p, BaseResult.class);
			assertEquals(1, r.getCode());
			assertEquals("GET", seen.get(1)[0]);
			assertEquals("", seen.get(1)[2]);
			Map<String, String> query = new HashMap<String, String>();
			// Splitting on & and then on the first = works only because values are encoded;
			// URLDecoder then turns the password back, + or %20 included.
			for (String pair : seen.get(1)[1].split("&")) {
				String[] kv = pair.split("=", 2);
				query.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
			}
			assertEquals("Login", query.get("action"));
			assertEquals("张三", query.get("loginname"));
			assertEquals("pw 1&2", query.get("password"));

			// A 500 status and a 200 with a non-JSON body both yield null rather than an
			// exception.
			reply[0] = 500;
			assertNull(new JSONAccessor(app(), 1).execute(url, p, BaseResult.class));
			reply[0] = 200;
			reply[1] = "<html>busy</html>";
			assertNull(new JSONAccessor(app(), 2).execute(url, p, BaseResult.class));
			// Four requests reached the server, so both nulls come from handling the reply, not
			// from a skipped request.
			assertEquals(4, seen.size());
		} finally {
			http.stop(0);
		}
	}

	@Test
	public void singleClickIgnoresASecondClickInsideTheInterval() {
		final int[] clicks = { 0 };
		// The interval is 1000 ms, measured on the clock Robolectric advances.
		OnSingleClickListener listener = new OnSingleClickListener(1000) {
			@Override
			public void doOnClick(View v) {
				clicks[0]++;
			}
		};
		View v = new View(app());
		listener.onClick(v);
		assertEquals(1, clicks[0]);
		// After 600 ms the second click falls inside the 1000 ms window and is dropped; 600 ms
		// later, 1200 ms after the first, the third counts, so the window runs from the last
		// accepted click, not the dropped one.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		listener.onClick(v);
		assertEquals(1, clicks[0]);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		listener.onClick(v);
		assertEquals(2, clicks[0]);
	}

	@Test
	public void refreshListViewRefreshesOnAReleasePastTheHeader() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		RefreshListView list = new RefreshListView(a);
		list.setRefreshHeaderViewInfo(new RefreshHeaderViewInfo(a));
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < 30; i++) {
			rows.add("row " + i);
		}
		list.setAdapter(new ArrayAdapter<String>(a, android.R.layout.simple_list_item_1, rows));
		final int[] refreshes = { 0 };
		list.setOnRefreshHeaderListener(() -> refreshes[0]++);
		a.setContentView(list);
		// Runs the pending layout so the list has its header and rows as children.
		shadowOf(Looper.getMainLooper()).idle();
		// A separate inflation measured unconstrained gives the header's natural height, the
		// threshold the pulls are sized against.
		View header = LayoutInflater.from(a).inflate(R.layout.refresh_header, null);
		int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		header.measure(unspecified, unspecified);
		int height = header.getMeasuredHeight();
		assertTrue(height > 0);
		// Child 0 is the refresh header, whose message text is checked after the release.
		TextView message = (TextView) list.getChildAt(0).findViewById(R.id.refresh_header_text);

		// Half a header's pull (the header follows at half the finger's travel) does nothing.
		pull(list, height);
		assertEquals(0, refreshes[0]);
		// Twice the height plus 40 moves the header height + 20 pixels, past its full height, so
		// the release triggers one refresh and the message switches to loading.
		pull(list, 2 * height + 40);
		assertEquals(1, refreshes[0]);
		assertEquals(a.getString(R.string.loading), message.getText().toString());
	}

	/**
	 * Sends a down at y 50, four moves at quarter steps 10 ms apart and an up at the full distance
	 * after 50 ms; for a distance of 200 the moves reach y 100, 150, 200 and 250.
	 */
	private static void pull(View list, int distance) {
		long t = SystemClock.uptimeMillis();
		float x = 100, y = 50;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 4; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y + distance * i / 4, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y + distance, 0));
	}
}
