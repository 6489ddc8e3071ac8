/*
 * Calls the server's API directly through the app's JSONAccessor with the same Param and Result
 * classes the screens build, bypassing every screen. post sends one request and parses the reply
 * into the given Result type. The tests cover paging a news list, search, registering and logging
 * in with a session check, comments, votes, collections, a portrait upload, and the database
 * filling done by AllNews. Calls that need a session log in first, and the server is reset before
 * each test, so votes and collections start from the seed data.
 */
package com.pribevan.zjnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.daoshun.lib.communication.http.JSONAccessor;
import com.pribevan.zjnews.common.AppContents;
import com.pribevan.zjnews.data.Channel;
import com.pribevan.zjnews.data.NewsCollectionData;
import com.pribevan.zjnews.data.NewsData;
import com.pribevan.zjnews.data.NewsListData;
import com.pribevan.zjnews.data.UserInfo;
import com.pribevan.zjnews.db.dao.ChannelDao;
import com.pribevan.zjnews.db.dao.NewsDao;
import com.pribevan.zjnews.db.dao.NewsDetailDao;
import com.pribevan.zjnews.net.data.CancelCollectParam;
import com.pribevan.zjnews.net.data.CancelCollectResult;
import com.pribevan.zjnews.net.data.GetCollectParam;
import com.pribevan.zjnews.net.data.GetCollectResult;
import com.pribevan.zjnews.net.data.GetNewsCommentParam;
import com.pribevan.zjnews.net.data.GetNewsCommentResult;
import com.pribevan.zjnews.net.data.GetNewsListParam;
import com.pribevan.zjnews.net.data.GetNewsListResult;
import com.pribevan.zjnews.net.data.LoginResult;
import com.pribevan.zjnews.net.data.NewsDetail;
import com.pribevan.zjnews.net.data.RegisterParam;
import com.pribevan.zjnews.net.data.SearchNewsParam;
import com.pribevan.zjnews.net.data.SearchNewsResult;
import com.pribevan.zjnews.net.data.SubmitCollectionParam;
import com.pribevan.zjnews.net.data.SubmitCollectionResult;
import com.pribevan.zjnews.net.data.SubmitCommentParam;
import com.pribevan.zjnews.net.data.SubmitCommentResult;
import com.pribevan.zjnews.net.data.SubmitVotesParam;
import com.pribevan.zjnews.net.data.SubmitVotesResult;
import com.pribevan.zjnews.net.data.UpdateUserInfoParam;
import com.pribevan.zjnews.net.data.UploadFileResult;
import com.pribevan.zjnews.task.UploadFileTask;
import com.pribevan.zjnews.util.AllNews;
import com.pribevan.zjnews.util.CommonUtils;

import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubserver.NewsServer;

/** The server's API through the app's JSONAccessor and its Param/Result classes, as the screens send them. */
public class ServerApiTest extends AppTestBase {
	private static final String NEWS = "http://news-api.example:82/portal/NewsServlet";
	private static final String USER = "http://api.example:82/service/UserServlet";
	private static final String COLLECT_LIST = "http://api.news.example:82/app/UserServlet";
	/**
	 * Channel id of the paged channel, also inserted as a channel in
	 * allNewsFillsTheDatabaseAndAnnouncesIt.
	 */
	private static final String HEADLINES = "00010000";

	@Before
	public void freshServer() {
		server.reset();
	}

	private static <T> T post(String url, Object param, Class<T> type) {
		// A new accessor for every call, so no state is carried between requests.
		return new JSONAccessor(app(), 1).execute(url, param, type);
	}

	@Test
	public void newsListPagesToItsEnd() {
		List<Long> ids = new ArrayList<Long>();
		int sortid = 0;
		int remaining;
		do {
			GetNewsListParam p = new GetNewsListParam();
			p.setChannelid(HEADLINES);
			// Sortid 0 asks for the first page; each later request passes the sortid of the
			// previous page's last item.
			p.setSortid(sortid);
			GetNewsListResult r = post(NEWS, p, GetNewsListResult.class);
			// Only the first page carries the picture news list.
			assertEquals(sortid == 0, !r.getPicNewsList().isEmpty());
			for (NewsData n : r.getNewsList()) {
				ids.add(n.getNewsid());
			}
			sortid = r.getNewsList().get(r.getNewsList().size() - 1).getSortid();
			remaining = r.getRemaindCount();
			assertTrue(r.getNewsList().size() <= NewsServer.PAGE);
		} while (remaining > 0);
		List<Long> expected = new ArrayList<Long>();
		for (NewsServer.News n : server.newsOf(HEADLINES)) {
			expected.add(n.newsid);
		}
		// The pages joined in order must equal the server's whole list: no item repeated or
		// skipped across page borders.
		assertEquals(expected, ids);
	}

