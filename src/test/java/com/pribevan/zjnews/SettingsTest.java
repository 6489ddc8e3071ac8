/*
 * Drives the settings screen, the contribution screen and the main menu under Robolectric against
 * a stub news server. Each test checks toasts, started intents, stored preferences and what the
 * server received. The main looper is advanced by hand, so clicks go through click(), which first
 * lets 600 ms pass to clear the listeners' 500 ms guard. The static Settings fields and the
 * location system property outlive a test, so they are reset in restart() and the @After method.
 * restart() also reloads the stored settings to prove they survive a new start. Work on
 * AsyncTask's pool is awaited before each test and wherever results are read.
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
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pribevan.zjnews.activity.ContributeActivity;
import com.pribevan.zjnews.activity.LoginActivity;
import com.pribevan.zjnews.activity.MenuActivity;
import com.pribevan.zjnews.activity.NewsDetailActivity;
import com.pribevan.zjnews.activity.SettingActivity;
import com.pribevan.zjnews.common.Settings;
import com.pribevan.zjnews.db.dao.NewsDao;
import com.pribevan.zjnews.db.dao.NewsDetailDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import stubserver.NewsServer;

/** The settings panel and the contribution screen (group K2). */
public class SettingsTest extends AppTestBase {

	/**
	 * Runs before every test. It clears what the stub server recorded, then blocks until
	 * AsyncTask's pool has no running or queued task, so fetches from the app's start cannot land
	 * in the middle of a test's request counts.
	 */
	@Before
	public void freshServerAndOwnStorage() {
		server.reset();
		// The start's background fetches (labels and cities) are done before the test goes on.
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
	}

	/**
	 * Puts back the static settings that tests change and removes the location property, because
	 * Settings fields and system properties live longer than one test. Font size 1 is the same
	 * value restart() sets.
	 */
	@After
	public void defaults() {
		Settings.FONT_SIZE = 1;
		Settings.PUSH_MODE = true;
		System.clearProperty("baidu.location.address");
	}

	// ------------------------------------------------------------------ helpers

