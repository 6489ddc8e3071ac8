/*
 * Tests the article screen and the screens it leads to: the article page built in a WebView, its
 * pictures and video, related news, praise, collections, sharing, comments, specials and picture
 * sets, all against the server AppTestBase starts. The JsWebView shadow records every URL and
 * script the app loads, in order. pictureScript and pictureLink use that record to find the script
 * that placed a picture and read back its link. Page links are tapped through the WebViewClient by
 * tapLink, and list screens are read by building rows fresh through their adapters. Offline cases
 * set http.proxyPort to 1 and restore it in a finally block.
 */
package com.pribevan.zjnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.daoshun.lib.communication.http.JSONAccessor;
import com.pribevan.zjnews.activity.CollectActivity;
import com.pribevan.zjnews.activity.CommentActivity;
import com.pribevan.zjnews.activity.NewsDetailActivity;
import com.pribevan.zjnews.activity.NewsPicturesActivity;
import com.pribevan.zjnews.activity.NewsVideoActivity;
import com.pribevan.zjnews.activity.PictureDetailsActivity;
import com.pribevan.zjnews.activity.SpecialNewsActivity;
import com.pribevan.zjnews.common.Settings;
import com.pribevan.zjnews.data.Comment;
import com.pribevan.zjnews.data.NewsCollectionData;
import com.pribevan.zjnews.db.dao.NewsCollectionDao;
import com.pribevan.zjnews.db.dao.NewsReadRecordDao;
import com.pribevan.zjnews.db.dao.SpecialDao;
import com.pribevan.zjnews.net.data.SubmitCommentParam;
import com.pribevan.zjnews.net.data.SubmitCommentResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import stubserver.NewsServer;

/** Group F: the article, its pictures, video and links, praise, collect, share, comments, specials and picture sets. */
@Config(shadows = { ArticleTest.JsWebView.class, AppTestBase.FileImageDecoder.class })
public class ArticleTest extends AppTestBase {

	/** Keeps every script the app runs in its WebViews (the shadow keeps only the last). */
	@Implements(WebView.class)
	public static class JsWebView extends ShadowWebView {
		/**
		 * Static and shared by every WebView in the test. fresh clears it, so it holds only the
		 * current test's loads, in load order.
		 */
		static final List<String> JS = new ArrayList<String>();

		@Implementation
		@Override
		protected void loadUrl(String url) {
			// Recorded before the shadow's own handling, so later loads don't hide earlier ones.
			JS.add(url);
			super.loadUrl(url);
		}
	}

	@Before
	public void fresh() {
		// Each test starts from a reset server and an empty script record, so counts checked below
		// begin from the same values.
		server.reset();
		JsWebView.JS.clear();
	}

	@After
	public void defaults() {
		// Tests here change the font size, while the base class resets only the display flags.
		Settings.FONT_SIZE = 1;
	}

	static WebView web(Activity a) {
		return (WebView) a.findViewById(R.id.news_webview);
	}

	static String html(Activity a) {
		// The last page given to loadDataWithBaseURL, or null until the article is shown.
		// openArticle waits for that null to go away.
		ShadowWebView.LoadDataWithBaseURL d = shadowOf(web(a)).getLastLoadDataWithBaseURL();
		return d == null ? null : d.data;
	}

	/** Opens an article as the lists do, and lets the WebView finish its page. */
	static NewsDetailActivity openArticle(long newsid) {
		// The news id goes as a long extra named INTENT_NEWS_ID, as intent builds it.
		NewsDetailActivity a = start(NewsDetailActivity.class, intent(NewsDetailActivity.class, "INTENT_NEWS_ID", newsid));
		waitFor(() -> html(a) != null);
		// The shadow never finishes a page by itself, so onPageFinished is called by hand. This
		// lets whatever the app does at page end, such as placing pictures, take place.
		shadowOf(web(a)).getWebViewClient().onPageFinished(web(a), "about:blank");
		return a;
	}

	/** The script that put picture n of the page in place, once loaded. */
	static String pictureScript(int n) {
		// Matches the quoted, bracketed element id, so picture 1 can't match image10. The first
		// script for that picture wins.
		return JsWebView.JS.stream().filter(js -> js.contains("(\"image" + n + "\")")).findFirst().orElse(null);
	}

	/** The link of picture n, as its loading script sets it. */
	static String pictureLink(int n) {
		waitFor(() -> pictureScript(n) != null);
		// Takes the href the script gives to element link plus n, the text between the single
		// quotes. A script setting link1's href to showimage1 yields showimage1.
		Matcher m = Pattern.compile("getElementById\\('link" + n + "'\\)\\.href='([^']*)'").matcher(pictureScript(n));
		assertTrue(m.find());
		return m.group(1);
	}

