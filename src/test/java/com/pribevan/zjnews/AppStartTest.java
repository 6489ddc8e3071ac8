/*
 * Checks what the Application does when it starts, against the news server that AppTestBase runs
 * for the whole class: the folders and database tables it creates, the user, display settings and
 * city it reads back on a restart, and the labels, label pictures and cities that its background
 * fetches cache. Settings and AppContents hold static state that outlives one test, so
 * restoreSettings puts the changed Settings fields back after each test. The awaitCities and
 * restart helpers poll the database and the server's request log through waitFor, because the
 * fetches end on AsyncTask threads and post their results to the main looper.
 */
package com.pribevan.zjnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Looper;

import com.j256.ormlite.table.DatabaseTableConfig;
import com.pribevan.zjnews.common.AppContents;
import com.pribevan.zjnews.common.Settings;
import com.pribevan.zjnews.data.Channel;
import com.pribevan.zjnews.data.Comment;
import com.pribevan.zjnews.data.FocusNewsData;
import com.pribevan.zjnews.data.MagazineContentData;
import com.pribevan.zjnews.data.MagazineIssueData;
import com.pribevan.zjnews.data.MagzineData;
import com.pribevan.zjnews.data.MostSelectCityData;
import com.pribevan.zjnews.data.NewsCollectionData;
import com.pribevan.zjnews.data.NewsData;
import com.pribevan.zjnews.data.NewsReadRecordInfo;
import com.pribevan.zjnews.data.Option;
import com.pribevan.zjnews.data.PushNews;
import com.pribevan.zjnews.data.SerarchNews;
import com.pribevan.zjnews.data.SpecialData;
import com.pribevan.zjnews.data.UserInfo;
import com.pribevan.zjnews.data.VoteData;
import com.pribevan.zjnews.data.VoteDetailData;
import com.pribevan.zjnews.db.dao.ChannelDao;
import com.pribevan.zjnews.net.data.LabelResult;
import com.pribevan.zjnews.net.data.NewsDetail;

import org.junit.After;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;

import stubserver.NewsServer;

/** The Application's start: folders, database, saved state read back, and the start-up fetches. */
public class AppStartTest extends AppTestBase {
	/**
	 * Parent channel id whose child channels the start-up fetch caches. Both the server's list and
	 * the local ChannelDao query are keyed by it.
	 */
	private static final String CITIES = "04000000";

	@After
	public void restoreSettings() {
		// A restart overwrites these static fields, and they stay set in the same JVM, so later
		// tests would otherwise see font 0, push off and the saved city. NIGHT_MODE and
		// NO_PICTURE_MODE are reset in the base class.
		Settings.FONT_SIZE = 1;
		Settings.PUSH_MODE = true;
		Settings.SELECT_CITY = Settings.DEFAULT_CITY;
		Settings.SELECT_CITY_CODE = Settings.DEFAULT_CITY_CODE;
	}

	@Test
	public void makesTheFoldersAndEveryTable() throws Exception {
		// Every folder the start-up makes must exist as a directory. The path is the assertion
		// message, so a failure names the missing folder.
		for (String path : new String[] { Settings.TEMP_PATH, Settings.PIC_PATH, Settings.VOICE_PATH,
				Settings.VIDEO_PATH, Settings.APK_SAVE, Settings.DOWNLOAD_PATH, Settings.MAGAZINE_PATH }) {
			assertTrue(path, new File(path).isDirectory());
		}
		// The picture folder also gets a .nomedia file.
		assertTrue(new File(Settings.PIC_PATH, ".nomedia").exists());

		Set<String> tables = new HashSet<String>();
		// Reads the table names from SQLite's schema table. Binding type to table leaves indexes
		// and views out.
		Cursor c = db().getReadableDatabase().rawQuery("SELECT name FROM sqlite_master WHERE type = ?",
				new String[] { "table" });
		while (c.moveToNext()) {
			tables.add(c.getString(0));
		}
		c.close();
		assertTrue(app().getDatabasePath("PribeVan.db").exists());
		Class<?>[] entities = { NewsDetail.class, SerarchNews.class, NewsData.class, FocusNewsData.class,
				Channel.class, SpecialData.class, NewsCollectionData.class, VoteData.class, VoteDetailData.class,
				Option.class, PushNews.class, Comment.class, MagazineContentData.class, MagazineIssueData.class,
				MagzineData.class, MostSelectCityData.class, NewsReadRecordInfo.class };
		for (Class<?> entity : entities) {
			// The expected name comes from OrmLite's own naming for each entity class, so the
			// check follows the entities' configuration rather than fixed strings.
			String name = DatabaseTableConfig.extractTableName(db().getConnectionSource().getDatabaseType(), entity);
			assertTrue(name + " in " + tables, tables.contains(name));
		}
	}