	/** Lets the click listeners' 500 ms guard pass. */
	private static void later() {
		// Advancing the main looper's clock by 600 ms, 100 ms past the guard, also runs any
		// messages that fall due in that time, such as delayed handler posts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	/**
	 * Clicks a view as a user would. It waits out the guard, asserts that a click listener handled
	 * the click (performClick returns true only then), then idles 50 ms so that posted UI work
	 * runs before the caller checks.
	 */
	private static void click(Activity a, int id) {
		later();
		assertTrue(a.findViewById(id).performClick());
		idle(50);
	}

	/** The settings screen as the menu opens it. */
	private static SettingActivity settings() {
		Intent i = new Intent(app(), SettingActivity.class);
		i.putExtra("layout", "1");
		return start(SettingActivity.class, i);
	}

	/**
	 * Sets the active network that ConnectivityManager reports. A negative type means no network
	 * at all (null info, the offline case); any other value is a connected network of that
	 * ConnectivityManager type, such as TYPE_MOBILE or TYPE_WIFI.
	 */
	private static void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(type < 0 ? null
				: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
						NetworkInfo.State.CONNECTED));
	}

	/** The contribution screen, opened from the settings screen by a logged-in user. */
	private static ContributeActivity contribute() {
		// Requires a logged-in user. Without one, the same click starts LoginActivity instead, and
		// the assertion on the started component fails.
		SettingActivity s = settings();
		click(s, R.id.contribute_layout);
		Intent i = nextStarted(s);
		assertEquals(ContributeActivity.class.getName(), i.getComponent().getClassName());
		return start(ContributeActivity.class, i);
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Writes an 8×8 bitmap filled with one ARGB colour to the app cache as a JPEG at quality 90
	 * and returns the file. Different colours give different bytes, which lets each upload be
	 * matched to the photo it came from.
	 */
	private static File picture(String name, int color) throws Exception {
		Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		File f = new File(app().getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return f;
	}

	// ------------------------------------------------------------------ J49

	@Test
	public void sendsAContributionAfterItsChecks() {
		// Without a login, the contribute row only shows a toast and sends the user to
		// LoginActivity.
		SettingActivity s = settings();
		click(s, R.id.contribute_layout);
		assertEquals("请先登录", lastToast());
		assertEquals(LoginActivity.class.getName(), nextStarted(s).getComponent().getClassName());

		logIn("zhangsan", "123456");
		ContributeActivity c = contribute();
		// The checks run in the order title, content, network, and each submit stops at the first
		// one that fails. The fields are therefore filled one at a time to reach each next
		// message.
		click(c, R.id.submit);
		assertEquals("请输入标题", lastToast());
		type(c, R.id.title, "西湖边的新长椅");
		click(c, R.id.submit);
		assertEquals("请输入内容", lastToast());
		type(c, R.id.content, "湖滨新装了二十张长椅。");
		// With no network the submit is refused. Idling 300 ms gives any stray request time to
		// arrive, so the empty list proves nothing was sent.
		network(-1);
		click(c, R.id.submit);
		assertEquals("网络未连接", lastToast());
		idle(300);
		assertTrue(server.contributions().isEmpty());

		network(ConnectivityManager.TYPE_MOBILE);
		click(c, R.id.submit);
		// The activity finishes after a successful send. The stored contribution carries user id
		// "1" from the login and no pictures.
		waitFor(() -> c.isFinishing());
		assertEquals("投稿成功", lastToast());
		List<NewsServer.Contribution> sent = server.contributions();
		assertEquals(1, sent.size());
		assertEquals("1", sent.get(0).userid);
		assertEquals("西湖边的新长椅", sent.get(0).title);
		assertEquals("湖滨新装了二十张长椅。", sent.get(0).content);
		assertTrue(sent.get(0).pictures.isEmpty());
	}

	// ------------------------------------------------------------------ J50

	/** The gallery's media store, answering one picture's file path per content Uri. */
	public static class Gallery extends ContentProvider {
		/**
		 * Maps each content Uri to a file path. It is static so the test can fill it after the
		 * provider is registered, and nothing in this class clears it.
		 */
		static final Map<Uri, String> PATHS = new HashMap<Uri, String>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Answers every query with the _ID and DATA columns. A known Uri gives one row holding
			// its last path segment and file path; an unknown Uri gives an empty cursor, which the
			// activity must treat as no file.
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA });
			if (PATHS.containsKey(uri)) {
				c.addRow(new Object[] { uri.getLastPathSegment(), PATHS.get(uri) });
			}
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Taps "add picture" and the dialog's button; returns the intent the activity started. */
	private static Intent addPicture(ContributeActivity c, int button) {
		click(c, R.id.addImg);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		// The dialog buttons share the same 500 ms guard, so time passes before the press. The
		// click itself is not asserted; the next started intent is what proves it worked.
		later();
		d.findViewById(button).performClick();
		return nextStarted(c);
	}

	@Test
	public void attachesUpToFourPhotosFromCameraAndAlbum() throws Exception {
		logIn("zhangsan", "123456");
		ContributeActivity c = contribute();
		type(c, R.id.title, "雨后的断桥");
		type(c, R.id.content, "断桥边游人如织。");

		// Photo 1 from the camera: it writes the file the activity named.
		List<byte[]> photos = new ArrayList<byte[]>();
		// The activity chose where the camera should write through EXTRA_OUTPUT. The test moves
		// its picture to that Uri's path, then reports RESULT_OK with no data, as a camera app
		// does.
		Intent camera = addPicture(c, R.id.take_photo);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		File shot = picture("shot.jpg", 0xffff0000);
		photos.add(Files.readAllBytes(shot.toPath()));
		Files.move(shot.toPath(), new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath());
		shadowOf(c).receiveResult(camera, Activity.RESULT_OK, null);
		// Receiving the result shows the first picture slot at once, while its upload is still
		// running.
		assertEquals(View.VISIBLE, c.findViewById(R.id.layout1).getVisibility());
		// Sending while it uploads is refused.
		c.findViewById(R.id.submit).performClick();
		assertEquals("图片正在上传，请稍候", lastToast());
		// Each slot's progress bar turns GONE when that slot's upload ends.
		waitFor(() -> c.findViewById(R.id.progress1).getVisibility() == View.GONE);

		// Photos 2 to 4 from the album (the media store's content Uri), each a different picture.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new Gallery());
		int[] progress = { R.id.progress2, R.id.progress3, R.id.progress4 };
		for (int n = 0; n < 3; n++) {
			Intent pick = addPicture(c, R.id.pick_album);
			assertEquals(Intent.ACTION_PICK, pick.getAction());
			// Ids 10, 11 and 12 are appended to the external images Uri. The colours for n = 0, 1,
			// 2 are 0xff000040, 0xff004000 and 0xff400000, one channel at 0x40 each, so every
			// album photo differs from the others and from the red camera shot.
			Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(n + 10));
			File file = picture("album" + n + ".jpg", 0xff000000 | (0x40 << (8 * n)));
			photos.add(Files.readAllBytes(file.toPath()));
			Gallery.PATHS.put(uri, file.getPath());
			// The pick result carries only the content Uri, so the activity has to look up the
			// file path through the provider.
			shadowOf(c).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
			final int bar = progress[n];
			waitFor(() -> c.findViewById(bar).getVisibility() == View.GONE);
		}
		// A fifth add is refused with a toast, so four pictures is the limit.
		click(c, R.id.addImg);
		assertEquals("最多只能上传4张图片", lastToast());

		// Each photo keeps its own file and was uploaded as it is.
		List<NewsServer.Upload> uploads = server.uploads();
		assertEquals(4, uploads.size());
		List<Long> ids = new ArrayList<Long>();
		for (int n = 0; n < 4; n++) {
			assertTrue("photo " + (n + 1), Arrays.equals(photos.get(n), uploads.get(n).bytes));
			File kept = new File(Settings.TEMP_PATH, "ContributeImage" + (n + 1) + ".jpg");
			assertTrue("file of photo " + (n + 1), Arrays.equals(photos.get(n), Files.readAllBytes(kept.toPath())));
			ids.add(uploads.get(n).fileid);
		}
		// The contribution lists the file ids the server returned, in slot order.
		click(c, R.id.submit);
		waitFor(() -> server.contributions().size() == 1);
		assertEquals(ids, server.contributions().get(0).pictures);
	}

	@Test
	public void anAlbumPickWithNoFileAttachesNothing() {
		logIn("zhangsan", "123456");
		ContributeActivity c = contribute();
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new Gallery());
		// The media store has no row for the picture; a picker answers with another scheme.
		for (Uri uri : new Uri[] { Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "99"),
				Uri.parse("http://img.news.example:82/upload/pic/n1001_1.jpg") }) {
			// Both picks return RESULT_OK, yet no slot appears, and after 300 ms no upload has
			// reached the server.
			Intent pick = addPicture(c, R.id.pick_album);
			shadowOf(c).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
			assertEquals(View.GONE, c.findViewById(R.id.layout1).getVisibility());
		}
		idle(300);
		assertTrue(server.uploads().isEmpty());
	}

	// ------------------------------------------------------------------ J51

	@Test
	public void fillsTheAddressFromTheLocation() {
		logIn("lisi", "123456");
		ContributeActivity c = contribute();
		// With the location property unset, showing the address row opens the editable field empty
		// and toasts a failure.
		click(c, R.id.show_address);
		assertEquals(View.VISIBLE, c.findViewById(R.id.edit_address_layout).getVisibility());
		assertEquals("定位失败", lastToast());
		assertEquals("", text(c, R.id.edit_address));

		// The location result comes from this system property. A new contribution screen is opened
		// so the lookup runs on a fresh screen with the property set.
		System.setProperty("baidu.location.address", "浙江省杭州市西湖区南山路1号");
		c = contribute();
		click(c, R.id.show_address);
		// On success the show button hides and the found address fills the field. The submitted
		// contribution then carries that address.
		assertEquals(View.GONE, c.findViewById(R.id.show_address).getVisibility());
		assertEquals("浙江省杭州市西湖区南山路1号", text(c, R.id.edit_address));
		type(c, R.id.title, "南山路");
		type(c, R.id.content, "梧桐叶黄了。");
		click(c, R.id.submit);
		waitFor(() -> server.contributions().size() == 1);
		assertEquals("浙江省杭州市西湖区南山路1号", server.contributions().get(0).address);
	}

	// ------------------------------------------------------------------ settings panel

	/** The menu with its news list, as the app starts. */
	private static MenuActivity menu() {
		MenuActivity menu = start(MenuActivity.class);
		// Waits until the news list is shown, so later checks on list rows and requests start from
		// a loaded screen.
		waitFor(() -> StartApp.shownNewsList(menu) != null);
		return menu;
	}

	/** The title bar's right button, as the user opens the personal centre. */
	private static SettingActivity openSettings(MenuActivity menu) {
		menu.findViewById(R.id.title_bar_right_b).performClick();
		Intent i = nextStarted(menu);
		assertEquals(SettingActivity.class.getName(), i.getComponent().getClassName());
		SettingActivity s = start(SettingActivity.class, i);
		// Opened from the menu, the screen shows the personal centre rather than the settings
		// panel; panel() switches to the panel.
		assertEquals(View.VISIBLE, s.findViewById(R.id.person_center_layout).getVisibility());
		return s;
	}

	/** Switches to the settings panel. */
	private static SettingActivity panel(SettingActivity s) {
		click(s, R.id.person_setting_layout);
		assertEquals(View.VISIBLE, s.findViewById(R.id.setting_layout).getVisibility());
		return s;
	}

	/** Starts the app's settings again, as a new start does. */
	private static void restart() {
		// Resets the static settings to their start values first. Whatever the assertions read
		// afterwards can then only have come from what app().start() loads from storage.
		Settings.NIGHT_MODE = false;
		Settings.NO_PICTURE_MODE = false;
		Settings.PUSH_MODE = true;
		Settings.FONT_SIZE = 1;
		app().start();
	}

	private static SharedPreferences config() {
		// The preferences file where the settings screen stores the night, pic_model, push and
		// font keys.
		return app().getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	private static int iconOf(Activity a, int id) {
		// Returns the drawable resource id the view's background was created from, which tells the
		// on and off switch icons apart.
		return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void stopsLookingForItsBackgroundWhenClosed() {
		Intent i = new Intent(app(), SettingActivity.class);
		i.putExtra("layout", "1");
		// Building through a controller keeps hold of it, so the test can pause, stop and destroy
		// the activity itself.
		ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class, i).setup();
		// No background picture yet: it looks again every 300 ms, until the screen is closed.
		Handler h = ReflectionHelpers.getField(c.get(), "mHandler");
		later();
		assertTrue(h.hasMessages(0));
		c.pause().stop().destroy();
		later();
		// After destroy no check is pending, which shows the activity removes its messages when it
		// is closed.
		assertFalse(h.hasMessages(0));
		// The start's label pictures are saved before the next test.
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// Also waits for the main looper to go idle, so the label pictures saved by the app's
		// start are finished before the next test.
		waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle());
	}

	@Test
	public void downloadsAllNewsForOfflineReading() throws Exception {
		SettingActivity s = settings();
		NewsDetailDao details = new NewsDetailDao(db());
		// Offline, the download row only shows a toast.
		network(-1);
		click(s, R.id.download_layout);
		assertEquals("网络未连接", lastToast());

		network(ConnectivityManager.TYPE_MOBILE);
		click(s, R.id.download_layout);
		// On mobile data the screen asks first. The negative button cancels, so after 300 ms no
		// article is stored and the progress bar stays hidden.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("当前不是WiFi网络，确定要下载吗？", shadowOf(ask).getTitle());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(300);
		assertNull(details.getNewsById(5001));
		assertEquals(View.GONE, s.findViewById(R.id.load_bar).getVisibility());

		click(s, R.id.download_layout);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// After 20 ms the download has started and shows its running text. It ends by showing the
		// done text and hiding the bar.
		idle(20);
		assertEquals("正在下载…", text(s, R.id.load_text));
		waitFor(() -> "下载完成".equals(text(s, R.id.load_text)));
		assertEquals(View.GONE, s.findViewById(R.id.load_bar).getVisibility());
		// The cached channels (here the cities) and their articles are stored for reading offline.
		assertEquals(NewsServer.PAGE, new NewsDao(db()).getNewsListByChannel("101210101").size());
		assertNotNull(details.getNewsById(5001));

		// On WiFi it starts at once.
		network(ConnectivityManager.TYPE_WIFI);
		// Details are deleted first, so the second download must store them again. The latest
		// dialog staying the same object proves that WiFi starts the download without asking.
		details.deleteAll();
		AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
		click(s, R.id.download_layout);
		assertTrue(last == ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("正在下载…", text(s, R.id.load_text));
		waitFor(() -> "下载完成".equals(text(s, R.id.load_text)));
		assertNotNull(details.getNewsById(5001));
	}

	/** The colour of the first unread news title in the list shown. */
	private static int titleColor(MenuActivity menu) {
		ListView list = StartApp.shownNewsList(menu);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = (TextView) list.getChildAt(i).findViewById(R.id.news_title);
			// Titles in 0xff8e8e8e are skipped and the first other colour is returned. A list with
			// no such title fails the test.
			if (t != null && t.getCurrentTextColor() != 0xff8e8e8e) {
				return t.getCurrentTextColor();
			}
		}
		throw new AssertionError("no news title shown");
	}

	@Test
	public void dayAndNightModeRestylesOpenScreensAndIsKept() {
		MenuActivity menu = menu();
		SettingActivity s = openSettings(menu);
		View pager = menu.findViewById(R.id.news_home_content);
		// Tapping the night row flips the button text, shows the front layout on both screens and
		// sets the pager's colour. The list titles turn white only after later() lets the posted
		// redraws run.
		assertEquals("日间模式", text(s, R.id.day_night_btn));
		click(s, R.id.night_layout);
		assertEquals("夜间模式", text(s, R.id.day_night_btn));
		assertEquals(View.VISIBLE, s.findViewById(R.id.front_layout).getVisibility());
		assertEquals(View.VISIBLE, menu.findViewById(R.id.meun_front_layout).getVisibility());
		assertEquals(0xff2a2836, ((ColorDrawable) pager.getBackground()).getColor());
		later();
		assertEquals(Color.WHITE, titleColor(menu));
		// The choice is stored under night in config, and restart() reads it back into
		// Settings.NIGHT_MODE.
		assertTrue(config().getBoolean("night", false));

		restart();
		assertTrue(Settings.NIGHT_MODE);
		assertEquals("夜间模式", text(settings(), R.id.day_night_btn));

		// The settings screen from before restart is still used here. Switching back hides the
		// menu's front layout, clears the pager background to alpha 0 and turns the titles black.
		click(s, R.id.night_layout);
		assertEquals("日间模式", text(s, R.id.day_night_btn));
		assertEquals(View.GONE, menu.findViewById(R.id.meun_front_layout).getVisibility());
		assertEquals(0, ((ColorDrawable) pager.getBackground()).getAlpha());
		later();
		assertEquals(Color.BLACK, titleColor(menu));
		assertFalse(config().getBoolean("night", true));
	}

	private static List<String> imageRequests(int from) {
		// Collects paths ending in .jpg, .png or .gif among the server requests from index from
		// onward, so only requests made after a mark are checked.
		List<String> out = new ArrayList<String>();
		List<NewsServer.Request> all = server.requests();
		for (NewsServer.Request r : all.subList(from, all.size())) {
			if (r.path.matches(".*\\.(jpg|png|gif)")) {
				out.add(r.path);
			}
		}
		return out;
	}

	@Test
	public void noPictureModeIsKeptAndFetchesNoPictures() {
		SettingActivity s = panel(settings());
		// The first switch starts off. One tap turns on no-picture mode, swaps the icon and stores
		// pic_model as true.
		assertEquals(R.drawable.off_btn, iconOf(s, R.id.setting_item1_image));
		click(s, R.id.no_image_layout);
		assertTrue(Settings.NO_PICTURE_MODE);
		assertEquals(R.drawable.on_btn, iconOf(s, R.id.setting_item1_image));
		assertTrue(config().getBoolean("pic_model", false));
		// The start's label pictures are saved by now; gone, they are not fetched again at the next start.
		for (String label : new String[] { "label_hot.png", "label_exclusive.png", "label_recommend.png", "label_live.png" }) {
			// Waits for each label file and then deletes it. A start that did fetch pictures would
			// then show up as image requests.
			waitFor(() -> new File(Settings.PIC_PATH, label).exists());
			new File(Settings.PIC_PATH, label).delete();
		}

		// The request count before restart is the mark. After the menu loads and 500 ms pass, no
		// image path has been requested since the mark.
		int mark = server.requests().size();
		restart();
		assertTrue(Settings.NO_PICTURE_MODE);
		MenuActivity menu = menu();
		idle(500);
		assertEquals(new ArrayList<String>(), imageRequests(mark));

		SettingActivity again = panel(openSettings(menu));
		assertEquals(R.drawable.on_btn, iconOf(again, R.id.setting_item1_image));
		// Switching the mode off stores false. Moving the pager to item 1 loads that channel, and
		// its picture request then appears.
		click(again, R.id.no_image_layout);
		assertFalse(config().getBoolean("pic_model", true));
		// Now the next channel's pictures are fetched.
		((ViewPager) menu.findViewById(R.id.news_home_content)).setCurrentItem(1);
		waitFor(() -> imageRequests(mark).contains("/upload/pic/n1101_1.jpg"));
	}

	@Test
	public void pushNotificationsAreTurnedOffAndOnAtTheServer() {
		SettingActivity s = panel(openSettings(menu()));
		// Push starts on. With no stored push ids, turning it off only changes the setting, and no
		// UpdateDeviceInfo request reaches the server within 300 ms.
		assertEquals(R.drawable.on_btn, iconOf(s, R.id.setting_item2_image));
		// No push ids yet: only the setting is kept.
		click(s, R.id.push_layout);
		assertFalse(Settings.PUSH_MODE);
		assertEquals(R.drawable.off_btn, iconOf(s, R.id.setting_item2_image));
		assertFalse(config().getBoolean("push", true));
		idle(300);
		assertNull(server.lastRequest("UpdateDeviceInfo"));

		// Storing uid and channelid in the push preferences makes the next toggle report to the
		// server. The device token is the two values joined by a comma, and pushstate is 1 after
		// switching on; after the next toggle the first device's pushstate becomes 0.
		app().getSharedPreferences("push", Context.MODE_PRIVATE).edit().putString("uid", "u42").putString("channelid", "c7")
				.commit();
		click(s, R.id.push_layout);
		waitFor(() -> server.devices().size() == 1 && "1".equals(server.devices().get(0).pushstate));
		NewsServer.Device d = server.devices().get(0);
		assertEquals("u42,c7", d.devicetoken);
		assertTrue(d.channelids, d.channelids.startsWith("00010000,"));
		click(s, R.id.push_layout);
		waitFor(() -> "0".equals(server.devices().get(0).pushstate));

		// The off state survives restart and shows the off icon on a fresh settings screen.
		restart();
		assertFalse(Settings.PUSH_MODE);
		assertEquals(R.drawable.off_btn, iconOf(settings(), R.id.setting_item2_image));
	}

	@Test
	public void fontSizeIsChosenKeptAndUsedByArticles() {
		SettingActivity s = panel(settings());
		assertEquals("中", text(s, R.id.text_size));
		click(s, R.id.size_layout);
		Dialog d = ShadowDialog.getLatestDialog();
		later();
		// Cancelling the size dialog closes it and changes nothing: the label stays the same and
		// no font key is written.
		d.findViewById(R.id.cancel).performClick();
		assertFalse(d.isShowing());
		assertEquals("中", text(s, R.id.text_size));
		assertFalse(config().contains("font"));

		click(s, R.id.size_layout);
		d = ShadowDialog.getLatestDialog();
		later();
		// Choosing big stores 0 under font. After restart, Settings.FONT_SIZE is 0 and the label
		// shows big.
		d.findViewById(R.id.big).performClick();
		assertFalse(d.isShowing());
		assertEquals("大", text(s, R.id.text_size));
		assertEquals(0, config().getInt("font", -1));

		restart();
		assertEquals(0, Settings.FONT_SIZE);
		assertEquals("大", text(panel(settings()), R.id.text_size));
		// Opening article 1001 loads its HTML through loadDataWithBaseURL. The test only checks
		// that the page contains the (parseInt(psize)+6) expression.
		Intent i = new Intent(app(), NewsDetailActivity.class);
		i.putExtra("INTENT_NEWS_ID", 1001L);
		NewsDetailActivity detail = start(NewsDetailActivity.class, i);
		WebView web = (WebView) detail.findViewById(R.id.news_webview);
		waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("(parseInt(psize)+6)"));
	}

	@Test
	public void clearsTheCacheAfterConfirming() throws Exception {
		// A picture named like an article image is placed under Settings.PIC_PATH so that its
		// removal can be seen.
		File pic = picture("n1001_1.jpg", 0xff336699);
		Files.move(pic.toPath(), new File(Settings.PIC_PATH, pic.getName()).toPath());
		pic = new File(Settings.PIC_PATH, pic.getName());
		SettingActivity s = panel(settings());
		click(s, R.id.setting_item5);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定清除缓存和图片吗？", shadowOf(d).getTitle());
		// The positive button carries the cancel label, so pressing it closes the dialog and keeps
		// the picture.
		assertEquals("取消", d.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(100);
		assertFalse(d.isShowing());
		assertTrue(pic.exists());

		click(s, R.id.setting_item5);
		d = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button carries the confirm label. Pressing it deletes the picture, and
		// afterwards a .nomedia file exists in PIC_PATH.
		assertEquals("确定", d.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(100);
		assertFalse(pic.exists());
		assertTrue(new File(Settings.PIC_PATH, ".nomedia").exists());
	}
}
