/*
 * Drives SettingActivity, the personal centre, and checks each screen it opens: collections, own
 * comments and replies, push messages, search, recommended apps, about, and the storage-card
 * dialog. The helpers at the top turn taps into clicks with the clock moved on, find list rows by
 * the text they show, and check the class and extras of the intent a screen starts next. Each test
 * starts from a reset server, and many log in first so that collections and comments belong to the
 * seeded user. Titles are read from the server's seed data through title, so the assertions follow
 * that data rather than fixed strings.
 */
package com.pribevan.zjnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.webkit.WebView;

import com.pribevan.zjnews.activity.ADViewActivity;
import com.pribevan.zjnews.activity.AboutActivity;
import com.pribevan.zjnews.activity.AppsActivity;
import com.pribevan.zjnews.activity.CollectActivity;
import com.pribevan.zjnews.activity.LoginActivity;
import com.pribevan.zjnews.activity.MenuActivity;
import com.pribevan.zjnews.activity.MessageActivity;
import com.pribevan.zjnews.activity.MyCommentActivity;
import com.pribevan.zjnews.activity.NewsDetailActivity;
import com.pribevan.zjnews.activity.PictureDetailsActivity;
import com.pribevan.zjnews.activity.SearchActivity;
import com.pribevan.zjnews.activity.SettingActivity;
import com.pribevan.zjnews.activity.SpecialNewsActivity;
import com.pribevan.zjnews.common.Settings;
import com.pribevan.zjnews.data.SerarchNews;
import com.pribevan.zjnews.db.dao.MessageDao;
import com.pribevan.zjnews.db.dao.NewsCollectionDao;
import com.pribevan.zjnews.db.dao.SearchNewsDao;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

/** The personal centre (SettingActivity) and the screens it opens: group K1. */
public class PersonalCentreTest extends AppTestBase {

	/**
	 * Runs before every test so that changes one test makes on the server, such as a removed
	 * collection or a cast vote, are not seen by the next.
	 */
	@Before
	public void freshServer() {
		server.reset();
	}

	// ------------------------------------------------------------------ helpers

	/** The personal centre as MenuActivity opens it. */
	private static SettingActivity centre() {
		Intent i = new Intent(app(), SettingActivity.class);
		// The value is a String, so the activity only sees it if it reads the extra with
		// getStringExtra; getIntExtra would return its default.
		i.putExtra("layout", "1");
		return start(SettingActivity.class, i);
	}

	/** A user's tap: later than the last one, so the app's double-tap guards let it through. */
	private static void tap(View v) {
		// Each tap lands at least a second after the previous one, so guards that ignore a second
		// click within a short time never drop a test's tap.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		// performClick returns true only when the view has a click listener, so a tap on a view
		// with no handler fails here instead of passing silently.
		assertTrue(v.performClick());
		idle(20);
	}

	/**
	 * The view is looked up in the activity; an unknown id gives null and fails inside tap.
	 */
	private static void tap(Activity a, int id) {
		tap(a.findViewById(id));
	}

	/** Starts the activity that the given one started last, checking its class. */
	private static <T extends Activity> T follow(Activity from, Class<T> type) {
		Intent i = nextStarted(from);
		// A null intent means the screen started nothing after the tap.
		assertNotNull("nothing started", i);
		// The class is compared before start, so a wrong target fails here rather than starting
		// the wrong activity.
		assertEquals(type.getName(), i.getComponent().getClassName());
		// The activity is started with the very intent the screen sent, so its extras reach it
		// unchanged.
		return start(type, i);
	}

	/**
	 * Only checks the started intent; unlike follow it does not start the activity.
	 */
	private static void assertOpened(Activity from, Class<?> type, String extra, long id) {
		Intent i = nextStarted(from);
		assertEquals(type.getName(), i.getComponent().getClassName());
		// The default of -1 is never an expected id, so a missing or wrongly typed extra fails the
		// equality.
		assertEquals(id, i.getLongExtra(extra, -1));
	}

	private static String shown(Activity a) {
		// contains() on this string finds a text in any view of the window.
		return texts(a.getWindow().getDecorView()).toString();
	}

