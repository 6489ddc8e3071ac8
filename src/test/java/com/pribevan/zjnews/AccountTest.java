/*
 * Robolectric tests that drive the account screens against the stub NewsServer. They cover field
 * checks and server errors on login and register, the nickname and portrait change with its
 * camera, crop and upload chain, the password change, Sina and QQ binding, logging out, and a
 * promoted item's web view. Each test starts from a reset server and cleared ShareSDK platforms.
 * The helpers tap past the double-click guard, wait for toasts and follow started intents into new
 * activity controllers. Saved state is checked by building a fresh UserInfo, which reads what the
 * next app start would read.
 */
package com.pribevan.zjnews;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import com.pribevan.zjnews.activity.ADViewActivity;
import com.pribevan.zjnews.activity.AccountbindActivity;
import com.pribevan.zjnews.activity.LoginActivity;
import com.pribevan.zjnews.activity.MenuActivity;
import com.pribevan.zjnews.activity.RegisterActivity;
import com.pribevan.zjnews.activity.SettingActivity;
import com.pribevan.zjnews.common.AppContents;
import com.pribevan.zjnews.common.Settings;
import com.pribevan.zjnews.data.UserInfo;

import cn.sharesdk.framework.ShareSDK;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

import javax.imageio.ImageIO;

import stubserver.NewsServer;

/** Group J: log in, register, the account screen (name, portrait, password, Sina/QQ, log out, ads). */
public class AccountTest extends AppTestBase {

	@Before
	public void freshState() throws Exception {
		// Each test sees the stub server's starting users and no requests recorded from an earlier
		// test.
		server.reset();
		// The sign-in stand-in keeps its platforms for the whole process; start unauthorised.
		Field f = ShareSDK.class.getDeclaredField("sPlatforms");
		f.setAccessible(true);
		((Map<?, ?>) f.get(null)).clear();
	}

	private static String str(int id) {
		return app().getString(id);
	}

	/** Taps past the screens' 500 ms double-click guard. */
	private static void tap(View v) {
		// Advancing the shadow clock 600 ms, past the 500 ms guard, stops two taps in a row from
		// being dropped as a double-click. The assert fails for a view with no click listener.
		ShadowSystemClock.advanceBy(Duration.ofMillis(600));
		assertTrue(v.performClick());
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Taps and waits for the toast (cleared first, so an earlier equal toast does not count). */
	private static void tapFor(View v, final String toast) {
		// Without the reset, a toast left over from an identical earlier attempt would satisfy the
		// wait before the new reply arrived.
		ShadowToast.reset();
		tap(v);
		// The toast arrives only after a background reply, so a one-off check right after the tap
		// would run too early.
		waitFor(() -> toast.equals(lastToast()));
	}

	/** The activity the given one just started, which must be of the type; started with its intent. */
	private static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
		Intent i = nextStarted(from);
		assertNotNull(i);
		// The intent must name exactly the expected class, so a wrong screen fails here rather
		// than in a later find.
		assertEquals(type.getName(), i.getComponent().getClassName());
		// setup runs the new activity through create, start and resume with the intent it was
		// actually started with, extras included.
		return Robolectric.buildActivity(type, i).setup();
	}

	private static void resume(ActivityController<?> c) {
		// Stopping and restarting the activity runs its resume-time refresh, as when the user
		// comes back from another screen.
		c.pause().stop().restart().start().resume();
	}

	private static ActivityController<AccountbindActivity> accountScreen() {
		// Reaching the account screen through the menu button also checks that the menu opens
		// AccountbindActivity for a user who is logged in.
		ActivityController<MenuActivity> menu = Robolectric.buildActivity(MenuActivity.class).setup();
		tap(menu.get().findViewById(R.id.manage_account_btn));
		return follow(menu.get(), AccountbindActivity.class);
	}

	/** True when the image shows a downloaded 100x100 picture rather than its placeholder. */
	private static boolean showsPortrait(ImageView v) {
		Drawable d = v.getDrawable();
		// A width of 100 sets the 100x100 picture these tests upload apart from a placeholder
		// drawable; the width is the only thing checked.
		return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null
				&& ((BitmapDrawable) d).getBitmap().getWidth() == 100;
	}

