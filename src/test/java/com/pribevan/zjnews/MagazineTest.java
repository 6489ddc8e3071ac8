/*
 * Drives the magazine screens against the stub NewsServer: the module's magazine list inside
 * MenuActivity, one magazine's issue list, and an issue's page gallery with its save button.
 * Static helpers open each screen with the extras the previous screen sends and wait until content
 * shows, so tests can start at any level. The server is reset before every test and records each
 * request, so tests assert both what is shown and which requests were made. Offline cases cut the
 * network through the connectivity shadow or a closed proxy port and expect the same content from
 * the database with no new request.
 */
package com.pribevan.zjnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.pribevan.zjnews.activity.MagazineDetailActivity;
import com.pribevan.zjnews.activity.MagazineStageListActivity;
import com.pribevan.zjnews.activity.MenuActivity;
import com.pribevan.zjnews.common.Settings;
import com.pribevan.zjnews.data.MagazineIssueData;
import com.pribevan.zjnews.db.dao.MagazineIssueDao;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.net.ServerSocket;
import java.util.List;

import stubserver.NewsServer;

/** Group H: the magazine module, a magazine's issues, reading an issue and saving a page. */
@Config(shadows = AppTestBase.FileImageDecoder.class)
public class MagazineTest extends AppTestBase {