	/** The list (under root) that shows a row with the text, or null. */
	private static ListView listWith(View root, String text) {
		// Depth-first in child order, returning the first ListView whose on-screen rows show the
		// text; rows scrolled out of view are not child views and are not found.
		if (root instanceof ListView && rowIndex((ListView) root, text) >= 0) {
			return (ListView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				ListView l = listWith(((ViewGroup) root).getChildAt(i), text);
				if (l != null) {
					return l;
				}
			}
		}
		return null;
	}

	/**
	 * The index is among the list's child views, that is the rows on screen, headers included, not
	 * an adapter position.
	 */
	private static int rowIndex(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).toString().contains(text)) {
				return i;
			}
		}
		return -1;
	}

	/** Taps the row that shows the text: the row's own listener, or the list's item click. */
	private static void tapRow(Activity a, String text) {
		ListView list = listWith(a.getWindow().getDecorView(), text);
		assertNotNull(text + " not shown", list);
		View row = list.getChildAt(rowIndex(list, text));
		// Some screens set a listener on each row and others on the list, so both paths are
		// covered.
		if (row.hasOnClickListeners()) {
			tap(row);
		} else {
			// Converts the child index into an adapter position: with the first visible position
			// at 0 and the row as the third child, the position is 2.
			int pos = list.getFirstVisiblePosition() + rowIndex(list, text);
			// performItemClick returns true only when the list handles item clicks, so a list with
			// no item listener fails here.
			assertTrue(list.performItemClick(row, pos, list.getItemIdAtPosition(pos)));
		}
	}

	/** The data rows of a list (header and footer rows left out). */
	private static int rows(ListView list) {
		// A list with header or footer views counts them in its adapter; the message list with one
		// header and one footer reports 12 for 10 messages.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The texts of the list's row at the adapter position (headers counted), as drawn. */
	private static String rowTexts(ListView list, int position) {
		// A new row view is built from the adapter with no view to reuse, so it works for rows off
		// screen; position 1 is the first data row under a single header.
		return texts(list.getAdapter().getView(position, null, list)).toString();
	}

	private static String title(long newsid) {
		return server.news(newsid).title;
	}

	// ------------------------------------------------------------------ J40

	@Test
	public void panelsSwitchAndClose() {
		MenuActivity menu = start(MenuActivity.class);
		tap(menu, R.id.title_bar_right_b);
		SettingActivity s = follow(menu, SettingActivity.class);
		// Both panels live in the same activity: switching changes their visibility instead of
		// starting another screen.
		View centre = s.findViewById(R.id.person_center_layout), settings = s.findViewById(R.id.setting_layout);
		assertEquals(View.VISIBLE, centre.getVisibility());
		assertEquals(View.GONE, settings.getVisibility());

		tap(s, R.id.person_setting_layout);
		assertEquals(View.GONE, centre.getVisibility());
		assertEquals(View.VISIBLE, settings.getVisibility());

		tap(s, R.id.setting_head_image);
		assertEquals(View.VISIBLE, centre.getVisibility());
		assertEquals(View.GONE, settings.getVisibility());

		// Closing finishes the centre itself rather than only hiding a panel.
		tap(s, R.id.setting_close);
		assertTrue(s.isFinishing());
	}

	// ------------------------------------------------------------------ J41

	@Test
	public void collectionsListOpenAndRemove() throws Exception {
		logIn("zhangsan", "123456");
		SettingActivity s = centre();
		tap(s, R.id.colection_text);
		final CollectActivity c = follow(s, CollectActivity.class);
		// The first tab lists news collections only, so the picture collection is absent until its
		// tab is chosen.
		waitFor(() -> shown(c).contains(title(1003)));
		assertFalse(shown(c).contains(title(2001)));
		NewsCollectionDao dao = new NewsCollectionDao(db());
		// The collection list is also kept in the local database, one news-type row for the
		// logged-in user.
		assertEquals(1, dao.findCollectionByUseridAndType("1", "1").size());
		tapRow(c, title(1003));
		assertOpened(c, NewsDetailActivity.class, "INTENT_NEWS_ID", 1003);

		ViewGroup tabs = ((com.pribevan.zjnews.view.ChannelBar) c.findViewById(R.id.channel_bar)).getChannelContentLayout();
		assertEquals("[新闻收藏, 图片收藏]", texts(tabs).toString());
		tap(tabs.getChildAt(1));
		waitFor(() -> shown(c).contains(title(2001)));

		tapRow(c, title(2001));
		assertOpened(c, PictureDetailsActivity.class, "INTENT_NEWS_ID", 2001);

		// A long press asks first; "cancel" keeps the item.
		ListView list = listWith(c.getWindow().getDecorView(), title(2001));
		list.getChildAt(rowIndex(list, title(2001))).performLongClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定取消收藏吗？", shadowOf(confirm).getTitle().toString());
		// The negative button keeps the row both in the list and in the local database.
		confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle(20);
		assertEquals(1, rows(list));
		assertEquals(1, dao.findCollectionByUseridAndType("1", "2").size());

		list.getChildAt(rowIndex(list, title(2001))).performLongClick();
		confirm = ShadowAlertDialog.getLatestAlertDialog();
		// The positive button removes the item locally at once; the server is checked with waitFor
		// because its request completes later.
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(20);
		assertEquals("取消收藏成功", lastToast());
		assertEquals(0, dao.findCollectionByUseridAndType("1", "2").size());
		assertEquals(0, rows(list));
		waitFor(() -> server.collections().stream().noneMatch(x -> x.newsid == 2001));
		// Only the cancelled item goes: the news collection stays on the server.
		assertTrue(server.collections().stream().anyMatch(x -> x.newsid == 1003));
	}

	// ------------------------------------------------------------------ J43

	@Test
	public void myCommentsAndRepliesOpenTheirNews() {
		SettingActivity s = centre();
		tap(s, R.id.thread_text);
		// Without a login the tap only warns and starts the login screen, never MyCommentActivity.
		assertEquals("请先登录", lastToast());
		assertEquals(LoginActivity.class.getName(), nextStarted(s).getComponent().getClassName());

		logIn("zhangsan", "123456");
		tap(s, R.id.thread_text);
		final MyCommentActivity m = follow(s, MyCommentActivity.class);
		waitFor(() -> shown(m).contains("看完文章很受鼓舞。"));
		ListView mine = listWith(m.getWindow().getDecorView(), "看完文章很受鼓舞。");
		// zhangsan's eight comments are all there is: no "more" row.
		assertEquals(8, rows(mine));
		// With every comment loaded on the first page, the list adds no load-more footer.
		assertEquals(0, mine.getFooterViewsCount());

		tapRow(m, "看完文章很受鼓舞。");
		assertOpened(m, NewsDetailActivity.class, "INTENT_NEWS_ID", 1001);

		ViewGroup tabs = ((com.pribevan.zjnews.view.ChannelBar) m.findViewById(R.id.channel_bar)).getChannelContentLayout();
		assertEquals("[我的评论, 回复我的]", texts(tabs).toString());
		tap(tabs.getChildAt(1));
		waitFor(() -> shown(m).contains("确实，现在很多事情在手机上就能办。"));
		ListView replies = listWith(m.getWindow().getDecorView(), "确实，现在很多事情在手机上就能办。");
		assertEquals(1, rows(replies));
		// Position 1 is the first data row under the header; besides the matched reply it must
		// show both quoted texts.
		String row = rowTexts(replies, 1);
		assertTrue(row, row.contains("数字化改革让办事越来越方便了，点赞！") && row.contains("希望老年人也能用得顺手，多保留一些线下窗口。"));
		tapRow(m, "确实，现在很多事情在手机上就能办。");
		assertOpened(m, NewsDetailActivity.class, "INTENT_NEWS_ID", 1001);
	}

	// ------------------------------------------------------------------ J44

	@Test
	public void pushMessagesByDayRefreshPageAndOpen() throws Exception {
		SettingActivity s = centre();
		tap(s, R.id.news_text);
		final MessageActivity m = follow(s, MessageActivity.class);
		final ListView list = (ListView) m.findViewById(R.id.message_listview);
		// Ten is one page of messages; they are stored locally as well as shown.
		waitFor(() -> rows(list) == 10);
		assertEquals(10, new MessageDao(db()).queryForAll().size());
		// Four today, four yesterday, then the earlier ones, each group under its day.
		long[][] days = { { 1001, 1002, 9001, 2001 }, { 1101, 1003, 2002, 1201 }, { 1301, 1004 } };
		String[] names = { "今天", "昨天", "更早" };
		for (int day = 0, row = 1; day < 3; day++) {
			for (int k = 0; k < days[day].length; k++, row++) {
				String r = rowTexts(list, row);
				// The day label appears only on a group's first row (k == 0) and must be absent
				// from the others.
				assertEquals(r, k == 0, r.contains(names[day]));
				boolean ofDay = false;
				for (long id : days[day]) {
					// Order within a group is not checked: the row needs the title of any message
					// in its group.
					ofDay |= r.contains(title(id));
				}
				assertTrue(r, ofDay);
			}
		}

		// Scrolled to the end: the next page, and no more after it.
		list.setSelection(list.getAdapter().getCount() - 1);
		idle(20);
		// Scrolling does not happen by itself in the test, so the list's own scroll listener is
		// taken from AbsListView's private field and called directly.
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// Settled at the bottom again before the reply: the page is not loaded twice.
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> rows(list) >= 14);
		// Gives a second, duplicate page time to arrive before the count is checked; had it loaded
		// twice, the count would pass 14.
		idle(300);
		assertEquals(14, rows(list));
		// The second page brings 4 more messages, 14 in all, and with nothing left the footer is
		// removed.
		assertEquals(0, list.getFooterViewsCount());

		// Pulled down: the first page again.
		list.setSelection(0);
		((com.pribevan.zjnews.view.MyRefreshListView) list).instantLoad();
		// A reload replaces the list with the first page again instead of appending to it.
		waitFor(() -> rows(list) == 10);
		// With more pages available again, the load-more footer is back.
		assertEquals(1, list.getFooterViewsCount());
		// The load-more row holds no message: a click on it opens nothing.
		int footer = list.getAdapter().getCount() - 1;
		// The click is handled (true) yet starts nothing, since the footer row carries no message.
		assertTrue(list.performItemClick(list.getAdapter().getView(footer, null, list), footer, footer));
		assertNull(nextStarted(m));

		// The target depends on the message's kind: a news item, a special topic with its own
		// extra name, or a picture set.
		tapRow(m, title(1001));
		assertOpened(m, NewsDetailActivity.class, "INTENT_NEWS_ID", 1001);
		tapRow(m, title(9001));
		assertOpened(m, SpecialNewsActivity.class, "specialid", 9001);
		tapRow(m, title(2001));
		assertOpened(m, PictureDetailsActivity.class, "INTENT_NEWS_ID", 2001);
	}

	// ------------------------------------------------------------------ J46

	@Test
	public void searchKeepsHistoryAndOpensAResult() throws Exception {
		SettingActivity s = centre();
		tap(s, R.id.search_layout);
		final SearchActivity a = follow(s, SearchActivity.class);
		android.widget.EditText input = (android.widget.EditText) a.findViewById(R.id.search_input_et);

		tap(a, R.id.search_input_submit_imageview);
		// An empty key is refused before any request goes out.
		assertEquals("请输入搜索关键字", lastToast());
		assertNull(server.lastRequest("SearchNews"));

		input.setText("zzz");
		tap(a, R.id.search_input_submit_imageview);
		// A search with no results still saves its key in the history.
		waitFor(() -> "没有相关新闻，请重新搜索".equals(lastToast()));
		tap(a, R.id.search_input_clear_btn);
		final SearchNewsDao dao = new SearchNewsDao(db());
		// The history row's time is read by reflection from its Time field and must have the form
		// yyyy-MM-dd HH:mm:ss.
		final String first = ReflectionHelpers.getField(dao.queryForId("zzz"), "Time");
		assertTrue(first, first.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
		// %tF %<tT formats the clock the same way; waiting until it differs from the stored time
		// gives the next search a later time, so the newest-first history order is certain.
		waitFor(() -> !String.format("%tF %<tT", Calendar.getInstance()).equals(first));

		input.setText("地铁");
		tap(a, R.id.search_input_submit_imageview);
		waitFor(() -> shown(a).contains(title(1002)));
		tap(a, R.id.search_input_clear_btn);
		// The clear button empties the input and brings back the history list.
		assertEquals("", input.getText().toString());
		List<SerarchNews> history = dao.querySerarchNewsList();
		assertEquals("地铁", history.get(0).getTitle());
		assertEquals("zzz", history.get(1).getTitle());
		ListView list = (ListView) a.findViewById(R.id.list);
		// The history list has no header: position 0 is the newest key.
		assertEquals("[地铁]", rowTexts(list, 0));
		assertEquals("[zzz]", rowTexts(list, 1));

		// Kept for the next visit; a tap on a key searches it again.
		final SearchActivity b = start(SearchActivity.class);
		tapRow(b, "地铁");
		waitFor(() -> shown(b).contains(title(1002)));
		// Tapping a history key sends that key as the search request's searchkey parameter.
		assertEquals("地铁", server.lastRequest("SearchNews").param("searchkey"));
		tapRow(b, title(1002));
		assertOpened(b, NewsDetailActivity.class, "INTENT_NEWS_ID", 1002);
		// A tap on the input goes back to the history, which the rows' taps then read.
		tap(b, R.id.search_input_et);
		assertEquals("[地铁]", rowTexts((ListView) b.findViewById(R.id.list), 0));
	}

	// ------------------------------------------------------------------ J70, J71

	@Test
	public void recommendedAppsOpenOrDownload() {
		// An installed app with a launcher screen, as the phone would have it.
		ComponentName mainName = new ComponentName("com.example.weathersoon", "com.example.weathersoon.Main");
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		try {
			// addIntentFilterForActivity declares a checked exception, so failures are rethrown
			// unchecked.
			shadowOf(app().getPackageManager()).addActivityIfNotPresent(mainName);
			shadowOf(app().getPackageManager()).addIntentFilterForActivity(mainName, launcher);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		// And one with no launcher screen.
		PackageInfo noLauncher = new PackageInfo();
		noLauncher.packageName = "com.example.bookcity";
		noLauncher.applicationInfo = new ApplicationInfo();
		noLauncher.applicationInfo.packageName = noLauncher.packageName;
		// Installed with no activities at all, so no launch intent can be found for it.
		shadowOf(app().getPackageManager()).installPackage(noLauncher);

		SettingActivity s = centre();
		tap(s, R.id.person_setting_layout);
		// The recommended-apps entry sits on the settings panel, which has to be shown first.
		tap(s, R.id.setting_item4);
		final AppsActivity apps = follow(s, AppsActivity.class);
		waitFor(() -> shown(apps).contains("天气早知道"));
		ListView list = listWith(apps.getWindow().getDecorView(), "天气早知道");
		assertEquals(4, rows(list));
		View weather = list.getChildAt(rowIndex(list, "天气早知道"));
		View bus = list.getChildAt(rowIndex(list, "掌上公交"));
		// An installed app offers open; an app not on the phone offers install.
		assertTrue(texts(weather).toString(), texts(weather).contains("打开"));
		assertTrue(texts(bus).toString(), texts(bus).contains("安装"));

		tap(weather.findViewById(R.id.app_btn));
		assertEquals(mainName, nextStarted(apps).getComponent());
		View books = list.getChildAt(rowIndex(list, "阅读书城"));
		// This app counts as installed, so it also offers open.
		assertTrue(texts(books).toString(), texts(books).contains("打开"));
		tap(books.findViewById(R.id.app_btn));
		// With no launcher activity, the open button starts nothing.
		assertNull(nextStarted(apps));

		tap(bus.findViewById(R.id.app_btn));
		// Install opens a web page for the app inside the app, with the app's name shown on the
		// screen.
		ADViewActivity page = follow(apps, ADViewActivity.class);
		WebView web = findWebView(page.getWindow().getDecorView());
		assertEquals("http://www.news.example:82/page/app/buslive.html", shadowOf(web).getLastLoadedUrl());
		assertTrue(shown(page).contains("掌上公交"));
	}

	/**
	 * Depth-first search for the first WebView under v; returns null when there is none.
	 */
	private static WebView findWebView(View v) {
		if (v instanceof WebView) {
			return (WebView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				WebView w = findWebView(((ViewGroup) v).getChildAt(i));
				if (w != null) {
					return w;
				}
			}
		}
		return null;
	}

	@Test
	public void aboutShowsTheVersion() throws Exception {
		SettingActivity s = centre();
		tap(s, R.id.person_setting_layout);
		tap(s, R.id.setting_item6);
		AboutActivity about = follow(s, AboutActivity.class);
		String version = app().getPackageManager().getPackageInfo(app().getPackageName(), 0).versionName;
		// The expected text uses the package's own versionName, so it follows the build rather
		// than a fixed number.
		assertEquals("版本：" + version, text(about, R.id.version));
	}

	// ------------------------------------------------------------------ J72

	private static void cardGone(Activity a, String action) {
		// Media broadcasts carry the volume's path as a file: URI; a filter that names a data
		// scheme only matches intents with such data. Despite its name, this also sends the
		// mounted event.
		a.sendBroadcast(new Intent(action, Uri.parse("file:///mnt/sdcard")));
		idle(20);
	}

	@Test
	public void storageCardGoneUsePhoneMemoryOrExit() {
		// The app's folders lie in the card, as on a phone.
		assertTrue(Settings.PIC_PATH.contains("/sdcard/"));
		SettingActivity s = centre();

		// A card back in place takes the question away.
		cardGone(s, Intent.ACTION_MEDIA_UNMOUNTED);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		assertEquals("SD卡不可用，是否使用手机内存？", shadowOf(d).getMessage().toString());
		// The dialog cannot be cancelled, so the user must choose or the card must return.
		assertFalse(shadowOf(d).isCancelable());
		cardGone(s, Intent.ACTION_MEDIA_MOUNTED);
		assertFalse(d.isShowing());

		// Phone memory: every path moves there, and later events are left alone.
		cardGone(s, Intent.ACTION_MEDIA_REMOVED);
		d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(20);
		// The internal app folder as a phone lays it out: the data directory, then data, then the
		// package name.
		String rom = Environment.getDataDirectory().getPath() + "/data/" + app().getPackageName();
		assertEquals(rom + "/tmp", Settings.TEMP_PATH);
		assertEquals(rom + "/pic", Settings.PIC_PATH);
		assertEquals(rom + "/voice", Settings.VOICE_PATH);
		assertEquals(rom + "/video", Settings.VIDEO_PATH);
		assertEquals(rom + "/upd", Settings.APK_SAVE);
		assertEquals(rom + "/download", Settings.DOWNLOAD_PATH);
		assertEquals(rom + "/magazine", Settings.MAGAZINE_PATH);
		// Clears the recorded dialogs so that a null afterwards proves no new dialog was made.
		ShadowAlertDialog.reset();
		cardGone(s, Intent.ACTION_MEDIA_UNMOUNTED);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Exit: every screen closes and the app ends. A new start finds the card again.
		app().start();
		SettingActivity t = centre();
		cardGone(t, Intent.ACTION_MEDIA_EJECT);
		d = ShadowAlertDialog.getLatestAlertDialog();
		// d is reassigned, so the lambda needs a final copy to capture.
		final AlertDialog exitDialog = d;
		// Choosing exit ends the process with status 0, and both centres, including the one opened
		// before the restart, are finishing.
		assertEquals(0, exitStatus(() -> {
			exitDialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			idle(20);
		}));
		assertTrue(s.isFinishing());
		assertTrue(t.isFinishing());
	}
}