	/** Writes a black square JPEG to the file and returns its bytes. */
	private static byte[] jpeg(File f, int size) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "jpg", out);
		// The parent folders, TEMP_PATH among them, may not exist yet in the test file system.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), out.toByteArray());
		return out.toByteArray();
	}

	@Test
	public void logsInFromTheMenuAndStaysLoggedIn() {
		ActivityController<MenuActivity> menu = Robolectric.buildActivity(MenuActivity.class).setup();
		tap(menu.get().findViewById(R.id.manage_account_btn));
		// With nobody logged in, the account button shows a toast and opens the login screen
		// instead.
		assertEquals(str(R.string.not_login_msg), lastToast());
		LoginActivity login = follow(menu.get(), LoginActivity.class).get();
		View button = login.findViewById(R.id.login_button);

		// Each row holds a username, a password and the expected toast. Each row trips an earlier
		// check in the order empty name, one-character name, empty password, five-character
		// password.
		Object[][] mistakes = { { "", "", R.string.login_error_username },
				{ "z", "123456", R.string.login_error_username_length },
				{ "zhangsan", "", R.string.login_error_password },
				{ "zhangsan", "12345", R.string.login_error_password_length } };
		for (Object[] m : mistakes) {
			type(login, R.id.login_username, (String) m[0]);
			type(login, R.id.login_password, (String) m[1]);
			tap(button);
			assertEquals(str((Integer) m[2]), lastToast());
		}
		// No Login request at all proves every one of those checks ran on the device.
		assertNull(server.lastRequest("Login"));

		// The username "zhangsan" is still in the field from the last row; only the password
		// changes.
		type(login, R.id.login_password, "654321");
		tapFor(button, "用户名或密码错误");
		assertFalse(login.isFinishing());
		// "-100" is the user id held when nobody is logged in; a refused login keeps it.
		assertEquals("-100", AppContents.getUserInfo().getUserid());

		type(login, R.id.login_password, "123456");
		tapFor(button, str(R.string.login_success));
		assertTrue(login.isFinishing());
		assertEquals("1", AppContents.getUserInfo().getUserid());
		// The menu shows the new name only after it is resumed.
		resume(menu);
		assertEquals("张三", text(menu.get(), R.id.user_name_view));

		// The next start (AppContents.init) reads the user back.
		UserInfo user = new UserInfo(app());
		assertEquals("1", user.getUserid());
		assertEquals(server.user("zhangsan").sessionid(), user.getSessionid());
	}

	@Test
	public void registersFromTheLoginScreenWithItsFieldChecks() {
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
		tap(login.get().findViewById(R.id.register));
		RegisterActivity reg = follow(login.get(), RegisterActivity.class).get();
		View button = reg.findViewById(R.id.register_button);

		// The columns are username, password, confirmation, phone and expected toast. A 10-digit
		// phone is refused for length, while the 11-digit one passes.
		Object[][] mistakes = { { "", "", "", "", R.string.login_error_username },
				{ "x", "123456", "123456", "13912345678", R.string.login_error_username_length },
				{ "xiaoming", "", "", "13912345678", R.string.login_error_password },
				{ "xiaoming", "12345", "12345", "13912345678", R.string.login_error_password_length },
				{ "xiaoming", "123456", "123457", "13912345678", R.string.register_error_password_confirm },
				{ "xiaoming", "123456", "123456", "", R.string.register_error_phone },
				{ "xiaoming", "123456", "123456", "1391234567", R.string.register_error_phone_length } };
		for (Object[] m : mistakes) {
			type(reg, R.id.register_username, (String) m[0]);
			type(reg, R.id.register_password, (String) m[1]);
			type(reg, R.id.register_password_confirm, (String) m[2]);
			type(reg, R.id.register_phone, (String) m[3]);
			tap(button);
			assertEquals(str((Integer) m[4]), lastToast());
		}
		assertNull(server.lastRequest("REGISTER"));
		// Tapping a field clears it.
		tap(reg.findViewById(R.id.register_phone));
		assertEquals("", text(reg, R.id.register_phone));

		type(reg, R.id.register_phone, "13912345678");
		type(reg, R.id.register_username, "zhangsan");
		// "zhangsan" already exists on the stub server, so the server refuses the name and the
		// screen stays open.
		tapFor(button, "该用户名已被注册");
		assertFalse(reg.isFinishing());

		type(reg, R.id.register_username, "xiaoming");
		tapFor(button, str(R.string.reg_success));
		assertTrue(reg.isFinishing());
		NewsServer.User u = server.user("xiaoming");
		// The server stores the MD5 of the plain password. Both sides are lower-cased before
		// comparing, so the case of the hex digits does not matter.
		assertEquals(NewsServer.md5("123456").toLowerCase(), u.password.toLowerCase());
		assertEquals("13912345678", u.phone);
		// Registering also logs the new user in.
		assertEquals(u.userid, AppContents.getUserInfo().getUserid());
		// Back on the login screen, which closes as the user is now logged in.
		resume(login);
		assertTrue(login.get().isFinishing());

		assertEquals(u.userid, new UserInfo(app()).getUserid());
		assertEquals("xiaoming", new UserInfo(app()).getLoginname());
	}

	@Test
	public void changesNicknameAndPortrait() throws Exception {
		logIn("zhangsan", "123456");
		AccountbindActivity acc = accountScreen().get();
		assertEquals("张三", text(acc, R.id.username_text));
		View save = acc.findViewById(R.id.save_user_btn);
		// Saving an unchanged name gives the no-change toast, and a one-character name fails the
		// length check. Neither sends UpdateUserInfo.
		tap(save);
		assertEquals(str(R.string.userinfo_no_change), lastToast());
		type(acc, R.id.username_text, "张");
		tap(save);
		assertEquals(str(R.string.login_error_nick_length), lastToast());
		assertNull(server.lastRequest("UpdateUserInfo"));

		// Portrait: an album pick goes to the system crop; so does a photo, whose crop is uploaded.
		tap(acc.findViewById(R.id.head_image));
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.pick_album));
		ShadowActivity.IntentForResult album = shadowOf(acc).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, album.intent.getAction());
		// Request codes 1 (album), 2 (camera) and 3 (crop) are how the screen tells the results
		// apart.
		assertEquals(1, album.requestCode);
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(acc).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(picked));
		// An album pick goes straight to the crop with the picked URI as its data.
		assertEquals(picked, shadowOf(acc).getNextStartedActivityForResult().intent.getData());
		tap(acc.findViewById(R.id.head_image));
		Dialog dialog = ShadowDialog.getLatestDialog();
		tap(dialog.findViewById(R.id.take_photo));
		ShadowActivity.IntentForResult camera = shadowOf(acc).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		assertEquals(2, camera.requestCode);
		Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera is told to write to a fixed big file in TEMP_PATH. The test puts a 400-pixel
		// JPEG there, as a camera would.
		assertEquals(new File(Settings.TEMP_PATH, "USERPROTRAIT_BIG.jpg").getPath(), photo.getPath());
		jpeg(new File(photo.getPath()), 400);
		// The camera result carries no data, so the screen has to use the output path it chose
		// itself.
		shadowOf(acc).receiveResult(camera.intent, Activity.RESULT_OK, null);
		ShadowActivity.IntentForResult crop = shadowOf(acc).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(3, crop.requestCode);
		assertEquals(photo, crop.intent.getData());
		File small = new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		assertEquals(new File(Settings.TEMP_PATH, "USERPROTRAIT_SMALL.jpg"), small);
		byte[] picture = jpeg(small, 100);
		// A successful crop starts the upload of the small file, and the progress view shows while
		// it runs.
		shadowOf(acc).receiveResult(crop.intent, Activity.RESULT_OK, null);
		View progress = acc.findViewById(R.id.upload_head_progress);
		assertEquals(View.VISIBLE, progress.getVisibility());
		type(acc, R.id.username_text, "张三丰");
		// Saving while the upload runs is answered with the uploading prompt.
		tap(save);
		assertEquals(str(R.string.prompt_uploading_head_portrait), lastToast());
		waitFor(() -> progress.getVisibility() == View.GONE);
		assertEquals(1, server.uploads().size());
		NewsServer.Upload up = server.uploads().get(0);
		// The server must have received exactly the cropped file's bytes.
		assertArrayEquals(picture, up.bytes);

		tapFor(save, str(R.string.prompt_submit_modification_succeeded));
		NewsServer.User u = server.user("zhangsan");
		assertEquals("张三丰", u.username);
		// The user's portrait field stores the upload's file id as text. The address is FILE_URL
		// plus that id plus ".jpg".
		assertEquals(String.valueOf(up.fileid), u.portrait);
		assertEquals(NewsServer.FILE_URL + up.fileid + ".jpg", u.protraitUrl);
		assertEquals(u.protraitUrl, AppContents.getUserInfo().getProtraitUrl());
		assertEquals(u.protraitUrl, new UserInfo(app()).getProtraitUrl());

		// The menu and the personal centre show the new name and portrait (the picture cache
		// outlives the server's file ids, so it goes first).
		new File(Settings.PIC_PATH, up.fileid + ".jpg").delete();
		MenuActivity menu = start(MenuActivity.class);
		assertEquals("张三丰", text(menu, R.id.user_name_view));
		waitFor(() -> showsPortrait((ImageView) menu.findViewById(R.id.user_portrait_view)));
		// Exactly one fetch of the new picture shows the menu downloaded it into the freshly
		// emptied picture cache.
		assertEquals(1, server.requestsTo("/upload/file/" + up.fileid + ".jpg").size());
		// A "layout" extra of "1" opens SettingActivity as the personal centre.
		Intent centre = new Intent(app(), SettingActivity.class).putExtra("layout", "1");
		SettingActivity setting = start(SettingActivity.class, centre);
		assertEquals("张三丰", text(setting, R.id.setting_username));
		waitFor(() -> showsPortrait((ImageView) setting.findViewById(R.id.setting_head_image)));
	}

	@Test
	public void changesThePasswordThenTheNewOneLogsIn() {
		logIn("zhangsan", "123456");
		ActivityController<SettingActivity> centre = Robolectric.buildActivity(SettingActivity.class,
				new Intent(app(), SettingActivity.class).putExtra("layout", "1")).setup();
		tap(centre.get().findViewById(R.id.account_manager));
		AccountbindActivity acc = follow(centre.get(), AccountbindActivity.class).get();
		tap(acc.findViewById(R.id.change_password_layout));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		View change = dialog.findViewById(R.id.change_button);
		// The first pair is equal but five characters long. The second is long enough but does not
		// match, so each hits a different check.
		String[][] mistakes = { { "12345", "12345" }, { "abcdef1", "abcdef2" } };
		int[] toasts = { R.string.login_error_password_length, R.string.err_password_confirm };
		for (int i = 0; i < 2; i++) {
			((EditText) dialog.findViewById(R.id.change_password)).setText(mistakes[i][0]);
			((EditText) dialog.findViewById(R.id.change_password_confirm)).setText(mistakes[i][1]);
			tap(change);
			assertEquals(str(toasts[i]), lastToast());
		}
		assertNull(server.lastRequest("UpdateUserInfo"));
		((EditText) dialog.findViewById(R.id.change_password_confirm)).setText("abcdef1");
		tapFor(change, str(R.string.prompt_modify_password_succeeded));
		assertFalse(dialog.isShowing());
		// The server now holds the MD5 of the new password, compared without regard to case.
		assertTrue(NewsServer.md5("abcdef1").equalsIgnoreCase(server.user("zhangsan").password));

		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.login_username, "zhangsan");
		type(login, R.id.login_password, "123456");
		// After the change the old password is refused and only the new one logs in.
		tapFor(login.findViewById(R.id.login_button), "用户名或密码错误");
		type(login, R.id.login_password, "abcdef1");
		tapFor(login.findViewById(R.id.login_button), str(R.string.login_success));
		assertTrue(login.isFinishing());
	}

	@Test
	public void bindsAndUnbindsSinaWeibo() {
		logIn("zhangsan", "123456");
		AccountbindActivity acc = accountScreen().get();
		View row = acc.findViewById(R.id.sina_layout);
		assertEquals(str(R.string.binding_text), text(acc, R.id.bindsina_text));
		tapFor(row, str(R.string.prompt_binding_Sina_microblog_succeeded));
		String account = ShareSDK.getPlatform(app(), "SinaWeibo").getDb().getUserId();
		assertNotNull(account);
		assertEquals(account, server.user("zhangsan").sinaaccount);
		assertEquals(account, new UserInfo(app()).getSinaaccount());
		assertEquals(str(R.string.binded_text), text(acc, R.id.bindsina_text));
		// The bind marker is hidden while the account is bound.
		assertEquals(View.INVISIBLE, acc.findViewById(R.id.bind_sina).getVisibility());

		// Tapping a bound row unbinds. Both the server and the saved user keep an empty string,
		// not null.
		tapFor(row, str(R.string.prompt_unbinding_Sina_microblog_succeeded));
		assertEquals("", server.user("zhangsan").sinaaccount);
		assertEquals("", new UserInfo(app()).getSinaaccount());
		assertEquals(str(R.string.binding_text), text(acc, R.id.bindsina_text));
		assertEquals(View.VISIBLE, acc.findViewById(R.id.bind_sina).getVisibility());
	}

	@Test
	public void unbindsAndBindsQQ() {
		// On the stub server this user starts with QQ already bound, as the first assertion shows.
		logIn("zhaoliu", "654321");
		AccountbindActivity acc = accountScreen().get();
		View row = acc.findViewById(R.id.qq_layout);
		assertEquals(str(R.string.binded_text), text(acc, R.id.bindqq_text));
		tapFor(row, str(R.string.prompt_unbinding_Tencent_QQ_succeeded));
		assertEquals("", server.user("zhaoliu").tencentaccount);
		assertEquals("", new UserInfo(app()).getTencentaccount());
		assertEquals(str(R.string.binding_text), text(acc, R.id.bindqq_text));

		// A first sign-in: the binding follows the authorisation.
		tapFor(row, str(R.string.prompt_binding_Tencent_QQ_succeeded));
		// The QQ binding goes through the platform named "QZone".
		String account = ShareSDK.getPlatform(app(), "QZone").getDb().getUserId();
		assertNotNull(account);
		assertEquals(account, server.user("zhaoliu").tencentaccount);
		assertEquals(account, new UserInfo(app()).getTencentaccount());
		assertEquals(str(R.string.binded_text), text(acc, R.id.bindqq_text));
		assertEquals(View.INVISIBLE, acc.findViewById(R.id.bind_qq).getVisibility());
	}

	@Test
	public void logsOut() {
		logIn("zhangsan", "123456");
		ActivityController<MenuActivity> menu = Robolectric.buildActivity(MenuActivity.class).setup();
		assertEquals("张三", text(menu.get(), R.id.user_name_view));
		tap(menu.get().findViewById(R.id.manage_account_btn));
		AccountbindActivity acc = follow(menu.get(), AccountbindActivity.class).get();
		tap(acc.findViewById(R.id.logout_layout));
		assertTrue(acc.isFinishing());
		assertEquals("-100", AppContents.getUserInfo().getUserid());
		assertEquals("-100", new UserInfo(app()).getUserid());
		// Logging out also clears the saved session id, so the next start stays logged out.
		assertEquals("", new UserInfo(app()).getSessionid());
		resume(menu);
		assertEquals(str(R.string.login_text), text(menu.get(), R.id.user_name_view));
	}

	@Test
	public void opensAPromotedItem() {
		logIn("lisi", "123456");
		AccountbindActivity acc = accountScreen().get();
		ViewGroup tiles = (ViewGroup) acc.findViewById(R.id.fav_layout);
		// The promoted tiles arrive from a background load, so the test waits for all three before
		// reading them.
		waitFor(() -> tiles.getChildCount() == 3);
		assertEquals("[浙江文旅消费季, 读报有礼 订阅赠好书, 新闻客户端邀请有奖]", texts(tiles).toString());
		tap(tiles.getChildAt(1));
		ADViewActivity ad = follow(acc, ADViewActivity.class).get();
		assertEquals("读报有礼 订阅赠好书", text(ad, R.id.ad_title));
		WebView web = (WebView) ad.findViewById(R.id.ad_webview);
		assertEquals("http://www.news.example:82/page/ad/subscribe.html", shadowOf(web).getLastLoadedUrl());

		// Only web addresses load, also for links followed inside the page.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:12345");
		assertEquals("http://www.news.example:82/page/ad/subscribe.html", shadowOf(web).getLastLoadedUrl());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.news.example/a.html");
		assertEquals("https://www.news.example/a.html", shadowOf(web).getLastLoadedUrl());
		// Started with a file: address, the screen loads nothing at all.
		Intent local = new Intent(app(), ADViewActivity.class).putExtra("INTENT_AD_INFO", "file:///sdcard/a.html");
		assertNull(shadowOf((WebView) start(ADViewActivity.class, local).findViewById(R.id.ad_webview))
				.getLastLoadedUrl());
	}
}
