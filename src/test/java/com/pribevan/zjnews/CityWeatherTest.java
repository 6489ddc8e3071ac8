/*
 * Tests the city module, the city-choice screen and the weather screen by driving real activities
 * under Robolectric against the stub news server. Helpers read the city list's rows, simulate slow
 * drags and taps, follow started intents into the next screen and hand finished screens' results
 * back to their callers. The selected city lives in static Settings fields shared by every test,
 * so each test resets it before and after it runs. The stub server is also reset before each test.
 * Most assertions compare what the screens show, what the database caches and which requests the
 * server received.
 */
package com.pribevan.zjnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.pribevan.zjnews.activity.CitySelectActivity;
import com.pribevan.zjnews.activity.MenuActivity;
import com.pribevan.zjnews.activity.SettingActivity;
import com.pribevan.zjnews.activity.WeatherActivity;
import com.pribevan.zjnews.common.AppContents;
import com.pribevan.zjnews.common.Settings;
import com.pribevan.zjnews.data.MostSelectCityData;
import com.pribevan.zjnews.data.NewsData;
import com.pribevan.zjnews.db.dao.ChannelDao;
import com.pribevan.zjnews.db.dao.MostSelectCityDataDao;
import com.pribevan.zjnews.db.dao.NewsDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import stubserver.NewsServer;

/** The city module, the city choice and the weather screen (jobs J13-J16, J58-J60). */
public class CityWeatherTest extends AppTestBase {
	/**
	 * City codes, used both as the server's news channel and as the key the NewsDao caches that
	 * city's news under.
	 */
	private static final String HANGZHOU = "101210101", NINGBO = "101210401", WENZHOU = "101210701";

	@Before
	public void freshCity() throws Exception {
		// Clears the stub server's recorded requests and any news edits a previous test made, such
		// as the channel changes in the paging test.
		server.reset();
		// Runs the same reset as the teardown, so a test never starts on a city a failed earlier
		// test left behind.
		defaultCity();
		// The Application's start-up fetch fills the city list that the city screens read.
		waitFor(() -> new ChannelDao(db()).getChannelsByParent("04000000").size() == 11);
	}

	@After
	public void defaultCity() {
		// These static fields outlive a test, so without this reset every later screen would open
		// on the last test's city.
		Settings.SELECT_CITY = Settings.DEFAULT_CITY;
		Settings.SELECT_CITY_CODE = Settings.DEFAULT_CITY_CODE;
	}

	// ---------------------------------------------------------------- helpers

	/** The app started on the city module, as MenuActivity's "module" extra allows. */
	private static MenuActivity cityModule() {
		Intent i = new Intent(app(), MenuActivity.class).putExtra("module", R.id.city_moudle);
		return start(MenuActivity.class, i);
	}

	private static ListView list(Activity a) {
		// The menu's city module and the city-choice screen hold their lists under different ids,
		// so one helper serves both.
		return (ListView) a.findViewById(a instanceof MenuActivity ? R.id.city_news_list : R.id.city_list);
	}

	/** The news titles the city list holds (rows after the refresh header and the weather row). */
	private static List<String> newsTitles(MenuActivity menu) {
		ListView list = list(menu);
		List<String> titles = new ArrayList<String>();
		// Example: ten news plus the refresh header, the weather row and one load-more footer give
		// a count of 13, so p runs from 2 to 11 and collects ten titles.
		for (int p = 2; p < list.getCount() - list.getFooterViewsCount(); p++) {
			titles.add(((NewsData) list.getItemAtPosition(p)).getTitle());
		}
		return titles;
	}

	private static List<String> serverTitles(String city, int count) {
		List<String> titles = new ArrayList<String>();
		// subList throws if the server holds fewer news than asked for, so count must not exceed
		// that city's total.
		for (NewsServer.News n : server.newsOf(city).subList(0, count)) {
			titles.add(n.title);
		}
		return titles;
	}

	/** The texts of the weather row, the list's second row. */
	private static List<String> weatherRow(MenuActivity menu) {
		ListView list = list(menu);
		// getChildAt indexes visible children only, so the first visible position is subtracted to
		// reach adapter row 1; with the list scrolled past that row this returns no view.
		return texts(list.getChildAt(1 - list.getFirstVisiblePosition()));
	}

