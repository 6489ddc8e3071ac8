/*
 * Drives the app's main screen under Robolectric against a stub news server and checks the side
 * menu, module switching, channel tabs and pages, news and poll lists, the channel dialog and push
 * subscription. Helpers advance the main looper's clock, wait on the shared AsyncTask pool and
 * count the server's list requests, so each test can wait for a known number of fetches instead of
 * sleeping. Fragments, pages and dialog buttons are found through view tags, a private adapter
 * field and the latest dialog. Touch and key events are built by hand and dispatched straight to
 * the lists. An offline helper points the HTTP proxy at a closed port so that the screens fall
 * back on what the database has cached.
 */
package com.pribevan.zjnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pribevan.zjnews.activity.*;
import com.pribevan.zjnews.adapter.ViewPagerAdapter;
import com.pribevan.zjnews.common.AppContents;
import com.pribevan.zjnews.common.Settings;
import com.pribevan.zjnews.data.Channel;
import com.pribevan.zjnews.data.NewsData;
import com.pribevan.zjnews.data.VoteData;
import com.pribevan.zjnews.db.dao.ChannelDao;
import com.pribevan.zjnews.db.dao.NewsDao;
import com.pribevan.zjnews.db.dao.NewsReadRecordDao;
import com.pribevan.zjnews.db.dao.VoteDao;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.Callable;

import stubserver.NewsServer;

/** The main screen: its side menu and modules, and the channel modules' tabs and lists. */
public class MainScreenTest extends AppTestBase {
	/**
	 * Menu row ids of every module. shown() looks up each module's fragment under the tag "front"
	 * plus the row id, in this order.
	 */
	static final int[] MODULES = { R.id.news_moudle, R.id.egovernment_moudle, R.id.picture_moudle, R.id.topic_moudle,
			R.id.city_moudle, R.id.zhejiang_moudle, R.id.magazine_moudle };
	/** Module, parent channel, first channel. */
	static final Object[][] PAGER_MODULES = { { R.id.egovernment_moudle, "01000000", "01010000" },
			{ R.id.picture_moudle, "02000000", "02010000" }, { R.id.topic_moudle, "03000000", "03010000" },
			{ R.id.zhejiang_moudle, "05000000", "05010000" } };

	/**
	 * Each test starts from a reset server; helpers below wait for absolute request counts, such
	 * as exactly two list requests for a channel, and those counts only hold from a fresh start.
	 */
	@Before
	public void freshServer() {
		server.reset();
	}