	/** A finger moving from (x0, y0) to (x1, y1) in the given time. */
	static void drag(View v, float x0, float y0, float x1, float y1, long ms) {
		// Five moves split the distance and time evenly before the up; drag(list, 100, 500, 100,
		// 100, 1000) moves the finger 80 pixels up every 200 ms, enough to scroll the list to its
		// end.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int k = 1; k <= 5; k++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + ms * k / 5, MotionEvent.ACTION_MOVE,
					x0 + (x1 - x0) * k / 5, y0 + (y1 - y0) * k / 5, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	/**
	 * Gives the visible texts as one string, such as "[第10期, 第9期, 第8期]", so rows can be checked
	 * with contains or equals.
	 */
	static String shown(View v) {
		return texts(v).toString();
	}

	/**
	 * With no active network info the app's connectivity check sees the device as offline and
	 * takes the database path.
	 */
	static void noNetwork() {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	/** The magazine module, opened as MenuActivity's "module" extra opens it, once its first page shows. */
	static ListView openMagazines() {
		Intent i = new Intent(app(), MenuActivity.class);
		i.putExtra("module", R.id.magazine_moudle);
		// start returns the activity once it is set up; the module extra makes MenuActivity show
		// the magazine page.
		MenuActivity menu = start(MenuActivity.class, i);
		assertEquals("杂志", text(menu, R.id.title_text));
		final ListView list = (ListView) menu.findViewById(R.id.magzine_list);
		// Waits until a title from the server's first page is shown, so callers start from a
		// loaded list.
		waitFor(() -> shown(list).contains("江南"));
		return list;
	}

	/** A magazine's issue list, started with the extras MagzineFragment sends. */
	static MagazineStageListActivity openIssues(String id, String name) {
		Intent i = new Intent(app(), MagazineStageListActivity.class);
		i.putExtra("magzineId", id);
		i.putExtra("magzineName", name);
		MagazineStageListActivity a = start(MagazineStageListActivity.class, i);
		final ListView list = (ListView) a.findViewById(R.id.magazine_stage_list);
		// Returns only after at least one issue row is laid out, so callers can tap rows at once.
		waitFor(() -> list.getChildCount() > 0);
		return a;
	}

	/** 今日浙江 第9期 (30202, three pages), opened by a tap on its row of the issue list. */
	static MagazineDetailActivity openIssue() {
		MagazineStageListActivity issues = openIssues("302", "今日浙江");
		ListView list = (ListView) issues.findViewById(R.id.magazine_stage_list);
		// Position 1 is the second row, 第9期, in the list's newest-first order.
		list.performItemClick(list.getChildAt(1), 1, 1);
		// nextStarted yields the intent the issue list fired, and start builds the detail screen
		// from exactly that intent.
		final MagazineDetailActivity d = start(MagazineDetailActivity.class, nextStarted(issues));
		final Gallery g = (Gallery) d.findViewById(R.id.magazine_gallery);
		waitFor(() -> g.getChildCount() > 0);
		// Robolectric's clock stands still while the looper runs, so a sliding page would never arrive.
		g.setAnimationDuration(0);
		return d;
	}

	@Before
	public void freshServer() {
		server.reset();
	}

	@Test
	public void listsRefreshesAndPagesMagazinesAndShowsTheCacheWhenTheServerIsDown() throws Exception {
		final ListView list = openMagazines();
		// The first page shows four magazines plus a footer, which marks that more pages exist.
		assertTrue(shown(list), shown(list).contains("浙江画报, 最新：第5期"));
		assertFalse(shown(list).contains("文化交流"));
		assertEquals(1, list.getFooterViewsCount());

		// Scrolling to the end loads the next page after the last magazine's addtime; it is the last.
		drag(list, 100, 500, 100, 100, 1000);
		// Header plus six magazines: the second page holds the last two, so the footer goes away.
		waitFor(() -> list.getAdapter().getCount() == 1 + 6);
		List<NewsServer.Request> asked = server.requestsTo("MagazineServlet");
		// The first request carries no addtime; the second sends the addtime of the fourth
		// magazine of the first answer, the last one shown, as the paging key.
		assertNull(asked.get(0).param("addtime"));
		JsonArray first = JsonParser.parseString(asked.get(0).answer).getAsJsonObject().getAsJsonArray("magazineList");
		assertEquals(first.get(3).getAsJsonObject().get("addtime").getAsString(), asked.get(1).param("addtime"));
		assertTrue(shown(list).contains("文化交流, 最新：第2期"));
		assertEquals(0, list.getFooterViewsCount());

		// Pulling down starts again from the first page.
		drag(list, 100, 100, 100, 600, 1000);
		// A pull-down refresh sends a third request and shows the first page again, with header,
		// four magazines and footer.
		waitFor(() -> list.getAdapter().getCount() == 1 + 4 + 1);
		assertEquals(3, server.requestsTo("MagazineServlet").size());
		assertEquals(1, list.getFooterViewsCount());

		// With the server out of reach, a refresh shows every magazine kept in the database.
		String port = System.getProperty("http.proxyPort");
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		try {
			drag(list, 100, 100, 100, 600, 1000);
			waitFor(() -> list.getAdapter().getCount() == 1 + 6);
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		// The count stays at three because the failed refresh never reached the server, yet all
		// six magazines show from the database.
		assertEquals(3, server.requestsTo("MagazineServlet").size());
		assertTrue(shown(list).contains("文化交流, 最新：第2期"));
		assertEquals(0, list.getFooterViewsCount());
	}

	@Test
	public void loadsEachPageOnceWhileARequestIsInFlight() {
		// Two scrolls to the end before the next page has come: it is asked for and shown once.
		final ListView list = openMagazines();
		// The second scroll comes before the first page's successor has arrived, so it must not
		// send another request.
		drag(list, 100, 500, 100, 100, 1000);
		drag(list, 100, 500, 100, 100, 1000);
		waitFor(() -> list.getAdapter().getCount() >= 1 + 6);
		// The idle gives a duplicate request or append time to show up before the counts are
		// checked.
		idle(500);
		assertEquals(1 + 6, list.getAdapter().getCount());
		assertEquals(2, server.requestsTo("MagazineServlet").size());

		// A refresh pulled while the next page loads shows the first page alone.
		drag(list, 100, 100, 100, 600, 1000);
		// A refresh brings the list back to the first page; then a scroll and a pull are sent back
		// to back.
		waitFor(() -> list.getAdapter().getCount() == 1 + 4 + 1);
		drag(list, 100, 500, 100, 100, 1000);
		drag(list, 100, 100, 100, 600, 1000);
		// Waits for both of those requests; afterwards the list holds only the first page, so the
		// next page's answer is not appended over the refresh.
		waitFor(() -> server.requestsTo("MagazineServlet").size() == 5);
		idle(500);
		assertEquals(1 + 4 + 1, list.getAdapter().getCount());
		assertFalse(shown(list).contains("文化交流"));
	}

	@Test
	public void tappedMagazineListsItsIssuesAlsoOfflineAndOpensTheIssueTapped() throws Exception {
		ListView magazines = openMagazines();
		// Position 2 is the magazine with id 302, whose name goes with it in the extras.
		magazines.performItemClick(magazines.getChildAt(2), 2, 2);
		// The list's context is the hosting MenuActivity, whose started intents nextStarted reads.
		Intent sent = nextStarted((MenuActivity) magazines.getContext());
		assertEquals("302", sent.getStringExtra("magzineId"));
		assertEquals("今日浙江", sent.getStringExtra("magzineName"));

		MagazineStageListActivity issues = start(MagazineStageListActivity.class, sent);
		final ListView list = (ListView) issues.findViewById(R.id.magazine_stage_list);
		waitFor(() -> list.getChildCount() == 3);
		assertEquals("今日浙江", text(issues, R.id.magazine_stage_title));
		assertEquals("[第10期, 第9期, 第8期]", shown(list));
		// The issues fetched online are also stored under the magazine's id, which is what the
		// offline open below reads.
		List<MagazineIssueData> kept = new MagazineIssueDao(db()).getMagazineIssueData("302");
		assertEquals(3, kept.size());

		list.performItemClick(list.getChildAt(2), 2, 2);
		Intent detail = nextStarted(issues);
		assertEquals(MagazineDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The tapped third row carries issue id 30203, the magazine name and the issue name in the
		// extras.
		assertEquals(30203L, detail.getLongExtra("INTENT_MAGAZINE_ISSUEID", 0));
		assertEquals("今日浙江", detail.getStringExtra("INTENT_MAGAZINE_NAME"));
		assertEquals("第8期", detail.getStringExtra("INTENT_MAGAZINE_ISSUENAME"));

		// Offline the issues come from the database.
		noNetwork();
		int asked = server.requestsTo("MagazineServlet").size();
		// The same three issues show offline and no request is added to the count taken before.
		issues = openIssues("302", "今日浙江");
		assertEquals("[第10期, 第9期, 第8期]", shown(issues.findViewById(R.id.magazine_stage_list)));
		assertEquals(asked, server.requestsTo("MagazineServlet").size());
	}

	@Test
	public void issueRowsTakeTheNightModeSwitchedWhileShown() {
		MagazineStageListActivity issues = openIssues("302", "今日浙江");
		final ListView list = (ListView) issues.findViewById(R.id.magazine_stage_list);
		// As the settings screen switches it.
		Settings.NIGHT_MODE = true;
		app().sendBroadcast(new Intent("com.PribeVan.action.mode"));
		idle(100);
		int rows = 0;
		for (int i = 0; i < list.getChildCount(); i++) {
			// Children without the issue text view are skipped, so only issue rows are counted and
			// checked.
			TextView name = (TextView) list.getChildAt(i).findViewById(R.id.magazine_stage_item_stage_txt);
			if (name != null) {
				// 0xffc0c0c0 is an opaque light gray, the night colour each issue row's name must
				// take.
				assertEquals(0xffc0c0c0, name.getCurrentTextColor());
				rows++;
			}
		}
		assertEquals(3, rows);
	}

	@Test
	public void readsAnIssuePageByPageAndATapTogglesTheBars() {
		MagazineDetailActivity d = openIssue();
		Gallery g = (Gallery) d.findViewById(R.id.magazine_gallery);
		// The content request asks for issue 30202, the one tapped in openIssue.
		assertEquals(30202L, server.lastRequest("getMagazineContent").params.get("issueid").getAsLong());
		assertEquals("1/3", text(d, R.id.page_num));
		assertEquals("今日浙江 第9期 第1页", text(d, R.id.content));

		// A 500-pixel leftward swipe in 50 ms moves the gallery to the next page, updating the
		// page number and caption.
		drag(g, 600, 300, 100, 300, 50);
		idle(100);
		assertEquals("2/3", text(d, R.id.page_num));
		assertEquals("今日浙江 第9期 第2页", text(d, R.id.content));

		View title = d.findViewById(R.id.title_bar);
		View caption = d.findViewById(R.id.bottom_layout);
		// A tap on the selected page hides both the title bar and the caption; a second tap shows
		// them again.
		g.performItemClick(g.getSelectedView(), g.getSelectedItemPosition(), 0);
		assertEquals(View.GONE, title.getVisibility());
		assertEquals(View.GONE, caption.getVisibility());
		g.performItemClick(g.getSelectedView(), g.getSelectedItemPosition(), 0);
		assertEquals(View.VISIBLE, title.getVisibility());
		assertEquals(View.VISIBLE, caption.getVisibility());

		// Offline the issue's pages come from the database.
		noNetwork();
		// Reopening the issue offline must show the first page from the database without any new
		// request.
		int asked = server.requestsTo("MagazineServlet").size();
		d = openIssue();
		assertEquals("1/3", text(d, R.id.page_num));
		assertEquals("今日浙江 第9期 第1页", text(d, R.id.content));
		assertEquals(asked, server.requestsTo("MagazineServlet").size());
	}

	@Test
	public void savesThePageShownToTheGallery() {
		MagazineDetailActivity d = openIssue();
		drag(d.findViewById(R.id.magazine_gallery), 600, 300, 100, 300, 50);
		idle(100);
		assertEquals("2/3", text(d, R.id.page_num));
		// The page file is named by issue id and page number under a folder per magazine and
		// issue; the wait lets its download finish.
		final File folder = new File(Settings.MAGAZINE_PATH + "/今日浙江/第9期");
		final File page = new File(folder, "mag_30202_2.jpg");
		waitFor(() -> page.exists());
		// Only the page shown is kept, so the save must take that one.
		for (File f : folder.listFiles()) {
			if (!f.equals(page)) {
				f.delete();
			}
		}
		// Saving inserts one image row into MediaStore's external images and shows the saved
		// prompt.
		d.findViewById(R.id.save).performClick();
		assertEquals(d.getString(R.string.prompt_saved), lastToast());
		List<ShadowContentResolver.InsertStatement> inserts = shadowOf(d.getContentResolver()).getInsertStatements();
		assertEquals(1, inserts.size());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, inserts.get(0).getUri());
		// The media scanner is asked for the page; the media-mounted action is the system's alone.
		List<Intent> sent = shadowOf(app()).getBroadcastIntents();
		// The last broadcast asks the media scanner to scan the saved page's file.
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, sent.get(sent.size() - 1).getAction());
		assertEquals(Uri.fromFile(page), sent.get(sent.size() - 1).getData());

		// A page that is not (or no longer) on the card is not saved.
		page.delete();
		d.findViewById(R.id.save).performClick();
		assertEquals(d.getString(R.string.prompt_save_failed), lastToast());
		assertEquals(1, shadowOf(d.getContentResolver()).getInsertStatements().size());
	}
}