	/** A tap on a link of the page. */
	static boolean tapLink(Activity a, String href) {
		// Returns whether the app's client handled the link itself. Tests assert true where the
		// app should take over the tap.
		return shadowOf(web(a)).getWebViewClient().shouldOverrideUrlLoading(web(a), href);
	}

	@Test
	public void readsTheArticleWithItsPicturesAndRelatedNewsAndTheCachedCopyOffline() throws Exception {
		NewsServer.News n = server.news(1001);
		NewsDetailActivity a = openArticle(1001);
		String h = html(a);
		// The server sends the publish time as yyyy-MM-dd HH:mm:ss and the page shows the long
		// dated form, so the expected text is built by parsing one and formatting the other.
		String time = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss")
				.format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(n.publishtime));
		assertTrue(h.contains(">" + n.title + "</div>"));
		assertTrue(h.contains("都市快报  " + time + "  作者：吴昊"));
		assertTrue(h.contains("浙江省数字化改革推进会日前召开"));
		// Related links carry the news id and, after the dash, the type listed in
		// opensTheLinkedPictureSetAndTheRelatedNews. 1002 comes first with type 3.
		assertTrue(h.contains("<a href=\"relationnews1002-3\" style=\"color:#a00000;text-decoration:none;\">" + server.news(1002).title));
		assertTrue(h.contains("relationnews2001-2") && h.contains("relationnews1003-1"));
		// With the default font size 1 and day mode, the page has neither font-change script nor
		// the night colour.
		assertFalse(h.contains("psize)+6") || h.contains("psize)-6") || h.contains("#2A2834"));
		// The pictures come from the server into the picture folder and replace the placeholders.
		pictureLink(1);
		// Loaded pictures are referenced as local files in the picture folder, named n plus news
		// id, underscore and picture number.
		assertTrue(pictureScript(1).contains("'file://" + Settings.PIC_PATH + "/n1001_1.jpg'"));
		assertTrue(new File(Settings.PIC_PATH, "n1001_1.jpg").exists());
		// The loading dialog must be closed once the page and its first picture are in.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(new NewsReadRecordDao(db()).checkReaded("11001"));
		// Finished so that the offline open below is a new activity that has to load again.
		a.finish();

		// The server can't be reached: the copy kept in the database shows, without the comment bar.
		String port = System.getProperty("http.proxyPort");
		// With the proxy port set to 1, requests from the screens opened below fail. The saved
		// value is put back in finally.
		System.setProperty("http.proxyPort", "1");
		try {
			a = openArticle(1001);
			assertTrue(html(a).contains(">" + n.title + "</div>"));
			// The cached copy still shows its title, but the comment bar stays hidden without the
			// server.
			assertEquals(View.GONE, a.findViewById(R.id.review_num_layout).getVisibility());
			// Nothing kept for this one.
			ShadowToast.reset();
			// Article 1004 has not been opened in this test, so the database holds nothing to fall
			// back on.
			NewsDetailActivity none = start(NewsDetailActivity.class, intent(NewsDetailActivity.class, "INTENT_NEWS_ID", 1004));
			waitFor(() -> lastToast() != null);
			assertEquals(str(R.string.prompt_failed_server_tryagain_later), lastToast());
			assertNull(html(none));
			// Collect keeps nothing; a share is still counted, without a title.
			none.findViewById(R.id.news_collection).performClick();
			// The collection button keeps its state in its tag: 0 here means not collected, and
			// collectsAndUncollects waits for 1.
			assertEquals("0", String.valueOf(none.findViewById(R.id.news_collection).getTag()));
			none.findViewById(R.id.news_share).performClick();
			// Picks the first share target and then confirms. The log is cleared in between, so
			// only this share's event can match.
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
			ShadowLog.clear();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			waitFor(() -> ShadowLog.getLogsForTag("MobclickAgent").stream().anyMatch(l -> l.msg.equals("onEvent share {newsid=1004}")));
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}

	@Test
	public void appliesTheFontSizeAndNightMode() {
		// Both settings are static and read when the page is built, so each openArticle uses the
		// values set just before it. Font 0 gives the +6 size script, 2 gives -6, and the default
		// 1 neither. With night mode on, the dark colour is in the page.
		Settings.FONT_SIZE = 0;
		Settings.NIGHT_MODE = true;
		NewsDetailActivity a = openArticle(1002);
		assertTrue(html(a).contains("(parseInt(psize)+6)") && html(a).contains("#2A2834"));
		// front_layout shows with the first pair of settings and is gone with the second.
		assertEquals(View.VISIBLE, a.findViewById(R.id.front_layout).getVisibility());
		Settings.FONT_SIZE = 2;
		Settings.NIGHT_MODE = false;
		a = openArticle(1002);
		assertTrue(html(a).contains("(parseInt(psize)-6)") && !html(a).contains("#2A2834"));
		assertEquals(View.GONE, a.findViewById(R.id.front_layout).getVisibility());
	}