	private static int icon(View image) {
		// Compares drawables by the resource id they were created from, which Robolectric's shadow
		// records.
		return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
	}

	/** The date ("M/d") or, for "week", the weekday of the day so many days from today. */
	private static String day(int offset, String pattern) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, offset);
		// DAY_OF_WEEK is 1 for Sunday, so subtracting 1 indexes the string, which starts with
		// Sunday; on a Saturday, offset 1 yields index 0.
		return pattern.equals("week") ? "星期" + "日一二三四五六".charAt(c.get(Calendar.DAY_OF_WEEK) - 1)
				: new SimpleDateFormat(pattern).format(c.getTime());
	}

	/** A slow finger drag over the list, from one height to another. */
	private static void drag(ListView list, float fromY, float toY) {
		long down = SystemClock.uptimeMillis();
		float x = list.getWidth() / 2f;
		// All events share one down time, so the list sees them as a single gesture.
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, fromY, 0));
		for (int s = 1; s <= 4; s++) {
			// Four evenly spaced moves, one second apart in event time so the fling speed stays
			// low; a drag from 100 to 500 moves through 200, 300, 400 and 500.
			float y = fromY + (toY - fromY) * s / 4;
			list.dispatchTouchEvent(MotionEvent.obtain(down, down + s * 1000, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(down, down + 5000, MotionEvent.ACTION_UP, x, toY, 0));
		// Lets the list settle and run any load the gesture set off.
		idle(50);
	}

	private static void scrollToBottom(ListView list) {
		int rows = list.getCount();
		// Stops after five drags, once a new page changes the row count, or once the last row is
		// visible.
		for (int i = 0; i < 5 && list.getCount() == rows && list.getLastVisiblePosition() + 1 < rows; i++) {
			drag(list, list.getHeight() - 50, 50);
		}
	}

	private static void pullToRefresh(ListView list) {
		// Jumping to row 0 first puts the refresh header at the top, so the downward drag pulls it
		// open rather than merely scrolling.
		list.setSelection(0);
		idle(50);
		drag(list, 100, list.getHeight() - 50);
	}

	private static int newsRequests() {
		return server.requestsTo("NewsServlet").size();
	}

	private static <T extends Activity> T startNext(Activity from, Class<T> type) {
		Intent next = nextStarted(from);
		assertNotNull(next);
		// Checks that the intent really targets the expected screen before starting it, so a wrong
		// navigation fails here and not later.
		assertEquals(type.getName(), next.getComponent().getClassName());
		return start(type, next);
	}

	/** Hands the finished screen's result back to the screen (or fragment) that started it. */
	private static void giveResult(Activity caller, Activity finished) {
		assertTrue(finished.isFinishing());
		// The finished screen's own intent stands in as the request, which lets the shadow match
		// the result to the caller's earlier start-for-result.
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
	}

	/** A tap, after enough time for the app's double-tap guard (OnSingleClickListener) to let it through. */
	private static void tap(View v) {
		// Moves the shadow clock past the guard's window, so repeated taps in one test are not
		// swallowed.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(4));
		assertTrue(v.performClick());
	}

	private static CitySelectActivity openCitySelect(MenuActivity menu) {
		tap(menu.findViewById(R.id.title_bar_right_a));
		CitySelectActivity select = startNext(menu, CitySelectActivity.class);
		idle(50);
		return select;
	}

	private static void tapRow(CitySelectActivity select, String name) {
		ListView list = list(select);
		// Only visible children are searched, and the child index is passed as the position, which
		// matches the adapter position only while the list sits at its top.
		for (int p = 0; p < list.getChildCount(); p++) {
			if (texts(list.getChildAt(p)).contains(name)) {
				list.performItemClick(list.getChildAt(p), p, p);
				return;
			}
		}
		throw new AssertionError(name + " not in " + texts(list));
	}

	private static long timesChosen(String city) throws Exception {
		for (MostSelectCityData d : new MostSelectCityDataDao(db()).getAll()) {
			if (d.getCityName().equals(city)) {
				return d.getCount();
			}
		}
		// A city never chosen has no record, so it counts as zero.
		return 0;
	}

	private static WeatherActivity weatherFromCityModule(MenuActivity menu) {
		ListView list = list(menu);
		// Child 1 is the weather row; child 0 is the refresh header.
		list.performItemClick(list.getChildAt(1), 1, 1);
		final WeatherActivity weather = startNext(menu, WeatherActivity.class);
		// The weather screen fills the PM value and the three forecast days from separate
		// responses, so the helper waits for both.
		waitFor(() -> text(weather, R.id.weather_PM_value_text).startsWith("PM2.5=")
				&& list(weather, R.id.weather_other_day_list).getChildCount() == 3);
		return weather;
	}

	private static ListView list(Activity a, int id) {
		return (ListView) a.findViewById(id);
	}

	// ---------------------------------------------------------------- jobs

	/** J13, J14: the weather row, and the city's news listed, paged, refreshed and cached. */
	@Test
	public void cityModuleShowsTheWeatherAndPagesTheCitysNews() throws Exception {
		final MenuActivity menu = cityModule();
		final ListView list = list(menu);
		// The weather row is checked for "72", the city's PM value, which arrives separately from
		// the news.
		waitFor(() -> newsTitles(menu).size() == 10 && weatherRow(menu).contains("72"));
		assertEquals("杭州", text(menu, R.id.city_text));
		List<String> row = weatherRow(menu);
		for (String shown : new String[] { "20°", "/14°", "多云", "北风4-5级", day(0, "M/d"), day(0, "week") }) {
			assertTrue(shown + " in " + row, row.contains(shown));
		}
		assertEquals(R.drawable.weather_cloudy_icon256, icon(menu.findViewById(R.id.city_weather_image)));
		assertEquals(serverTitles(HANGZHOU, 10), newsTitles(menu));
		assertEquals(1, list.getFooterViewsCount());
		NewsDao newsDao = new NewsDao(db());
		assertEquals(10, newsDao.getNewsListByChannel(HANGZHOU).size());

		// The bottom loads the last two news and drops the load-more footer.
		scrollToBottom(list);
		// The server holds twelve news for this city, so the bottom page brings only two and the
		// footer goes because nothing more remains.
		waitFor(() -> newsTitles(menu).size() == 12);
		assertEquals(serverTitles(HANGZHOU, 12), newsTitles(menu));
		assertEquals(0, list.getFooterViewsCount());
		assertEquals(12, newsDao.getNewsListByChannel(HANGZHOU).size());

		// Pulling down starts again from the first page.
		final int before = newsRequests();
		pullToRefresh(list);
		waitFor(() -> newsRequests() > before && newsTitles(menu).size() == 10);
		// A sortid of "0" marks a first-page request, proving the pull reloads from the start.
		assertEquals("0", server.lastRequest("getNewsByChannel").param("sortid"));
		assertEquals(1, list.getFooterViewsCount());
		assertEquals(10, newsDao.getNewsListByChannel(HANGZHOU).size());

		// A load-more page that comes back empty keeps the rows already shown.
		for (NewsServer.News n : server.newsOf(HANGZHOU).subList(10, 12)) {
			// Moving the last two news to another channel makes the next page come back empty from
			// the server.
			n.channelid = "gone";
		}
		final int again = newsRequests();
		scrollToBottom(list);
		waitFor(() -> newsRequests() > again && list.getFooterViewsCount() == 0);
		// A non-zero sortid shows this request was a load-more and not a refresh.
		assertFalse("0".equals(server.lastRequest("getNewsByChannel").param("sortid")));
		assertEquals(serverTitles(HANGZHOU, 10), newsTitles(menu));
	}

	/**
	 * J14 checks: the list's end reached twice before the next page comes loads that page once, a
	 * row bound again shows its label once, and the keys stop above the load-more footer.
	 */
	@Test
	public void cityNextPageLoadsOnceRowsKeepOneLabelAndKeysSkipTheFooter() throws Exception {
		// Row labels are drawn from the label list, so the test waits until it has loaded before
		// building the screen.
		waitFor(() -> AppContents.getLabelResult().getLabelList().size() > 0);
		Intent i = new Intent(app(), MenuActivity.class).putExtra("module", R.id.city_moudle);
		// A controller is kept so the screen can be paused and resumed, which binds the visible
		// rows again.
		ActivityController<MenuActivity> controller = Robolectric.buildActivity(MenuActivity.class, i).setup();
		final MenuActivity menu = controller.get();
		final ListView list = list(menu);
		waitFor(() -> newsTitles(menu).size() == 10);
		MainScreenTest.scrollToEnd(list);
		MainScreenTest.scrollToEnd(list);
		waitFor(() -> newsTitles(menu).size() >= 12);
		// Extra idle time lets a second, duplicate page request land if one was sent; the exact
		// equality below then catches a doubled page.
		idle(500);
		assertEquals(serverTitles(HANGZHOU, 12), newsTitles(menu));
		pullToRefresh(list);
		waitFor(() -> newsTitles(menu).size() == 10 && list.getFooterViewsCount() == 1);
		// The arrow key brings the first news row (one label) back into view; resuming binds it again.
		list.requestFocus();
		list.setSelection(7);
		idle(50);
		for (int n = 0; n < 5; n++) {
			MainScreenTest.key(list, KeyEvent.KEYCODE_DPAD_UP);
		}
		controller.pause().resume();
		idle(50);
		// Position 2 is the first news row; a rebind that added labels without clearing old ones
		// would count more than one.
		assertEquals(1, labels(list, 2));

		// count - 2 is the last news row and count - 1 the footer; with ten news that is row 11,
		// the tenth news.
		list.setSelection(list.getCount() - 2);
		idle(50);
		MainScreenTest.key(list, KeyEvent.KEYCODE_DPAD_DOWN);
		MainScreenTest.key(list, KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(list.getItemAtPosition(list.getCount() - 2), list.getSelectedItem());
		// The tenth server news has index 9, so the key press opened the last news row and not the
		// footer.
		assertEquals(server.newsOf(HANGZHOU).get(9).newsid, nextStarted(menu).getLongExtra("INTENT_NEWS_ID", 0));
	}

	/** The label pictures on the row at the list's position. */
	private static int labels(ListView list, int position) {
		ViewGroup row = (ViewGroup) list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.news_item_layout);
		int n = 0;
		for (int c = 0; c < row.getChildCount(); c++) {
			// Label pictures are counted as ImageViews without an id, which sets them apart from
			// the row's other images.
			n += row.getChildAt(c) instanceof ImageView && row.getChildAt(c).getId() == View.NO_ID ? 1 : 0;
		}
		return n;
	}

	/** J15: choosing the city from the database's lists; the choice reloads, is counted and kept. */
	@Test
	public void choosingACityReloadsItCountsItAndKeepsIt() throws Exception {
		final MenuActivity menu = cityModule();
		waitFor(() -> newsTitles(menu).size() == 10);

		CitySelectActivity select = openCitySelect(menu);
		assertEquals("当前城市：杭州", text(select, R.id.title_txt));
		List<String> rows = texts(list(select));
		assertEquals("[常用城市, 全部城市, 杭州, 宁波, 温州]", rows.subList(0, 5).toString());
		// Thirteen rows: the headers and cities from the database's city lists.
		assertEquals(13, list(select).getCount());
		// A tap on a header does nothing.
		list(select).performItemClick(list(select).getChildAt(0), 0, 0);
		assertFalse(select.isFinishing());
		tapRow(select, "宁波");
		// A changed city gives result code 0; choosing the current city again gives 1, as checked
		// below.
		assertEquals(0, shadowOf(select).getResultCode());
		assertEquals("宁波", Settings.SELECT_CITY);
		assertEquals(NINGBO, Settings.SELECT_CITY_CODE);
		assertEquals(1, timesChosen("宁波"));
		giveResult(menu, select);
		assertEquals("宁波", text(menu, R.id.city_text));
		// The menu reloads both the news and the weather for the new city; "55" is that city's PM
		// value.
		waitFor(() -> newsTitles(menu).equals(serverTitles(NINGBO, 2)) && weatherRow(menu).contains("55"));
		assertTrue(weatherRow(menu).contains("/13°"));
		assertEquals("宁波", server.lastRequest("GetPM").param("cityname"));
		// Each city keeps its own cached news.
		assertEquals(2, new NewsDao(db()).getNewsListByChannel(NINGBO).size());
		assertEquals(10, new NewsDao(db()).getNewsListByChannel(HANGZHOU).size());

		// The frequent list now offers it; choosing the current city again only counts it.
		select = openCitySelect(menu);
		assertEquals("[常用城市, 宁波, 全部城市, 杭州]", texts(list(select)).subList(0, 4).toString());
		int requests = server.requests().size();
		tapRow(select, "宁波");
		assertEquals(1, shadowOf(select).getResultCode());
		assertEquals(2, timesChosen("宁波"));
		giveResult(menu, select);
		idle(200);
		// No new server requests prove that re-choosing the current city does not reload.
		assertEquals(requests, server.requests().size());

		// Back leaves the city as it was.
		select = openCitySelect(menu);
		select.findViewById(R.id.back).performClick();
		// Back returns the same code as an unchanged choice, so the menu does not reload.
		assertEquals(1, shadowOf(select).getResultCode());
		assertEquals("宁波", Settings.SELECT_CITY);

		// A different city from the frequent list is chosen and counted too.
		select = openCitySelect(menu);
		tapRow(select, "温州");
		giveResult(menu, select);
		waitFor(() -> newsTitles(menu).equals(serverTitles(WENZHOU, 2)));
		select = openCitySelect(menu);
		assertEquals("[常用城市, 宁波, 温州, 全部城市]", texts(list(select)).subList(0, 4).toString());
		tapRow(select, "宁波");
		assertEquals(NINGBO, Settings.SELECT_CITY_CODE);
		assertEquals(3, timesChosen("宁波"));
		giveResult(menu, select);
		waitFor(() -> "宁波".equals(text(menu, R.id.city_text)) && newsTitles(menu).equals(serverTitles(NINGBO, 2)));

		// The next start reads the choice back.
		defaultCity();
		// Clearing the statics and re-running the app's start-up code shows the choice is read
		// back from storage, not from memory.
		AppContents.init(app());
		assertEquals("宁波", Settings.SELECT_CITY);
		assertEquals(NINGBO, Settings.SELECT_CITY_CODE);
		final MenuActivity next = cityModule();
		waitFor(() -> newsTitles(next).equals(serverTitles(NINGBO, 2)) && weatherRow(next).contains("55"));
		assertEquals("宁波", text(next, R.id.city_text));
	}

	/** J16, J58: the weather row and the personal centre open the weather of today and three days. */
	@Test
	public void weatherRowAndPersonalCentreOpenTheWeatherScreen() {
		final MenuActivity menu = cityModule();
		waitFor(() -> weatherRow(menu).contains("72"));
		final WeatherActivity weather = weatherFromCityModule(menu);
		assertEquals("杭州", text(weather, R.id.weather_city_text));
		assertEquals(day(0, "M/d"), text(weather, R.id.weather_gregorian_today_text));
		assertEquals(day(0, "week"), text(weather, R.id.weather_day_today_text));
		assertEquals("多云", text(weather, R.id.weather_today_text));
		assertEquals("20°/14°", text(weather, R.id.weather_temper_today_text));
		assertEquals("北风", text(weather, R.id.weather_wind_today_text));
		assertEquals("PM2.5=72", text(weather, R.id.weather_PM_value_text));
		assertEquals(R.drawable.weather_cloudy_icon256, icon(weather.findViewById(R.id.weather_image)));
		ListView days = list(weather, R.id.weather_other_day_list);
		// The three forecast days after today, in list order, with their weather, temperatures and
		// wind.
		String[][] expected = { { "雷阵雨", "26°/21°", "东风" }, { "阵雨", "22°/15°", "东北风" }, { "小雨", "22°/14°", "东南风" } };
		int[] icons = { R.drawable.weather_thunder_shower_icon256, R.drawable.weather_showers_icon256,
				R.drawable.weather_light_rain_icon256 };
		for (int d = 0; d < 3; d++) {
			View item = days.getChildAt(d);
			// Each forecast row shows its date and weekday first, then the weather, the
			// temperatures and the wind.
			assertEquals("[" + day(d + 1, "M/d") + ", " + day(d + 1, "week") + ", " + String.join(", ", expected[d]) + "]",
					texts(item).toString());
			assertEquals(icons[d], icon(item.findViewById(R.id.weather_item_image)));
		}

		// The personal centre, opened from the title bar, shows the city's temperature and opens it too.
		tap(menu.findViewById(R.id.title_bar_right_b));
		final SettingActivity centre = startNext(menu, SettingActivity.class);
		// The centre formats the temperatures differently from the city module, with ℃ and a
		// tilde.
		waitFor(() -> text(centre, R.id.setting_weather_text).equals("杭州 20℃~14℃"));
		tap(centre.findViewById(R.id.setting_weather_text));
		final WeatherActivity second = startNext(centre, WeatherActivity.class);
		waitFor(() -> text(second, R.id.weather_today_text).equals("多云"));
	}

	/** J59, J60: the weather screen changes the city, hands the change back, and shares the weather. */
	@Test
	public void weatherScreenChangesTheCityAndSharesTheWeather() {
		final MenuActivity menu = cityModule();
		waitFor(() -> newsTitles(menu).size() == 10);
		final WeatherActivity weather = weatherFromCityModule(menu);

		weather.findViewById(R.id.weather_set_city_image).performClick();
		CitySelectActivity select = startNext(weather, CitySelectActivity.class);
		tapRow(select, "温州");
		// The weather screen, not the menu, started the city choice, so it takes the result and
		// reloads for the new city.
		giveResult(weather, select);
		assertEquals("温州", text(weather, R.id.weather_city_text));
		waitFor(() -> text(weather, R.id.weather_PM_value_text).equals("PM2.5=88")
				&& text(weather, R.id.weather_temper_today_text).equals("21°/14°"));
		assertEquals("小雨", texts(list(weather, R.id.weather_other_day_list).getChildAt(0)).get(2));

		// Sharing: pick Sina Weibo, keep the text, share.
		weather.findViewById(R.id.weather_share_image).performClick();
		// Item 0 of the platform dialog is the Sina Weibo choice; the edit dialog that follows
		// holds the share text.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
		String text = "温州天气：多云/21°/14°/北风/PM2.5值88";
		assertEquals(text, ((EditText) shadowOf(edit).getView()).getText().toString());
		edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		final Platform sina = ShareSDK.getPlatform(app(), SinaWeibo.NAME);
		// Sharing runs off the main thread, so the test waits until the platform records the
		// shared text.
		waitFor(() -> sina.getLastShareParams() != null && text.equals(sina.getLastShareParams().getText()));
		assertEquals("http://www.news-portal.example", sina.getLastShareParams().getTitleUrl());
		assertEquals("天气分享", sina.getLastShareParams().getTitle());

		// Back hands the change to the city module, which reloads for the new city.
		weather.findViewById(R.id.weather_back_img).performClick();
		// The weather screen passes on code 0 because the city changed while it was open.
		assertEquals(0, shadowOf(weather).getResultCode());
		giveResult(menu, weather);
		assertEquals("温州", text(menu, R.id.city_text));
		waitFor(() -> newsTitles(menu).equals(serverTitles(WENZHOU, 2)) && weatherRow(menu).contains("88"));
	}

	/** J14, J58 checks: without the server, the cached city news stay and both screens say so. */
	@Test
	public void withoutTheServerTheCachedNewsStayAndFailuresAreShown() {
		final MenuActivity menu = cityModule();
		waitFor(() -> newsTitles(menu).size() == 10);
		String port = System.getProperty("http.proxyPort");
		// Pointing the HTTP proxy at port 1, where nothing listens, makes requests sent through
		// the proxy fail to connect while the cache stays intact.
		System.setProperty("http.proxyPort", "1");
		try {
			final MenuActivity offline = cityModule();
			waitFor(() -> "服务器连接失败，请稍后再试".equals(lastToast()));
			// The offline screen still lists the ten news that the first screen cached.
			assertEquals(serverTitles(HANGZHOU, 10), newsTitles(offline));

			// Opened without an intent, the weather screen loads the current city and shows the
			// failure toast with no forecast rows.
			final WeatherActivity weather = start(WeatherActivity.class);
			waitFor(() -> "获取天气信息失败".equals(lastToast()));
			assertEquals(0, list(weather, R.id.weather_other_day_list).getChildCount());
		} finally {
			// Restored in finally so later tests reach the stub server even if an assertion fails.
			System.setProperty("http.proxyPort", port);
		}
	}
}