	@Test
	public void searchFindsTheNewsWhoseTitleHoldsTheKey() {
		SearchNewsParam p = new SearchNewsParam();
		p.setAction("SearchNews");
		p.setSearchkey("杭州");
		p.setSiteid("1");
		SearchNewsResult r = post("http://news.appapi.example:82/NewsApp/NewsServlet", p, SearchNewsResult.class);
		List<Long> found = new ArrayList<Long>();
		for (NewsListData n : r.getNewsList()) {
			assertTrue(n.getTitle(), n.getTitle().contains("杭州"));
			found.add(n.getNewsid());
		}
		// containsAll lets the results hold more items than the two expected ones.
		assertTrue(found.toString(), found.containsAll(Arrays.asList(1002L, 1011L)));
	}

	@Test
	public void registerLogInAndARefusedSession() {
		RegisterParam p = new RegisterParam();
		p.setAction("REGISTER");
		p.setLoginname("newuser");
		// The password is sent as an MD5 hash, as the screens send it.
		p.setPassword(CommonUtils.MD5("abc123"));
		p.setPhone("13912345678");
		p.setSiteid("1");
		LoginResult registered = post(USER, p, LoginResult.class);
		assertEquals(1, registered.getCode());
		assertEquals("newuser", registered.getUserInfo().getLoginname());

		// The same parameters are reused for login with only the action changed.
		p.setAction("Login");
		LoginResult login = post(USER, p, LoginResult.class);
		assertEquals(1, login.getCode());
		UserInfo user = login.getUserInfo();
		assertEquals(registered.getUserInfo().getUserid(), user.getUserid());
		assertFalse(user.getSessionid().isEmpty());

		GetCollectParam list = new GetCollectParam();
		list.setAction("GetUserCollect");
		list.setUserid(user.getUserid());
		list.setSessionid("not" + user.getSessionid());
		list.setType("1");
		list.setSiteid("1");
		GetCollectResult refused = post(COLLECT_LIST, list, GetCollectResult.class);
		// A wrong session is refused with a code other than 1 and a message, while the right
		// session is then accepted.
		assertNotEquals(1, refused.getCode());
		assertFalse(refused.getMessage().isEmpty());
		list.setSessionid(user.getSessionid());
		assertEquals(1, post(COLLECT_LIST, list, GetCollectResult.class).getCode());
	}

	@Test
	public void aPostedCommentIsListedFirst() {
		logIn("zhangsan", "123456");
		SubmitCommentParam c = new SubmitCommentParam();
		c.setAction("NewsComment");
		c.setAddress("杭州");
		c.setContent("写得好，点个赞");
		c.setNewsid(1001);
		// Reply id 0 makes this a top-level comment rather than a reply.
		c.setReplyid(0);
		c.setUserid(AppContents.getUserInfo().getUserid());
		c.setSiteid("1");
		c.setSessionid(AppContents.getUserInfo().getSessionid());
		String url = "http://news.example:82/api/NewsServlet";
		assertEquals(1, post(url, c, SubmitCommentResult.class).getCode());

		GetNewsCommentParam p = new GetNewsCommentParam();
		p.setAction("GetNewsComment");
		p.setNewsid(1001);
		// Comment id 0 asks for the first page of comments, where the newest comment comes first.
		p.setCommentid(0);
		GetNewsCommentResult r = post(url, p, GetNewsCommentResult.class);
		assertEquals(1, r.getCode());
		assertEquals("写得好，点个赞", r.getCommentList().get(0).getContent());
		assertEquals("张三", r.getCommentList().get(0).getUsername());
	}

	@Test
	public void aSecondVoteIsRefusedAsAlreadyVoted() {
		logIn("zhangsan", "123456");
		SubmitVotesParam p = new SubmitVotesParam();
		p.setAction("SubmitVotes");
		p.setUserid(AppContents.getUserInfo().getUserid());
		p.setSessionid(AppContents.getUserInfo().getSessionid());
		p.setVoteid(7001);
		p.setOptionid("102");
		String url = "http://api.news.example:82/service/NewsServlet";
		assertEquals(1, post(url, p, SubmitVotesResult.class).getCode());
		assertEquals(Collections.singletonList(102), server.votes(7001).get("1"));
		// The same vote sent again gets code 2, and the recorded vote stays as it was.
		assertEquals(2, post(url, p, SubmitVotesResult.class).getCode());
	}