	/** Lets time pass on the app's clock, running what falls due (animation frames, taps' guards). */
	static void later(long millis) {
		// Moves the main looper's clock forward and runs every message that becomes due. Nothing
		// on other threads runs here; those tasks are waited for with waitFor.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * Starts the app and waits until the news module has fetched its channels (on creation and,
	 * still without them, on resume), asked for its first list and no task is left running.
	 */
	static MenuActivity openApp() {
		// The count is taken before the start, so the wait needs a new list request. A second
		// screen opened in the same test would otherwise pass at once on the first screen's
		// requests.
		final int before = listRequests("00010000");
		final MenuActivity menu = start(MenuActivity.class);
		// AsyncTask's shared pool is cast so its active count and queue can be read. Both must be
		// empty before the screen counts as settled, so no fetch is still running when the test
		// goes on.
		final ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		waitFor(() -> listRequests("00010000") > before && StartApp.shownNewsList(menu) != null
				&& pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
		return menu;
	}

	static void tap(MenuActivity a, int id) {
		// Waits 600 ms first so the previous tap's guard and any slide have run out. Otherwise a
		// quick second tap could be ignored.
		later(600);
		a.findViewById(id).performClick();
	}

	/**
	 * Taps a view that opens the side menu. On a device the slide's first frame initializes the
	 * animation and hands it the window's handler, so its start listener (which draws the window)
	 * runs after that frame; Robolectric's animation runner leaves the handler out, which would
	 * call the listener from within its own drawing. This does what the device's first frame does.
	 */
	static void tapOpeningMenu(MenuActivity a, int id) throws Exception {
		tap(a, id);
		View menu = a.findViewById(R.id.menu);
		Animation slide = menu.getAnimation();
		View parent = (View) menu.getParent();
		// Initializing with the menu's and parent's sizes does what the device's first frame would
		// do before any transformation is drawn.
		slide.initialize(menu.getWidth(), menu.getHeight(), parent.getWidth(), parent.getHeight());
		// Invoked by name through reflection. With the handler set, the start listener is posted
		// to the main looper instead of being called during drawing, and the later(600) below runs
		// it.
		Animation.class.getMethod("setListenerHandler", Handler.class).invoke(slide, new Handler(Looper.getMainLooper()));
		later(600);
	}

	/**
	 * Draws the menu's slide at its last frame, as the device's frames do. (Robolectric's runner
	 * gives up on an animation once a drawing of the window, like the blur's, has started it.)
	 */
	static void slideEnds(MenuActivity a) {
		Animation slide = a.findViewById(R.id.menu).getAnimation();
		Transformation t = new Transformation();
		// While the start time is still START_ON_FIRST_FRAME, this first call fixes the start at
		// the current clock. The next call can then aim at a real end time.
		if (slide.getStartTime() == Animation.START_ON_FIRST_FRAME) {
			slide.getTransformation(SystemClock.uptimeMillis(), t);
		}
		// Asks for the frame at start plus offset plus duration, which is the last one. For
		// example, a start of 1000 with no offset and a 300 ms slide gives 1300, the end of the
		// slide, so the animation finishes and its end listener fires.
		slide.getTransformation(slide.getStartTime() + slide.getStartOffset() + slide.getDuration(), t);
		// Runs whatever the end of the slide posted, such as hiding the menu or starting a screen.
		later(100);
	}

	/** The menu's state: VISIBLE or GONE, with the overlay in the same state. */
	static int menu(MenuActivity a) {
		// Every check also asserts that the overlay matches the menu, so a menu left open without
		// its overlay fails here.
		assertEquals(a.findViewById(R.id.menu).getVisibility(), a.findViewById(R.id.transparent_view).getVisibility());
		return a.findViewById(R.id.menu).getVisibility();
	}

	static void switchTo(MenuActivity a, int module) throws Exception {
		tapOpeningMenu(a, R.id.title_bar_left);
		tap(a, module);
		later(600);
	}

	/**
	 * Switches to a channel module seen for the first time, with no channels cached, and waits
	 * until it has fetched them twice (on creation and on resume) and asked for its first list after each.
	 */
	static void switchToNew(MenuActivity a, int module, final String first) throws Exception {
		switchTo(a, module);
		// Exactly two requests: one after the channels are fetched on creation and one after the
		// second fetch on resume.
		waitFor(() -> listRequests(first) == 2);
	}

	static Fragment shown(MenuActivity a) {
		for (int m : MODULES) {
			Fragment f = a.getSupportFragmentManager().findFragmentByTag("front" + m);
			// A fragment counts as shown only when it is added, not detached and its view hangs in
			// the hierarchy. Kept fragments of other modules fail the last test. Returns null when
			// no module is shown.
			if (f != null && f.isAdded() && !f.isDetached() && f.getView() != null && f.getView().getParent() != null) {
				return f;
			}
		}
		return null;
	}

	static ViewPager pager(MenuActivity a) {
		return (ViewPager) shown(a).getView().findViewById(R.id.news_home_content);
	}

	static ViewGroup tabBar(MenuActivity a) {
		return (ViewGroup) shown(a).getView().findViewById(R.id.channel_bar_content);
	}

	static List<String> tabs(MenuActivity a) {
		return texts(tabBar(a));
	}

	/** The list on the module's page i (null while there is none). */
	@SuppressWarnings("unchecked")
	static ListView page(MenuActivity a, int i) throws Exception {
		// The adapter keeps its pages in a private field, read here by reflection. An index past
		// its size gives null, so a waitFor can poll before the page has been built.
		Field f = ViewPagerAdapter.class.getDeclaredField("mPageViews");
		f.setAccessible(true);
		List<View> pages = (List<View>) f.get(pager(a).getAdapter());
		return i < pages.size() ? (ListView) pages.get(i).findViewById(R.id.news_list) : null;
	}

	/** The server's channel names under the parent (only the default ones, when asked). */
	static List<String> serverChannels(String parent, boolean defaultsOnly) {
		List<NewsServer.Channel> list = server.channels(parent);
		// Sorts by sortid ascending, the order the tabs are expected in.
		Collections.sort(list, (x, y) -> x.sortid - y.sortid);
		List<String> names = new ArrayList<String>();
		for (NewsServer.Channel c : list) {
			// Only channels with isdefault 1 are kept when defaults are asked for. The news
			// module's tabs match that list, while the other modules show every channel.
			if (!defaultsOnly || c.isdefault == 1) {
				names.add(c.channelname);
			}
		}
		return names;
	}

	static List<Channel> cached(String parent) throws Exception {
		return new ChannelDao(db()).getChannelsByParent(parent);
	}

	static List<String> cachedChannels(String parent) throws Exception {
		List<String> names = new ArrayList<String>();
		for (Channel c : cached(parent)) {
			names.add(c.getChannelname());
		}
		return names;
	}

	/** How many news lists of the channel the server was asked for. */
	static int listRequests(String channelid) {
		int n = 0;
		for (NewsServer.Request r : server.requests()) {
			// Counts only NewsServlet requests whose channelid parameter equals the channel. Other
			// servlets and other channels are ignored.
			n += "NewsServlet".equals(r.servlet) && channelid.equals(r.param("channelid")) ? 1 : 0;
		}
		return n;
	}

	/** Runs the steps with the app's HTTP proxy (the server) pointing at a closed port. */
	static void offline(Callable<Void> steps) throws Exception {
		String port = System.getProperty("http.proxyPort");
		// Binding port 0 lets the system pick a free port, and closing the socket right away
		// leaves that port with nothing listening. Connections through the proxy are then refused.
		ServerSocket socket = new ServerSocket(0);
		System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
		socket.close();
		try {
			steps.call();
		} finally {
			// The earlier proxy port is put back even when the steps throw, so the next test
			// reaches the server again.
			System.setProperty("http.proxyPort", port);
		}
	}

	/** The titles the list holds (its news or polls), in order. */
	static List<String> items(ListView list) {
		List<String> titles = new ArrayList<String>();
		// A null list yields an empty list, so waitFor lambdas can poll before a page exists. Rows
		// that are neither news nor polls, such as headers or the footer, are skipped.
		for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof NewsData || item instanceof VoteData) {
				titles.add(item instanceof NewsData ? ((NewsData) item).getTitle() : ((VoteData) item).getTitle());
			}
		}
		return titles;
	}

	static List<String> titles(List<NewsServer.News> news) {
		List<String> titles = new ArrayList<String>();
		for (NewsServer.News n : news) {
			titles.add(n.title);
		}
		return titles;
	}

	/** The list's row of the item (news or poll), scrolled into view: its position and view. */
	static Object[] row(ListView list, long id) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// Matches news by newsid and polls by voteid against the same id.
			if (item instanceof NewsData && ((NewsData) item).getNewsid() == id || item instanceof VoteData && ((VoteData) item).getVoteid() == id) {
				list.setSelection(i);
				later(100);
				// The list only has child views for visible rows, so the child index is the
				// position minus the first visible one. For example, position 12 with row 10 at
				// the top gives child 2.
				return new Object[] { i, list.getChildAt(i - list.getFirstVisiblePosition()) };
			}
		}
		throw new AssertionError("the list holds no item " + id);
	}

	static TextView rowView(ListView list, long id, int viewId) {
		return (TextView) ((View) row(list, id)[1]).findViewById(viewId);
	}

	/** Taps the list's row of the item and returns what it started. */
	static Intent openRow(MenuActivity a, ListView list, long id) {
		Object[] row = row(list, id);
		// Passes the row's position and view, so the list's item listener runs as it would for a
		// real tap.
		list.performItemClick((View) row[1], (Integer) row[0], 0);
		return nextStarted(a);
	}

	static void assertOpens(Intent i, Class<?> screen, String extra, long id) {
		assertEquals(screen.getName(), i.getComponent().getClassName());
		// A missing extra reads as 0, so the check fails unless the expected id is itself 0.
		assertEquals(id, i.getLongExtra(extra, 0));
	}

	/** Drags the list down from its top and lets go. */
	static void pull(ListView list) {
		list.setSelection(0);
		later(100);
		long t = SystemClock.uptimeMillis();
		float x = list.getWidth() / 2f;
		// Presses at y 50 and moves down in 20-pixel steps to 850, 40 moves in all. It lets go at
		// 900 ms, a drag of 800 pixels from the list's top.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 50, 0));
		for (int y = 70; y <= 850; y += 20) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, x, 850, 0));
	}

	/** Drags the list up, slowly, until it comes to rest with its last row shown. */
	static void scrollToEnd(ListView list) {
		for (int n = 0; n < 20; n++) {
			long t = SystemClock.uptimeMillis();
			float x = list.getWidth() / 2f;
			int bottom = list.getHeight() - 10;
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bottom, 0));
			// Each 20-pixel step takes 100 ms, and the lift comes at t plus 10000 ms. The drag is
			// slow enough that the list does not fling past its end.
			for (int y = bottom - 20, i = 1; y >= 10; y -= 20, i++) {
				list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * i, MotionEvent.ACTION_MOVE, x, y, 0));
			}
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10000, MotionEvent.ACTION_UP, x, 10, 0));
			// Stops once the last visible position is the adapter's last one, with the footer
			// counted in. Otherwise it tries again after the list settles, up to 20 drags.
			if (list.getLastVisiblePosition() + 1 == list.getAdapter().getCount()) {
				return;
			}
			later(100);
		}
		throw new AssertionError("the list does not scroll to its end");
	}

	/** Moves the server's news of the news module's first channel to the channel, enough for a second page. */
	static void moveNews(String channelid) {
		for (long id = 1001; id <= 1025; id++) {
			// Moves ids 1001 to 1025, 25 news in all, onto the channel.
			server.news(id).channelid = channelid;
		}
	}

	/** Presses and lets go of the key on the list. */
	static void key(ListView list, int code) {
		list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	/** The button of the open channel dialog that shows the channel's name. */
	static TextView channelButton(String name) {
		// The dialog's channel buttons are the siblings of the select button. Button is excluded
		// because it is itself a TextView, which keeps the select button and its like out of the
		// match.
		ViewGroup content = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.select).getParent();
		for (int i = 0; i < content.getChildCount(); i++) {
			View v = content.getChildAt(i);
			if (v instanceof TextView && !(v instanceof Button) && ((TextView) v).getText().toString().equals(name)) {
				return (TextView) v;
			}
		}
		throw new AssertionError("no channel button " + name);
	}

	static int isdefault(String channelid) throws Exception {
		// Looks only at channels cached under "00000000", the news module's parent, and gives -1
		// when the channel is not cached.
		for (Channel c : cached("00000000")) {
			if (c.getChannelid().equals(channelid)) {
				return c.getIsdefault();
			}
		}
		return -1;
	}

	// J1
	@Test
	public void sideMenuOpensAndClosesByButtonOverlayAndBack() throws Exception {
		MenuActivity a = openApp();
		assertEquals(View.GONE, menu(a));
		// tapOpeningMenu is needed whenever the menu slides in; a plain tap would leave the
		// slide's start listener unrun.
		tapOpeningMenu(a, R.id.title_bar_left);
		assertEquals(View.VISIBLE, menu(a));
		// Once slid in, the menu lies on a blurred picture of the screen.
		assertTrue(a.findViewById(R.id.menu).getBackground() instanceof BitmapDrawable);
		tap(a, R.id.transparent_view);
		assertEquals(View.GONE, menu(a));
		tapOpeningMenu(a, R.id.title_bar_left);
		a.onBackPressed();
		assertEquals(View.GONE, menu(a));
		// No toast means Back did not reach the exit warning.
		assertNull("Back only closed the menu", lastToast());
		tapOpeningMenu(a, R.id.title_bar_left);
		// The same left button that opened the menu closes it again.
		tap(a, R.id.title_bar_left);
		assertEquals(View.GONE, menu(a));
	}

	// J2
	@Test
	public void menuRowsSwitchModuleTitleAndFragment() throws Exception {
		MenuActivity a = openApp();
		Object[][] modules = { { R.id.egovernment_moudle, EgovernmentFragment.class, R.string.title_egovernment },
				{ R.id.picture_moudle, PictureNewsFragment.class, R.string.title_picture },
				{ R.id.topic_moudle, TopicFragment.class, R.string.title_topic }, { R.id.city_moudle, CityNewsFragment.class, 0 },
				{ R.id.zhejiang_moudle, TodayZheJiangFragment.class, R.string.title_zhejiang },
				{ R.id.magazine_moudle, MagzineFragment.class, R.string.magazine },
				{ R.id.news_moudle, NewsFragment.class, R.string.title_news } };
		Fragment news = shown(a);
		assertTrue(news instanceof NewsFragment);
		for (Object[] m : modules) {
			// Each switch reopens the menu, so every pass also checks that picking a row slides
			// the menu away.
			switchTo(a, (Integer) m[0]);
			assertEquals(View.GONE, menu(a));
			assertEquals(m[1], shown(a).getClass());
			assertTrue(a.findViewById((Integer) m[0]).isSelected());
			boolean city = m[1] == CityNewsFragment.class;
			// Only the city module shows its own city layout, and it has no title string, which is
			// why its entry holds 0.
			assertEquals(city, a.findViewById(R.id.city_layout).getVisibility() == View.VISIBLE);
			if (!city) {
				assertEquals(a.getString((Integer) m[2]), text(a, R.id.title_text));
			}
		}
		// Back on the news module its fragment was kept; tapping the module shown only closes the menu.
		assertTrue(news == shown(a));
		switchTo(a, R.id.news_moudle);
		assertEquals(View.GONE, menu(a));
		assertTrue(news == shown(a));
	}

	// The read-news page, which no module shows yet, goes with its screen.
	@Test
	public void readNewsPageGoesWithItsScreen() {
		ActivityController<MenuActivity> controller = Robolectric.buildActivity(MenuActivity.class).setup();
		controller.get().getSupportFragmentManager().beginTransaction().add(R.id.front_layout, new ReadNewsFragment()).commit();
		controller.get().getSupportFragmentManager().executePendingTransactions();
		// Nothing is asserted; the test passes when adding the page and then destroying the screen
		// throw nothing.
		controller.destroy();
	}

	// J3
	@Test
	public void personalCentreOpensFromRightButtonAndPortrait() throws Exception {
		MenuActivity a = openApp();
		// The blurred picture is written to this file before the personal centre opens. It is
		// deleted after the first check so that the second check sees a fresh write.
		File background = new File(Settings.TEMP_PATH + "setbg.png");
		tap(a, R.id.title_bar_right_b);
		assertSettings(nextStarted(a));
		assertTrue("blurred background for the personal centre", background.length() > 0);
		background.delete();
		// With the menu open the button (one tap in three seconds) first slides it away, then
		// opens the personal centre.
		tapOpeningMenu(a, R.id.title_bar_left);
		// Lets the three-second guard on the right button lapse since the last tap.
		later(3000);
		tap(a, R.id.title_bar_right_b);
		assertEquals(View.GONE, menu(a));
		// Nothing starts yet; the personal centre only opens after the menu's slide ends.
		assertNull(nextStarted(a));
		slideEnds(a);
		assertSettings(nextStarted(a));
		assertTrue(background.length() > 0);
		tapOpeningMenu(a, R.id.title_bar_left);
		tap(a, R.id.user_portrait_view);
		assertSettings(nextStarted(a));
	}

	static void assertSettings(Intent i) {
		assertEquals(SettingActivity.class.getName(), i.getComponent().getClassName());
		// Both ways in must open the settings screen with the "layout" extra "1".
		assertEquals("1", i.getStringExtra("layout"));
	}

	// J4
	@Test
	public void menuOpensAccountWhenLoggedInAndLoginOtherwise() throws Exception {
		ActivityController<MenuActivity> controller = Robolectric.buildActivity(MenuActivity.class).setup();
		MenuActivity a = controller.get();
		assertEquals(a.getString(R.string.login_text), text(a, R.id.user_name_view));
		tapOpeningMenu(a, R.id.title_bar_left);
		tap(a, R.id.manage_account_btn);
		// Not logged in, the account row shows a toast and opens the login screen, exactly once.
		assertEquals(a.getString(R.string.not_login_msg), lastToast());
		assertEquals(LoginActivity.class.getName(), nextStarted(a).getComponent().getClassName());
		assertNull(nextStarted(a));
		// Logged in on the login screen, the user comes back to the menu.
		logIn("zhangsan", "123456");
		// Pausing and resuming is what makes the menu read the logged-in user's name again.
		controller.pause().resume();
		assertEquals(server.user("zhangsan").username, text(a, R.id.user_name_view));
		tap(a, R.id.manage_account_btn);
		assertEquals(AccountbindActivity.class.getName(), nextStarted(a).getComponent().getClassName());
	}

	// J5
	@Test
	public void backTwiceExitsWithToastFirst() throws Exception {
		MenuActivity a = openApp();
		a.onBackPressed();
		assertEquals(a.getString(R.string.warn_exit_msg), lastToast());
		assertFalse(a.isFinishing());
		// The second Back, right after the warning, ends the app with exit status 0.
		assertEquals(0, exitStatus(() -> a.onBackPressed()));
		assertTrue(a.isFinishing());
	}

	// J6
	@Test
	public void pushedItemExtrasOpenArticleOrPictureSet() {
		Object[][] cases = { { "1001", "1", NewsDetailActivity.class }, { "1002", "3", NewsDetailActivity.class },
				{ "2001", "2", PictureDetailsActivity.class }, { "1001", "", null } };
		for (Object[] c : cases) {
			Intent i = new Intent(app(), MenuActivity.class);
			i.putExtra("INTENT_NEWS_ID", (String) c[0]);
			i.putExtra("INTENT_NEWS_TYPE", (String) c[1]);
			MenuActivity a = start(MenuActivity.class, i);
			if (c[2] == null) {
				assertNull(nextStarted(a));
			} else {
				assertOpens(nextStarted(a), (Class<?>) c[2], "INTENT_NEWS_ID", Long.parseLong((String) c[0]));
			}
		}
	}

	// J7
	@Test
	public void channelsShowAsTabsAndPagesAndComeFromTheDatabaseOffline() throws Exception {
		final MenuActivity a = openApp();
		// The news module shows only the default channels as tabs but caches all of them.
		assertEquals(serverChannels("00000000", true), tabs(a));
		assertEquals(serverChannels("00000000", false), cachedChannels("00000000"));
		// A tab and a swipe each show their channel's page and load its list.
		tabBar(a).getChildAt(1).performClick();
		assertEquals(1, pager(a).getCurrentItem());
		waitFor(() -> items(page(a, 1)).equals(titles(server.newsOf("00020000"))));
		pager(a).setCurrentItem(2);
		waitFor(() -> items(page(a, 2)).equals(titles(server.newsOf("00030000"))));
		for (Object[] m : PAGER_MODULES) {
			switchToNew(a, (Integer) m[0], (String) m[2]);
			assertEquals(serverChannels((String) m[1], false), tabs(a));
			assertEquals(serverChannels((String) m[1], false), cachedChannels((String) m[1]));
		}
		// A second screen fetches the topic and Today Zhejiang channels again (then asks for
		// their first list a third time): each module replaces only its own cached channels.
		final MenuActivity b = openApp();
		for (final Object[] m : new Object[][] { PAGER_MODULES[2], PAGER_MODULES[3] }) {
			switchTo(b, (Integer) m[0]);
			// A third request, after the second screen's fetch of the same channel.
			waitFor(() -> listRequests((String) m[2]) == 3);
		}
		for (Object[] m : PAGER_MODULES) {
			assertEquals(serverChannels((String) m[1], false), cachedChannels((String) m[1]));
		}
		offline(() -> {
			final MenuActivity c = start(MenuActivity.class);
			assertEquals(serverChannels("00000000", true), tabs(c));
			// Offline, the first page comes from the database: the first PAGE news of the first
			// channel.
			assertEquals(titles(server.newsOf("00010000").subList(0, NewsServer.PAGE)), items(page(c, 0)));
			for (Object[] m : PAGER_MODULES) {
				switchTo(c, (Integer) m[0]);
				assertEquals(serverChannels((String) m[1], false), tabs(c));
			}
			// A list that fails to refresh shows what the database holds for it, and says so.
			ShadowToast.reset();
			pull(page(c, 0));
			waitFor(() -> lastToast() != null);
			assertEquals(c.getString(R.string.prompt_failed_server_tryagain_later), lastToast());
			// The last switch in the loop leaves Today Zhejiang shown, so page 0 belongs to
			// channel 05010000.
			assertEquals(titles(server.newsOf("05010000")), items(page(c, 0)));
			return null;
		});
	}

	// J8
	@Test
	public void channelListFillsRefreshesPagesToItsEndWithReadGreyAndLabels() throws Exception {
		// Waits for the labels to be loaded before the screen starts, so that rows can show them.
		waitFor(() -> AppContents.getLabelResult().getLabelList().size() > 0);
		ActivityController<MenuActivity> controller = Robolectric.buildActivity(MenuActivity.class).setup();
		final MenuActivity a = controller.get();
		// Two requests, as the channels are fetched both on creation and on resume.
		waitFor(() -> listRequests("00010000") == 2 && items(page(a, 0)).size() > 0);
		final ListView list = page(a, 0);
		List<NewsServer.News> news = server.newsOf("00010000");
		assertEquals(titles(news.subList(0, NewsServer.PAGE)), items(list));
		// The one footer is the load-more row, present while more pages may come.
		assertEquals(1, list.getFooterViewsCount());
		// 1004 carries a label, 1009 none
		assertEquals(1, ((ViewGroup) ((View) row(list, 1004)[1]).findViewById(R.id.label_layout)).getChildCount());
		assertEquals(0, ((ViewGroup) ((View) row(list, 1009)[1]).findViewById(R.id.label_layout)).getChildCount());
		// An article read (as the article screen records it) shows grey once the list is back.
		new NewsReadRecordDao(db()).insertData("1" + 1004);
		controller.pause().resume();
		// 0xFF8E8E8E is an opaque grey, the colour of a read title; unread titles stay black.
		assertEquals(0xFF8E8E8E, rowView(list, 1004, R.id.news_title).getCurrentTextColor());
		assertEquals(Color.BLACK, rowView(list, 1006, R.id.news_title).getCurrentTextColor());
		// Pulling the list down fetches its first page again.
		server.news(1009).title = "更新后的标题";
		pull(list);
		waitFor(() -> items(list).contains("更新后的标题"));
		// Scrolling to the end loads the next page, until none is left and the footer goes.
		scrollToEnd(list);
		// The second page is appended, giving 2 * PAGE items, and the footer stays because more
		// news remain.
		waitFor(() -> items(list).size() == 2 * NewsServer.PAGE);
		assertEquals(1, list.getFooterViewsCount());
		scrollToEnd(list);
		waitFor(() -> items(list).equals(titles(news)));
		// Once the whole channel is listed the footer is removed, and the database holds every
		// news of the channel.
		assertEquals(0, list.getFooterViewsCount());
		assertEquals(news.size(), new NewsDao(db()).getNewsListByChannel("00010000").size());
	}

	// J8: reaching a list's end twice before its next page comes loads that page once.
	@Test
	public void listEndReachedTwiceLoadsTheNextPageOnce() throws Exception {
		final MenuActivity a = openApp();
		nextPageOnce(page(a, 0), "00010000");
		moveNews("03010000");
		switchToNew(a, R.id.topic_moudle, "03010000");
		nextPageOnce(page(a, 0), "03010000");
	}

	static void nextPageOnce(final ListView list, String channelid) {
		waitFor(() -> items(list).size() == NewsServer.PAGE);
		// Two scrolls to the end before the second page has come in.
		scrollToEnd(list);
		scrollToEnd(list);
		waitFor(() -> items(list).size() >= 2 * NewsServer.PAGE);
		// Gives a duplicate page request time to land before the list is compared, item for item,
		// with exactly two pages.
		later(500);
		assertEquals(titles(server.newsOf(channelid).subList(0, 2 * NewsServer.PAGE)), items(list));
	}

	// J9
	@Test
	public void rowsAndHeadlinesOpenArticlePictureSetOrSpecialByType() throws Exception {
		final MenuActivity a = openApp();
		ListView list = page(a, 0);
		// A special, a type-1, a type-3 and a type-2 item, as rows and in the headline carousel.
		Object[][] items = { { 9001L, SpecialNewsActivity.class, "specialid" }, { 1001L, NewsDetailActivity.class, "INTENT_NEWS_ID" },
				{ 1002L, NewsDetailActivity.class, "INTENT_NEWS_ID" }, { 1005L, PictureDetailsActivity.class, "INTENT_NEWS_ID" } };
		for (Object[] item : items) {
			assertOpens(openRow(a, list, (Long) item[0]), (Class<?>) item[1], (String) item[2], (Long) item[0]);
		}
		list.setSelection(0);
		later(100);
		for (int i = 0; i < items.length; i++) {
			// The carousel sits in the list's header, so it is looked for after scrolling to the
			// top.
			ViewPager carousel = (ViewPager) list.findViewById(R.id.news_home_viewpager);
			// Jumps without a smooth scroll, and the down and up at the same point 50 ms apart
			// make a tap on that headline.
			carousel.setCurrentItem(i, false);
			long t = SystemClock.uptimeMillis();
			carousel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
			carousel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
			assertOpens(nextStarted(a), (Class<?>) items[i][1], (String) items[i][2], (Long) items[i][0]);
		}
		// A row in each of the other channel modules.
		Object[][] rows = { { 3004L, NewsDetailActivity.class, "INTENT_NEWS_ID" }, { 2001L, PictureDetailsActivity.class, "INTENT_NEWS_ID" },
				{ 9002L, SpecialNewsActivity.class, "specialid" }, { 6001L, NewsDetailActivity.class, "INTENT_NEWS_ID" } };
		for (int i = 0; i < rows.length; i++) {
			// Row i belongs to the module at PAGER_MODULES index i, in the same order.
			switchToNew(a, (Integer) PAGER_MODULES[i][0], (String) PAGER_MODULES[i][2]);
			final long id = (Long) rows[i][0];
			waitFor(() -> items(page(a, 0)).contains(server.news(id).title));
			assertOpens(openRow(a, page(a, 0), id), (Class<?>) rows[i][1], (String) rows[i][2], id);
		}
	}

	// J9: the arrow key stops at a list's last item, above the load-more footer, and opens it.
	@Test
	public void keysOpenTheLastItemNotTheLoadMoreFooter() throws Exception {
		MenuActivity a = openApp();
		pressLastRow(a);
		for (Object[] m : PAGER_MODULES) {
			moveNews((String) m[2]);
			switchToNew(a, (Integer) m[0], (String) m[2]);
			pressLastRow(a);
		}
	}

	static void pressLastRow(MenuActivity a) throws Exception {
		final ListView list = page(a, 0);
		// A footer means the list has a load-more row below its last item.
		waitFor(() -> list.getFooterViewsCount() == 1);
		list.requestFocus();
		// count - 2 is the last item, as the footer takes the final position.
		list.setSelection(list.getCount() - 2);
		later(100);
		key(list, KeyEvent.KEYCODE_DPAD_DOWN);
		key(list, KeyEvent.KEYCODE_DPAD_CENTER);
		NewsData last = (NewsData) list.getItemAtPosition(list.getCount() - 2);
		assertEquals(last, list.getSelectedItem());
		// Items with datafrom 2 open as specials, with their id in "specialid"; all others use
		// "INTENT_NEWS_ID".
		assertEquals(last.getNewsid(), nextStarted(a).getLongExtra(last.getDatafrom() == 2 ? "specialid" : "INTENT_NEWS_ID", 0));
	}

	// J10
	@Test
	public void channelDialogChangesNewsTabsAndKeepsTheChoice() throws Exception {
		final MenuActivity a = openApp();
		tap(a, R.id.add_channel);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// The first channel stays.
		assertFalse(channelButton("头条").performClick());
		channelButton("浙江").performClick();
		// Moved out of the tabs, a channel's cached isdefault becomes 2; moved in, it becomes 1.
		assertEquals(2, isdefault("00020000"));
		later(600);
		channelButton("财经").performClick();
		assertEquals(1, isdefault("00050000"));
		later(600);
		// A second tap moves a channel back.
		channelButton("体育").performClick();
		assertEquals(1, isdefault("00060000"));
		later(600);
		channelButton("体育").performClick();
		assertEquals(2, isdefault("00060000"));
		later(600);
		ShadowDialog.getLatestDialog().findViewById(R.id.select).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The removed channel is gone from the tabs and the added one is appended at the end.
		assertEquals(Arrays.asList("头条", "国内", "国际", "观点", "财经"), tabs(a));
		// Applying the choice makes the first channel's list be requested a third time.
		waitFor(() -> listRequests("00010000") == 3);
		// The next start shows the same channels, in the server's order.
		final MenuActivity b = openApp();
		// A fresh start orders the same chosen channels by the server's sort order, not by the
		// order they were added.
		assertEquals(Arrays.asList("头条", "国内", "国际", "财经", "观点"), tabs(b));
		// Left by a touch outside, the dialog applies its moves too, and the pages follow the tabs.
		tap(b, R.id.add_channel);
		channelButton("国际").performClick();
		later(600);
		channelButton("浙江").performClick();
		later(600);
		long t = SystemClock.uptimeMillis();
		// A touch outside the dialog closes it the same way the select button does.
		ShadowDialog.getLatestDialog().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		later(100);
		assertEquals(Arrays.asList("头条", "国内", "财经", "观点", "浙江"), tabs(b));
		pager(b).setCurrentItem(4);
		waitFor(() -> items(page(b, 4)).equals(titles(server.newsOf("00020000"))));
	}

	// J11
	@Test
	public void pushSubscriptionFollowsTheSelectedNewsChannels() throws Exception {
		openApp();
		// Without the push ids in preferences, the device info is never sent.
		assertNull("no push ids, nothing sent", server.lastRequest("UpdateDeviceInfo"));
		app().getSharedPreferences("push", 0).edit().putString("uid", "u42").putString("channelid", "c7").commit();
		MenuActivity a = openApp();
		assertEquals(1, server.devices().size());
		// The device token joins the uid and the channelid with a comma.
		assertEquals("u42,c7", server.devices().get(0).devicetoken);
		// Only the channels with isdefault 1 are sent, joined by commas.
		assertEquals("00010000,00020000,00030000,00040000,00070000", server.devices().get(0).channelids);
		tap(a, R.id.add_channel);
		channelButton("国际").performClick();
		later(600);
		ShadowDialog.getLatestDialog().findViewById(R.id.select).performClick();
		// Changing the tabs sends the device info again, now without the removed channel.
		waitFor(() -> "00010000,00020000,00030000,00070000".equals(server.devices().get(0).channelids));
	}

	// J12
	@Test
	public void pollChannelListsRefreshesAndOpensAPoll() throws Exception {
		final MenuActivity a = openApp();
		switchToNew(a, R.id.topic_moudle, "03010000");
		tabBar(a).getChildAt(2).performClick();
		final List<String> polls = new ArrayList<String>();
		for (long id : new long[] { 7001, 7002, 7003 }) {
			polls.add(server.poll(id).title);
		}
		waitFor(() -> items(page(a, 2)).size() == 3 && items(page(a, 2)).containsAll(polls));
		// All three polls are cached in the database as well as listed.
		assertEquals(3, new VoteDao(db()).getVoteList().size());
		NewsServer.Poll poll = server.poll(7001);
		// The row shows the participant text built from the server's voters and votes fields.
		assertTrue(texts(page(a, 2)).contains(poll.voters + poll.votes.size() + "人参与"));
		server.poll(7002).title = "新的投票题目";
		pull(page(a, 2));
		waitFor(() -> items(page(a, 2)).contains("新的投票题目"));
		// Poll rows open the vote screen with the vote id in "INTENT_VOTE_ID".
		assertOpens(openRow(a, page(a, 2), 7002), VoteDetailActivity.class, "INTENT_VOTE_ID", 7002);
	}
}