	@Test
	public void noPictureModeLoadsAPictureOnlyWhenItIsTapped() {
		Settings.NO_PICTURE_MODE = true;
		NewsDetailActivity a = openArticle(1001);
		// Half a second of looper time: in no-picture mode nothing has placed picture 1 or written
		// its file by then.
		idle(500);
		assertNull(pictureScript(1));
		assertFalse(new File(Settings.PIC_PATH, "n1001_1.jpg").exists());
		// loadimage1 is the placeholder's link. The tap downloads the picture, and its script sets
		// the link to showimage1, the form of link that opens the picture screen in
		// showsAPictureFullScreenAndSavesItToTheGallery.
		assertTrue(tapLink(a, "loadimage1"));
		assertEquals("showimage1", pictureLink(1));
		assertTrue(new File(Settings.PIC_PATH, "n1001_1.jpg").exists());
	}

	@Test
	public void showsTheCommentCountAndTheLatestComments() {
		NewsDetailActivity a = openArticle(1001);
		// The count appears once the comment fetch ends; 14 is the number of comments the server
		// holds on 1001.
		waitFor(() -> "14".equals(text(a, R.id.review_num)));
		assertEquals(View.VISIBLE, a.findViewById(R.id.review_num_layout).getVisibility());
		// Several scripts may fill commentContent, and the last one is what the page keeps. It
		// must hold comments 14 down to 10, the five newest, and not 9.
		String js = last(JsWebView.JS.stream().filter(s -> s.contains("'commentContent').innerHTML")).collect(Collectors.toList()));
		assertTrue(js.contains(said(14)) && js.contains(said(10)) && js.contains("张三"));
		assertFalse(js.contains(said(9)));
		// Comments closed (channel 00050000): no bar.
		NewsDetailActivity closed = openArticle(1401);
		// The bar is hidden only once the article's details arrive, hence the wait.
		waitFor(() -> closed.findViewById(R.id.review_num_layout).getVisibility() == View.GONE);
	}

	@Test
	public void showsAPictureFullScreenAndSavesItToTheGallery() {
		NewsDetailActivity a = openArticle(1001);
		// Picture 1's link opens the picture screen with the article's one picture and the index
		// as a string. The index is one-based: 1 here shows as 1/1.
		assertTrue(tapLink(a, pictureLink(1)));
		Intent i = nextStarted(a);
		assertEquals(NewsPicturesActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(Arrays.asList(server.news(1001).pics.get(0)), Arrays.asList(i.getStringArrayExtra("picArray")));
		assertEquals("1", i.getStringExtra("index"));
		NewsPicturesActivity p = start(NewsPicturesActivity.class, i);
		assertEquals("1/1", text(p, R.id.news_image_number));
		// The server's picture (240 x 160) replaces the placeholder.
		ImageView shown = (ImageView) ((Gallery) p.findViewById(R.id.news_gallery)).getSelectedView();
		// Waits for the real bitmap. The server's picture is 240 pixels wide, which tells it apart
		// from the placeholder.
		waitFor(() -> ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() == 240);
		p.findViewById(R.id.save).performClick();
		assertEquals(str(R.string.prompt_saved), lastToast());
		// The save inserts one image row named after the app into external media and deletes
		// nothing.
		ShadowContentResolver.InsertStatement put = shadowOf(app().getContentResolver()).getInsertStatements().get(0);
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, put.getUri());
		assertEquals(str(R.string.app_name), put.getContentValues().getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
		assertTrue(shadowOf(app().getContentResolver()).getDeleteStatements().isEmpty());
		// The media scanner is asked for the picture; the media-mounted action is the system's alone.
		List<Intent> sent = shadowOf(app()).getBroadcastIntents();
		// The last broadcast asks the media scanner for the saved file in the picture folder.
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, sent.get(sent.size() - 1).getAction());
		assertEquals(Uri.fromFile(new File(Settings.PIC_PATH, "n1001_1.jpg")), sent.get(sent.size() - 1).getData());
	}