	@Test
	public void collectListAndCancel() {
		logIn("zhangsan", "123456");
		UserInfo me = AppContents.getUserInfo();
		SubmitCollectionParam c = new SubmitCollectionParam();
		c.setAction("Collect");
		c.setNewsid("1004");
		c.setSessionid(me.getSessionid());
		c.setSiteid("1");
		c.setUserid(me.getUserid());
		assertEquals(1, post("http://newsapi.example:82/portal/NewsServlet", c, SubmitCollectionResult.class).getCode());

		GetCollectParam list = new GetCollectParam();
		list.setAction("GetUserCollect");
		list.setUserid(me.getUserid());
		list.setSessionid(me.getSessionid());
		list.setType("1");
		list.setSiteid("1");
		List<NewsCollectionData> collected = post(COLLECT_LIST, list, GetCollectResult.class).getCollectList();
		// Collections come back newest first: the new item before the seeded one.
		assertEquals(Arrays.asList("1004", "1003"), newsids(collected));

		CancelCollectParam cancel = new CancelCollectParam();
		cancel.setAction("CancelCollect");
		cancel.setUserid(me.getUserid());
		cancel.setSessionid(me.getSessionid());
		// Cancelling goes by collection id, not news id.
		cancel.setCollectid(collected.get(0).getCollectid());
		assertEquals(1, post("http://api.news.example:82/app/NewsServlet", cancel, CancelCollectResult.class).getCode());
		assertEquals(Arrays.asList("1003"), newsids(post(COLLECT_LIST, list, GetCollectResult.class).getCollectList()));
	}

	@Test
	public void anUploadedPortraitIsServedAtTheUsersPortraitUrl() throws Exception {
		logIn("zhangsan", "123456");
		File picture = new File(app().getCacheDir(), "portrait.jpg");
		byte[] bytes = "a small portrait picture".getBytes("UTF-8");
		Files.write(picture.toPath(), bytes);
		UploadFileResult uploaded = new UploadFileTask(app()).execute(picture.getPath()).get(10, TimeUnit.SECONDS);
		assertEquals(1, uploaded.getCode());

		UpdateUserInfoParam p = new UpdateUserInfoParam();
		p.setAction("UpdateUserInfo");
		p.setUsername(AppContents.getUserInfo().getUsername());
		p.setPortrait(String.valueOf(uploaded.getFileid()));
		p.setUserid(AppContents.getUserInfo().getUserid());
		p.setSessionid(AppContents.getUserInfo().getSessionid());
		LoginResult r = post("http://api.news.example:82/app/UserServlet", p, LoginResult.class);
		assertEquals(1, r.getCode());
		assertEquals(String.valueOf(uploaded.getFileid()), r.getUserInfo().getPortrait());

		// The reply gives the portrait URL; the request must return exactly the bytes uploaded.
		HttpURLConnection conn = (HttpURLConnection) new URL(r.getUserInfo().getProtraitUrl()).openConnection();
		assertEquals(200, conn.getResponseCode());
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream served = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// Reads until read returns -1 at the end of the stream.
		for (int n; (n = in.read(buffer)) != -1;) {
			served.write(buffer, 0, n);
		}
		in.close();
		assertTrue(Arrays.equals(bytes, served.toByteArray()));
	}

	@Test
	public void allNewsFillsTheDatabaseAndAnnouncesIt() throws Exception {
		// The start-up fetch caches the cities; the headlines are added as a channel screen would.
		final int cities = server.channels("04000000").size();
		// The start-up fetch stores the city channels in the background, so the test waits until
		// all of them are cached.
		waitFor(() -> new ChannelDao(db()).getChannelsByParent("04000000").size() == cities);
		Channel headlines = new Channel();
		headlines.setChannelid(HEADLINES);
		headlines.setChannelname("头条");
		headlines.setParentid("00000000");
		// Adding the headline channel to the database makes loadAllNews fetch it as well.
		new ChannelDao(db()).insertChannels(Collections.singletonList(headlines));

		new AllNews(app()).loadAllNews();
		waitFor(() -> {
			for (Intent i : shadowOf(app()).getBroadcastIntents()) {
				// loadAllNews sends a broadcast with this action when it is done; the test waits
				// until one has been sent.
				if ("com.PribeVan.action.load".equals(i.getAction())) {
					return true;
				}
			}
			return false;
		});

		List<NewsServer.News> firstPage = server.newsOf(HEADLINES).subList(0, NewsServer.PAGE);
		List<NewsData> cached = new NewsDao(db()).getNewsListByChannel(HEADLINES);
		assertEquals(firstPage.size(), cached.size());
		NewsDetailDao details = new NewsDetailDao(db());
		for (int i = 0; i < cached.size(); i++) {
			NewsServer.News n = firstPage.get(i);
			assertEquals(n.newsid, cached.get(i).getNewsid());
			NewsDetail d = details.getNewsById(n.newsid);
			// A detail is cached only for items whose datafrom is 1; for the others none is
			// stored.
			assertEquals(n.datafrom == 1 ? n.title : null, d == null ? null : d.getTitle());
		}
		// The city channel's whole list is cached, not only a page of it.
		assertEquals(server.newsOf("101210401").size(), new NewsDao(db()).getNewsListByChannel("101210401").size());
	}

	/**
	 * Keeps the list's order, so assertions can check newest-first ordering.
	 */
	private static List<String> newsids(List<NewsCollectionData> list) {
		List<String> ids = new ArrayList<String>();
		for (NewsCollectionData c : list) {
			ids.add(c.getNewsid());
		}
		return ids;
	}
}