	@Test
	public void initLoadsTheSavedUserSettingsAndCity() throws Exception {
		// Lets the first start's city fetch finish before the saved state is written and the app
		// restarts.
		awaitCities();
		UserInfo saved = new UserInfo(app());
		saved.setUserid("2");
		saved.setLoginname("lisi");
		saved.setUsername("李四");
		saved.setSessionid("abc123");
		saved.setProtraitUrl("http://img.news.example:82/upload/portrait/portrait_lisi.jpg");
		// Saved through a second UserInfo, so the restart must read the user back from storage and
		// not from the object built here.
		new UserInfo(app()).saveUserInfo(saved);
		// commit writes synchronously, so the values are stored before init reads them: night on,
		// font index 0, no-picture mode on, push off.
		app().getSharedPreferences("config", Context.MODE_PRIVATE).edit().putBoolean("night", true)
				.putInt("font", 0).putBoolean("pic_model", true).putBoolean("push", false).commit();
		app().getSharedPreferences("selectcity", Context.MODE_PRIVATE).edit().putString("city", "宁波").commit();

		restart();

		UserInfo user = AppContents.getUserInfo();
		assertEquals("2", user.getUserid());
		assertEquals("lisi", user.getLoginname());
		assertEquals("李四", user.getUsername());
		assertEquals("abc123", user.getSessionid());
		assertEquals(saved.getProtraitUrl(), user.getProtraitUrl());
		assertTrue(Settings.NIGHT_MODE);
		assertEquals(0, Settings.FONT_SIZE);
		assertTrue(Settings.NO_PICTURE_MODE);
		assertEquals(false, Settings.PUSH_MODE);
		assertEquals("宁波", Settings.SELECT_CITY);
		// Only the city name was saved; the restart derives this code from the name.
		assertEquals("101210401", Settings.SELECT_CITY_CODE);
	}

	@Test
	public void initFetchesTheLabelsWithTheirPicturesAndTheCities() throws Exception {
		awaitCities();
		List<String> cities = new ArrayList<String>();
		// Keys are id plus name from the server and from the cache. They are compared as sets and
		// then by size, so order does not matter, but a missing, extra or repeated cached row
		// fails.
		for (NewsServer.Channel c : server.channels(CITIES)) {
			cities.add(c.channelid + c.channelname);
		}
		List<String> cached = new ArrayList<String>();
		for (Channel c : new ChannelDao(db()).getChannelsByParent(CITIES)) {
			cached.add(c.getChannelid() + c.getChannelname());
		}
		assertEquals(new HashSet<String>(cities), new HashSet<String>(cached));
		assertEquals(cities.size(), cached.size());

		// The first start's label fetch must have stored all four labels before the restart reads
		// them back.
		waitFor(() -> AppContents.getLabelResult().getLabelList().size() == 4);
		// A restart reads the labels back from the preferences, with their local picture names.
		restart();
		final List<LabelResult.Label> labels = AppContents.getLabelResult().getLabelList();
		assertEquals("热点", labels.get(0).getLabelname());
		assertEquals("label_hot.png", labels.get(0).getLabelpicName());
		// Label pictures download in the background. The poll waits until each label's file in the
		// picture folder is non-empty; a missing file also has length 0.
		waitFor(() -> {
			for (LabelResult.Label l : labels) {
				if (new File(Settings.PIC_PATH, l.getLabelpicName()).length() == 0) {
					return false;
				}
			}
			return true;
		});
	}

	@Test
	public void aCrashWithNoScreenOpenGoesOnToThePreviousHandler() throws Exception {
		// Collects whatever reaches the handler that was installed before the new start. The app's
		// own handler is expected to hand crashes on to it.
		final List<Throwable> handed = new ArrayList<Throwable>();
		Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> handed.add(e));
		try {
			// A new start of the app (the test's Application has made its storage card already).
			ZJNewsApplication started = new ZJNewsApplication();
			// A constructed Application has no base context, so attachBaseContext is called
			// reflectively with the test Application's context before onCreate.
			ReflectionHelpers.callInstanceMethod(ContextWrapper.class, started, "attachBaseContext",
					ClassParameter.from(Context.class, app().getBaseContext()));
			started.onCreate();
			final RuntimeException crash = new RuntimeException("crash at start");
			// A thread with no handler of its own sends its exception to the default handler,
			// which onCreate may have replaced. join waits for the handler to run before the
			// check.
			Thread t = new Thread(() -> {
				throw crash;
			});
			t.start();
			t.join();
			// Exactly this one exception arrives, the same object and unwrapped, so the app passed
			// it on rather than keeping it.
			assertEquals(Arrays.asList(crash), handed);
			// The new start's fetches end within the test.
			ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
			// AsyncTask's shared pool and the main looper must both be empty, or the second
			// start's fetches would run on into the next test.
			waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle());
		} finally {
			// The default handler is JVM-wide, so it is restored even when an assertion fails.
			Thread.setDefaultUncaughtExceptionHandler(old);
		}
	}

	/** Waits for the start-up fetch to cache every city. */
	private static void awaitCities() {
		// The expected count comes from the server, so the wait fits however many cities it
		// serves.
		final int count = server.channels(CITIES).size();
		waitFor(() -> new ChannelDao(db()).getChannelsByParent(CITIES).size() == count);
	}

	/** AppContents.init as a restart runs it, then waits for its background fetch of the labels. */
	private static void restart() {
		// Counts GetLabel requests before init and waits for at least one more. That request shows
		// init reached its background fetch, and the short idle lets its result be posted.
		final int before = labelRequests();
		AppContents.init(app());
		waitFor(() -> labelRequests() > before);
		idle(100);
	}

	private static int labelRequests() {
		// Counts the server's logged requests whose action is GetLabel.
		int n = 0;
		for (NewsServer.Request r : server.requests()) {
			n += "GetLabel".equals(r.action) ? 1 : 0;
		}
		return n;
	}
}