	@Test
	public void aTapLoadsTheTappedPictureInNoPictureMode() {
		Settings.NO_PICTURE_MODE = true;
		Intent i = new Intent(app(), NewsPicturesActivity.class);
		i.putExtra("picArray", server.news(1003).pics.toArray(new String[0]));
		// One-based index 2 is the second picture, which is gallery position 1.
		i.putExtra("index", "2");
		NewsPicturesActivity p = start(NewsPicturesActivity.class, i);
		Gallery g = (Gallery) p.findViewById(R.id.news_gallery);
		// With no animation, the drag and the new selection settle within the idle.
		g.setAnimationDuration(0);
		// A short drag builds the first picture's view; the second slides back.
		MagazineTest.drag(g, 100, 300, 160, 300, 1000);
		idle(100);
		assertEquals(1, g.getSelectedItemPosition());
		ImageView shown = (ImageView) g.getSelectedView();
		// In no-picture mode, a tap on the shown picture downloads n1003_2.jpg, and then the same
		// view receives the 240-wide bitmap.
		g.performItemClick(shown, 1, 0);
		waitFor(() -> new File(Settings.PIC_PATH, "n1003_2.jpg").exists());
		idle(300);
		assertEquals(240, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void playsTheVideoAfterTheNetworkCheck() {
		NewsDetailActivity a = openArticle(1001);
		String link = pictureLink(3);
		// Takes the address from the last alt attribute that holds an http address in the article
		// content. The greedy leading pattern picks the last match, and DOTALL lets it cross
		// lines.
		String url = server.news(1001).content.replaceAll("(?s).*alt=\"(http[^\"]*)\".*", "$1");
		// Picture 3's link is shownews followed by that address.
		assertEquals("shownews" + url, link);
		// Mobile data: asks first.
		network(ConnectivityManager.TYPE_MOBILE);
		tapLink(a, link);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(str(R.string.message_about_2g_3g_flow), shadowOf(ask).getMessage().toString());
		assertNull(nextStarted(a));
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// idle(0) turns the looper once, so the dialog button's action takes effect before the
		// check.
		idle(0);
		Intent i = nextStarted(a);
		assertEquals(NewsVideoActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(url, i.getStringExtra("INTENT_NEWS_VIDEO_URL"));
		// No network: a toast only.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		tapLink(a, link);
		assertEquals(str(R.string.prompt_network_check), lastToast());
		assertNull(nextStarted(a));
		// Wi-Fi: straight to the video.
		network(ConnectivityManager.TYPE_WIFI);
		tapLink(a, link);
		assertEquals(url, nextStarted(a).getStringExtra("INTENT_NEWS_VIDEO_URL"));

		// Starts the video screen with the intent taken in the mobile-data case.
		NewsVideoActivity v = start(NewsVideoActivity.class, i);
		VideoView video = (VideoView) v.findViewById(R.id.news_video);
		assertEquals(url, shadowOf(video).getVideoPath());
		// The shadow plays nothing, so the prepared and completion listeners are called by hand. A
		// progress dialog shows until prepared, then playback starts.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		shadowOf(video).getOnPreparedListener().onPrepared(null);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		// When the video completes, the screen finishes.
		assertTrue(v.isFinishing());
	}

	@Test
	public void opensTheLinkedPictureSetAndTheRelatedNews() {
		NewsDetailActivity a = openArticle(1001);
		assertTrue(tapLink(a, pictureLink(2)));
		opens(nextStarted(a), PictureDetailsActivity.class, 2001);
		// Related news: 1002 (type 3), 2001 (picture set), 1003 (type 1).
		Matcher m = Pattern.compile("href=\"(relationnews[^\"]*)\"").matcher(html(a));
		m.find();
		tapLink(a, m.group(1));
		Intent first = opens(nextStarted(a), NewsDetailActivity.class, 1002);
		m.find();
		tapLink(a, m.group(1));
		opens(nextStarted(a), PictureDetailsActivity.class, 2001);
		m.find();
		tapLink(a, m.group(1));
		opens(nextStarted(a), NewsDetailActivity.class, 1003);
		// The first related intent is started to check that it opens a working page for 1002.
		NewsDetailActivity b = start(NewsDetailActivity.class, first);
		waitFor(() -> html(b) != null);
		assertTrue(html(b).contains(server.news(1002).title));
	}

	@Test
	public void praisesOnce() {
		// Server counts are read before and after, so exactly one like must be added.
		int likes = server.likeCount(1001);
		NewsDetailActivity a = openArticle(1001);
		ShadowToast.reset();
		a.findViewById(R.id.news_good).performClick();
		waitFor(() -> lastToast() != null);
		assertEquals(str(R.string.prompt_praise_succeeded), lastToast());
		assertEquals(likes + 1, server.likeCount(1001));
		// The second tap must add no like: after 200 ms the toast says already praised and the
		// server count is still one up.
		a.findViewById(R.id.news_good).performClick();
		idle(200);
		assertEquals(str(R.string.prompt_news_praised), lastToast());
		assertEquals(likes + 1, server.likeCount(1001));
	}

	@Test
	public void collectsAndUncollects() throws Exception {
		// The logged-in user has id 1 on the server, the id the collection checks below use.
		logIn("zhangsan", "123456");
		NewsServer.News n = server.news(1003);
		// My collection syncs zhangsan's collections from the server and opens one.
		CollectActivity c = start(CollectActivity.class);
		ListView list = (ListView) c.findViewById(R.id.news_list);
		waitFor(() -> row(list, n.title) != null);
		row(list, n.title).performClick();
		NewsDetailActivity a = start(NewsDetailActivity.class, nextStarted(c));
		View collect = a.findViewById(R.id.news_collection);
		// Opened from the collection, the button's tag turns 1 once the collected state is known.
		waitFor(() -> "1".equals(String.valueOf(collect.getTag())));
		NewsCollectionDao dao = new NewsCollectionDao(db());
		collect.performClick();
		assertEquals(str(R.string.prompt_cancel_collect_succeeded), lastToast());
		// Uncollecting removes the local row at once, checked right after the toast. The server's
		// copy goes later, hence the waitFor.
		assertTrue(dao.findCollectionByUseridAndNewsid("1", "1003").isEmpty());
		waitFor(() -> !collected("1", 1003));
		collect.performClick();
		assertEquals(str(R.string.prompt_collecting_succeeded), lastToast());
		assertEquals(n.title, dao.findCollectionByUseridAndNewsid("1", "1003").get(0).getNewstitle());
		waitFor(() -> collected("1", 1003));
	}

	@Test
	public void collectedRowsShowTheirOwnPictureAndALongPressOnlyAsks() throws Exception {
		logIn("zhangsan", "123456");
		// A local-only collection row with collectid -1, for an article that has no picture.
		NewsCollectionData plain = new NewsCollectionData();
		plain.setNewsid("1601");
		plain.setUserid("1");
		plain.setCollectid("-1");
		plain.setNewstype(1);
		plain.setNewstitle(server.news(1601).title);
		new NewsCollectionDao(db()).createOrUpdate(plain);
		CollectActivity c = start(CollectActivity.class);
		ListView list = (ListView) c.findViewById(R.id.news_list);
		waitFor(() -> position(list, plain.getNewstitle()) > 0);
		// A row that showed 1003's picture, reused for the article without one, shows none.
		int pictured = position(list, server.news(1003).title), bare = position(list, plain.getNewstitle());
		// Builds 1003's row fresh and waits for its picture. That view is then passed as
		// convertView for the bare row, so a reused view must drop the old picture.
		View r = list.getAdapter().getView(pictured, null, list);
		ImageView pic = (ImageView) r.findViewById(R.id.news_pic);
		waitFor(() -> pic.getDrawable() != null);
		list.getAdapter().getView(bare, r, list);
		assertNull(pic.getDrawable());
		// A long press asks whether to remove the row, and does not open it too.
		View shown = list.getChildAt(bare - list.getFirstVisiblePosition());
		long t = SystemClock.uptimeMillis();
		// The press is held for a second of looper time, past the long-press timeout, before the
		// release comes at the same point.
		shown.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		shown.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
		idle(50);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertNull(nextStarted(c));
	}

	@Test
	public void sharesTheArticle() {
		NewsDetailActivity a = openArticle(1001);
		a.findViewById(R.id.news_share).performClick();
		ShadowLog.clear();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// The share platform keeps the last parameters it was given; they are read back to check
		// the title and title link.
		Platform.ShareParams shared = ShareSDK.getPlatform(a, SinaWeibo.NAME).getLastShareParams();
		assertEquals(server.news(1001).title, shared.getTitle());
		assertEquals("http://www.newsportal.example", shared.getTitleUrl());
		// The finished share is counted through the broadcast.
		waitFor(() -> logged("onEvent share {") != null);
		// The counted event carries the article's id.
		assertTrue(logged("onEvent share {").contains("newsid=1001"));
	}

	@Test
	public void listsRefreshesAndPagesTheComments() {
		CommentActivity c = openComments();
		ListView list = (ListView) c.findViewById(R.id.comment_list);
		// Hot first (comment 1, answered three times), then the latest ten, newest first; replies show the comment they answer.
		assertEquals(1 + 11 + 1, list.getCount());
		List<String> hot = texts(list.getAdapter().getView(1, null, list));
		assertEquals(str(R.string.comment_hot), hot.get(0));
		assertTrue(hot.contains(said(1)));
		List<String> latest = texts(list.getAdapter().getView(2, null, list));
		assertEquals(str(R.string.comment_latest), latest.get(0));
		assertTrue(latest.contains(said(14)) && latest.contains("张三"));
		// Comment 12 quotes comment 1, the one it answers.
		assertEquals(Arrays.asList(said(1)), replies(rowOf(list, 12)));
		// Comment 10 shows the anonymous label in place of a name.
		assertTrue(texts(rowOf(list, 10)).contains(str(R.string.anonymity_netFriend)));
		// Scrolled to the bottom, and let go again while the rest loads: the rest once, and no more footer.
		scrollToEnd(list);
		letGo(list);
		waitFor(() -> list.getFooterViewsCount() == 0);
		idle(200);
		// After the rest loads: the header, the hot row and all 14 latest rows, with the footer
		// gone, 16 in all.
		assertEquals(1 + 15, list.getCount());
		// Pulled down: the first page again, with what came in since.
		postComment(1001, "刚刚看到这条新闻。");
		list.setSelection(0);
		idle(50);
		long t = SystemClock.uptimeMillis();
		// Down at the top of the list, then moves in steps of 100 pixels down to 640 before the
		// release: a pull long enough to refresh.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 40; y <= 640; y += 100) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 640, 0));
		waitFor(() -> list.getCount() == 1 + 11 + 1);
		assertTrue(texts(list.getAdapter().getView(2, null, list)).contains("刚刚看到这条新闻。"));
	}

	@Test
	public void postsRepliesAndCopiesComments() {
		CommentActivity c = openComments();
		ListView list = (ListView) c.findViewById(R.id.comment_list);
		EditText input = (EditText) c.findViewById(R.id.input);
		int before = server.commentsOf(1001).size();
		// Nothing typed.
		input.setText("  ");
		c.findViewById(R.id.submit).performClick();
		assertEquals(str(R.string.prompt_please_input_comment), lastToast());
		idle(100);
		assertEquals(before, server.commentsOf(1001).size());
		// Copy a comment's text.
		rowOf(list, 9).findViewById(R.id.comment_layout).performClick();
		assertEquals(View.VISIBLE, c.findViewById(R.id.dialog_layout).getVisibility());
		c.findViewById(R.id.copy).performClick();
		ClipboardManager clip = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(said(9), clip.getPrimaryClip().getItemAt(0).getText().toString());
		// Reply to comment 4 (on the next page), which answers 3, which answers 1.
		scrollToEnd(list);
		waitFor(() -> rowOf(list, 4) != null);
		rowOf(list, 4).findViewById(R.id.comment_layout).performClick();
		// The panel's comment button focuses the input and makes the next submit a reply to the
		// chosen row.
		c.findViewById(R.id.comment).performClick();
		assertTrue(input.isFocused());
		input.setText("老年人可以请家人帮忙。");
		c.findViewById(R.id.submit).performClick();
		waitFor(() -> server.commentsOf(1001).size() == before + 1);
		NewsServer.Comment reply = last(server.commentsOf(1001));
		// replyid is the id of the comment replied to.
		assertEquals(4, reply.replyid);
		waitFor(() -> str(R.string.prompt_comment_succeeded).equals(lastToast()));
		// A successful submit clears the input.
		assertEquals("", input.getText().toString());
		waitFor(() -> rowOf(list, reply.commentid) != null);
		// The new row quotes the whole chain, outermost first: 1, then 3, then 4.
		assertEquals(Arrays.asList(said(1), said(3), said(4)), replies(rowOf(list, reply.commentid)));
		// The next comment is a comment of its own.
		input.setText("支持！");
		c.findViewById(R.id.submit).performClick();
		waitFor(() -> server.commentsOf(1001).size() == before + 2);
		NewsServer.Comment own = last(server.commentsOf(1001));
		assertEquals("支持！", own.content);
		// Once a reply is sent, the next submit has replyid 0, and the local city as its address.
		assertEquals(0, own.replyid);
		assertEquals(Settings.LOCAL_CITY, own.address);
		waitFor(() -> rowOf(list, own.commentid) != null);
	}

	@Test
	public void showsASpecialTopicAndOpensItsItems() throws Exception {
		SpecialNewsActivity s = start(SpecialNewsActivity.class, intent(SpecialNewsActivity.class, "specialid", 9001));
		ListView list = (ListView) s.findViewById(R.id.special_list);
		// Six rows: the intro, three normal articles, one row holding two picture sets, and a
		// closing text.
		waitFor(() -> list.getCount() == 6);
		View intro = list.getAdapter().getView(0, null, list);
		assertEquals(Arrays.asList("走进浙江的美丽乡村，感受乡村振兴带来的新变化。"), texts(intro));
		ImageView banner = (ImageView) intro.findViewById(R.id.special_topic_image);
		// Waits for a decoded banner bitmap, not just any drawable.
		waitFor(() -> banner.getDrawable() != null && ((BitmapDrawable) banner.getDrawable()).getBitmap() != null);
		long[] normal = { 1003, 1101, 1102 };
		for (int i = 0; i < 3; i++) {
			View r = list.getAdapter().getView(1 + i, null, list);
			assertEquals(server.news(normal[i]).title, textOf(r, R.id.special_news_textview));
			r.findViewById(R.id.special_normal_news_layout).performClick();
			opens(nextStarted(s), NewsDetailActivity.class, normal[i]);
		}
		View pics = list.getAdapter().getView(4, null, list);
		assertEquals(server.news(2001).title, textOf(pics, R.id.special_pic_text1));
		assertEquals(server.news(2003).title, textOf(pics, R.id.special_pic_text2));
		pics.findViewById(R.id.special_pic_left_layout).performClick();
		opens(nextStarted(s), PictureDetailsActivity.class, 2001);
		ShadowLog.clear();
		pics.findViewById(R.id.special_pic_right_layout).performClick();
		opens(nextStarted(s), PictureDetailsActivity.class, 2003);
		// Opening a picture set from the special logs a channel count under the special's name.
		assertEquals("onEvent channelcount " + str(R.string.special), logged("onEvent channelcount"));
		assertEquals(Arrays.asList("乡村美，浙江美。本专题带您走进一个个美丽乡村。"), texts(list.getAdapter().getView(5, null, list)));
		assertTrue(new NewsReadRecordDao(db()).checkReaded("29001"));

		// Reopened offline, the kept rows show with their type-3 article among the normal ones.
		server.news(1003).type = 3;
		start(SpecialNewsActivity.class, intent(SpecialNewsActivity.class, "specialid", 9001));
		SpecialDao kept = new SpecialDao(db());
		// Waits until the kept rows include the type-3 one before going offline.
		waitFor(() -> kept.queryForAll().stream().anyMatch(d -> d.getType() == 3));
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", "1");
		try {
			SpecialNewsActivity offline = start(SpecialNewsActivity.class, intent(SpecialNewsActivity.class, "specialid", 9001));
			ListView rows = (ListView) offline.findViewById(R.id.special_list);
			// Offline, the screen fills from the kept rows: the same six, with 1003 still among
			// the normal articles at position 1.
			assertEquals(6, rows.getCount());
			assertEquals(server.news(1003).title, textOf(rows.getAdapter().getView(1, null, rows), R.id.special_news_textview));
			assertEquals(server.news(2003).title, textOf(rows.getAdapter().getView(4, null, rows), R.id.special_pic_text2));
			// Another special, never kept, shows none of these rows.
			SpecialNewsActivity other = start(SpecialNewsActivity.class, intent(SpecialNewsActivity.class, "specialid", 9002));
			// Kept rows belong to one special id, so an unkept id shows an empty list.
			assertEquals(0, ((ListView) other.findViewById(R.id.special_list)).getCount());
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}

	@Test
	public void showsAPictureSetPictureAfterPicture() throws Exception {
		PictureDetailsActivity p = start(PictureDetailsActivity.class, intent(PictureDetailsActivity.class, "INTENT_NEWS_ID", 2001));
		// The counter is the one-based position over the count; picture set 2001 has five
		// pictures.
		waitFor(() -> "1/5".equals(text(p, R.id.news_image_number)));
		assertEquals(server.news(2001).title, text(p, R.id.reccPic_title));
		assertEquals("苏堤春晓，桃红柳绿。", text(p, R.id.news_content));
		Gallery g = (Gallery) p.findViewById(R.id.news_gallery);
		// Selecting gallery position 1 changes both the counter and the caption.
		g.setSelection(1);
		waitFor(() -> "2/5".equals(text(p, R.id.news_image_number)));
		assertEquals("游客在湖边拍照留念。", text(p, R.id.news_content));
		// A tap hides the bars, the next shows them again.
		g.performItemClick(g.getSelectedView(), 1, 1);
		assertEquals(View.GONE, p.findViewById(R.id.newsContent_scroll).getVisibility());
		g.performItemClick(g.getSelectedView(), 1, 1);
		assertEquals(View.VISIBLE, p.findViewById(R.id.recommand_pic_title_bar).getVisibility());
		assertTrue(new NewsReadRecordDao(db()).checkReaded("12001"));
	}

	/** The comment screen as the article's comment bar opens it. */
	static CommentActivity openComments() {
		NewsDetailActivity a = openArticle(1001);
		waitFor(() -> "14".equals(text(a, R.id.review_num)));
		a.findViewById(R.id.review_num_layout).performClick();
		CommentActivity c = start(CommentActivity.class, nextStarted(a));
		ListView list = (ListView) c.findViewById(R.id.comment_list);
		waitFor(() -> list.getCount() > 2);
		return c;
	}

	/** The row the list shows for a comment among the latest ones, or null. */
	static View rowOf(ListView list, int commentid) {
		// Walks from the last row before the footers down to the first after the headers, reading
		// each adapter item as a Comment. The matching row is built fresh, not taken from the
		// screen.
		for (int pos = list.getCount() - list.getFooterViewsCount() - 1; pos >= list.getHeaderViewsCount(); pos--) {
			if (((Comment) list.getAdapter().getItem(pos)).getCommentid() == commentid) {
				return list.getAdapter().getView(pos, null, list);
			}
		}
		return null;
	}

	/** The texts of the replies quoted in a comment row, outermost first. */
	static List<String> replies(View row) {
		List<String> out = new ArrayList<String>();
		ViewGroup frame = (ViewGroup) row.findViewById(R.id.expand_comment_layout);
		// Each level must hold exactly one quoted block. Its comment_content text is taken, and
		// the block's child frame becomes the next level, so the loop ends at a frame with no
		// children.
		while (frame.getChildCount() > 0) {
			assertEquals(1, frame.getChildCount());
			ViewGroup block = (ViewGroup) frame.getChildAt(0);
			for (int i = 0; i < block.getChildCount(); i++) {
				if (block.getChildAt(i).getId() == R.id.comment_content) {
					out.add(((TextView) block.getChildAt(i)).getText().toString());
				}
			}
			frame = (ViewGroup) block.findViewById(R.id.child_expand_comment_layout);
		}
		return out;
	}

	/** The list scrolled to its last row, where the user lets go. */
	static void scrollToEnd(ListView list) {
		// setSelection brings the last row into view, and the idle lets layout run before the
		// scroll listener is called.
		list.setSelection(list.getCount() - 1);
		idle(50);
		letGo(list);
	}

	/** The user lets go of the list where it is. */
	static void letGo(ListView list) {
		try {
			// AbsListView keeps its scroll listener in a private field. Calling it with
			// SCROLL_STATE_IDLE plays the end of a user's scroll, which the comment screen reacts
			// to by loading more.
			Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
			f.setAccessible(true);
			((AbsListView.OnScrollListener) f.get(list)).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** Another reader's comment. */
	static void postComment(long newsid, String content) {
		SubmitCommentParam p = new SubmitCommentParam();
		p.setAction("NewsComment");
		p.setNewsid(newsid);
		p.setContent(content);
		p.setUserid("-100");
		// Sent directly with the app's HTTP accessor, not through any screen, so the open list
		// learns of it only on refresh.
		new JSONAccessor(app(), 1).execute("http://news.example:82/api/NewsServlet", p, SubmitCommentResult.class);
	}

	/** The text of a comment on the server. */
	static String said(int commentid) {
		// Searches all the server's comments; get throws if the id is missing.
		return server.comments().stream().filter(c -> c.commentid == commentid).findFirst().get().content;
	}

	static <T> T last(List<T> list) {
		// Throws on an empty list.
		return list.get(list.size() - 1);
	}

	/** The row of the list showing the text, as its adapter makes it, or null. */
	static View row(ListView list, String text) {
		for (int pos = 0; pos < list.getCount(); pos++) {
			// Rows are built fresh through the adapter, so rows off screen are found too. The
			// returned view is not the one on screen.
			View v = list.getAdapter().getView(pos, null, list);
			if (texts(v).contains(text)) {
				return v;
			}
		}
		return null;
	}

	/** The position of the list's row showing the text, or -1. */
	static int position(ListView list, String text) {
		for (int pos = 0; pos < list.getCount(); pos++) {
			if (texts(list.getAdapter().getView(pos, null, list)).contains(text)) {
				return pos;
			}
		}
		return -1;
	}

	/** The intent the app's callers send: the screen and one long extra. */
	static Intent intent(Class<?> screen, String key, long id) {
		// putExtra with a long, so the screen must read the id with getLongExtra.
		return new Intent(app(), screen).putExtra(key, id);
	}

	static Intent opens(Intent i, Class<?> screen, long newsid) {
		assertEquals(screen.getName(), i.getComponent().getClassName());
		// Defaults to 0, so a missing extra fails for every real id.
		assertEquals(newsid, i.getLongExtra("INTENT_NEWS_ID", 0));
		return i;
	}

	static String textOf(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String str(int id) {
		return app().getString(id);
	}

	static void network(int type) {
		// A connected, available network of the given type with subtype 0.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	static boolean collected(String userid, long newsid) {
		// Checks the server's collections, not the local database.
		return server.collections().stream().anyMatch(c -> c.userid.equals(userid) && c.newsid == newsid);
	}

	static String logged(String start) {
		// The message of the first log under the tag the app's events go to that starts with the
		// prefix, or null.
		return ShadowLog.getLogsForTag("MobclickAgent").stream().map(l -> l.msg).filter(m -> m.startsWith(start)).findFirst().orElse(null);
	}
}
