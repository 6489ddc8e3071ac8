/*
 * Shared base for the app's Robolectric tests. It runs the news server for the whole class, waits
 * for the Application's start-up fetches before each test, and after each test clears the static
 * state that the app and OrmLite keep. Subclasses drive screens through start, read them with
 * text, texts, lastToast and nextStarted, and wait for background work with idle and waitFor.
 * These turn the main looper by hand because AsyncTask results are posted to it. exitStatus covers
 * code that calls System.exit, and logIn gives a logged-in user through the same HTTP accessor and
 * servlet calls the app makes.
 */
package com.pribevan.zjnews;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.ImageDecoder;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.pribevan.zjnews.common.AppContents;
import com.pribevan.zjnews.common.Settings;
import com.pribevan.zjnews.db.DatabaseHelper;
import com.pribevan.zjnews.net.data.LoginResult;
import com.pribevan.zjnews.net.data.RegisterParam;
import com.pribevan.zjnews.util.CommonUtils;
import com.daoshun.lib.communication.http.JSONAccessor;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowToast;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

import java.lang.reflect.Field;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.NewsServer;

/**
 * Runs each test class against a fresh stand-in news server, started before the app so that
 * the Application's own start-up fetches reach it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTestBase {
	/**
	 * Robolectric's ImageDecoder lacks the file form of SDK 34+, which MediaStore.insertImage(path)
	 * uses: the classes that save pictures to the gallery add this shadow.
	 */
	@Implements(ImageDecoder.class)
	public static class FileImageDecoder extends ShadowImageDecoder {
		/**
		 * Reads the whole file from the descriptor's current position into memory and hands the
		 * bytes to the shadow's byte-array decoder.
		 */
		@Implementation(minSdk = 34)
		protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation,
				ImageDecoder.Source src) throws IOException {
			byte[] bytes = new FileInputStream(fd).readAllBytes();
			return ImageDecoder_nCreateByteArray(bytes, 0, bytes.length, src);
		}
	}

	/**
	 * Set by startServer before any test of the class runs. It is static because JUnit's
	 * class-level hooks are static.
	 */
	protected static NewsServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = NewsServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void waitForStart() {
		// The Application's background fetch of the cities and labels.
		idle(300);
	}

	@After
	public void releaseDatabase() throws Exception {
		// OpenHelperManager keeps its helper in static fields, which outlive the test's database.
		for (String name : new String[] { "helper", "instanceCount" }) {
			// Sets helper to null and instanceCount to 0, so the next getHelper builds a helper
			// over the new test's database instead of reusing one that is closed.
			Field f = OpenHelperManager.class.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, name.equals("helper") ? null : (Object) 0);
		}
		// Tests set these static display flags, so they are cleared here for every subclass.
		Settings.NIGHT_MODE = false;
		Settings.NO_PICTURE_MODE = false;
	}

	protected static ZJNewsApplication app() {
		return (ZJNewsApplication) RuntimeEnvironment.getApplication();
	}

	/**
	 * Goes through OpenHelperManager, so every call in a test shares the one cached helper until
	 * releaseDatabase clears it.
	 */
	protected static DatabaseHelper db() {
		return OpenHelperManager.getHelper(app(), DatabaseHelper.class);
	}

	/** Runs the main looper for about the given time, so that AsyncTasks finish. */
	protected static void idle(long millis) {
		long end = System.currentTimeMillis() + millis;
		// A do-while, so the looper runs at least once even for 0; idle(0) still runs every task
		// already posted.
		do {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				// The sleep gives background threads time to post results between looper passes.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		} while (System.currentTimeMillis() < end);
	}

	/** Runs the main looper until the condition holds, for 30 seconds at the most. */
	protected static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 30000;
		try {
			// The deadline is checked only after a false result, so a condition that already holds
			// returns at once without idling.
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out");
				}
				idle(20);
			}
		} catch (AssertionError e) {
			// Assertion errors, from the timeout or raised inside the condition, pass through
			// unchanged. Other exceptions from Callable.call are wrapped unchecked.
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(type, intent);
		// setup runs create, start, postCreate, resume and visible, so the returned activity is
		// already on screen and laid out.
		return c.setup().get();
	}

	protected static <T extends Activity> T start(Class<T> type) {
		// The default intent names only the screen and has no extras.
		return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
	}

	/** The activity that the given one started last, or null. */
	protected static Intent nextStarted(Activity activity) {
		// Each call takes the intent off the shadow's queue, so a second call gives the one
		// started before it, or null.
		return shadowOf(activity).getNextStartedActivity();
	}

	protected static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Every text shown under the view, depth first. */
	protected static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		// Hidden text views are skipped. Children of a hidden group are still visited, because
		// only each view's own visibility is checked.
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				out.addAll(texts(g.getChildAt(i)));
			}
		}
		return out;
	}

	/**
	 * Runs the action, which is to end the app with System.exit, with a SecurityManager that refuses
	 * the exit so that the test JVM lives on; returns the exit status, -1 when none was asked.
	 */
	protected static int exitStatus(Runnable action) {
		// A one-element array lets the anonymous SecurityManager record the status.
		final int[] exit = { -1 };
		SecurityManager old = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			// Every other permission check passes, so only the exit is refused.
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkPermission(Permission perm, Object context) {
			}

			@Override
			public void checkExit(int status) {
				exit[0] = status;
				// Throwing here stops System.exit before the JVM ends. The exception unwinds out
				// of action and is caught below.
				throw new SecurityException("exit refused in the test");
			}
		});
		try {
			action.run();
		} catch (SecurityException e) {
			// System.exit was called.
		} finally {
			// The previous manager comes back even if action throws something other than
			// SecurityException.
			System.setSecurityManager(old);
		}
		// Stays -1 when action returned without calling System.exit.
		return exit[0];
	}

	/** Registers (when new) and logs in through the server, then keeps the user as the app does. */
	protected static void logIn(String name, String password) {
		// Register is sent first and its result ignored, so a name that already exists on the
		// server still goes on to Login.
		JSONAccessor accessor = new JSONAccessor(app(), 1);
		RegisterParam p = new RegisterParam();
		p.setAction("REGISTER");
		p.setLoginname(name);
		// The same param object is reused for Login with only the action changed, so both calls
		// carry the MD5-hashed password.
		p.setPassword(CommonUtils.MD5(password));
		p.setPhone("13800000000");
		p.setSiteid("1");
		accessor.execute("http://api.example:82/service/UserServlet", p, LoginResult.class);
		p.setAction("Login");
		LoginResult r = accessor.execute("http://api.example:82/service/UserServlet", p, LoginResult.class);
		// Stores the returned user in the app's shared UserInfo, which screens then read for the
		// logged-in user's id.
		AppContents.getUserInfo().saveUserInfo(r.getUserInfo());
	}
}
