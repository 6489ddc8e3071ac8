/*
 * Exercises VoteDetailActivity against the NewsServer stub: showing an open and a closed poll,
 * voting in single- and multiple-choice polls, the refusals, and opening the poll's news item.
 * open starts the screen with the poll id and waits until its option rows exist; the other helpers
 * read the views of one option row. Expected counts and percentages come from the seeded polls,
 * and votes are checked on the server through lastRequest and votes. pause moves the main looper
 * past the screen's click guards when a control is clicked again.
 */
package com.pribevan.zjnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.pribevan.zjnews.activity.LoginActivity;
import com.pribevan.zjnews.activity.NewsDetailActivity;
import com.pribevan.zjnews.activity.PictureDetailsActivity;
import com.pribevan.zjnews.activity.VoteDetailActivity;
import com.pribevan.zjnews.db.dao.NewsReadRecordDao;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import stubserver.NewsServer;

/** Group I: a poll's details and results, voting in it and opening its news item. */
public class PollTest extends AppTestBase {

	@Before
	public void freshServer() {
		// Votes cast by one test would otherwise change counts and already-voted answers in the
		// next.
		server.reset();
	}

	/** The poll screen, started with the extra TopicFragment's poll list sends, once its options show. */
	static VoteDetailActivity open(long voteid) {
		Intent i = new Intent(app(), VoteDetailActivity.class);
		// The id is put as a long, so the activity must read it as a long.
		i.putExtra("INTENT_VOTE_ID", voteid);
		VoteDetailActivity a = start(VoteDetailActivity.class, i);
		final ViewGroup options = options(a);
		// Without this wait a test could read the empty layout before the poll's data arrives.
		waitFor(() -> options.getChildCount() > 0);
		return a;
	}

	static ViewGroup options(VoteDetailActivity a) {
		// Each child is one option row, in the poll's option order.
		return (ViewGroup) a.findViewById(R.id.vote_option_layout);
	}

	static View option(VoteDetailActivity a, int index) {
		return options(a).getChildAt(index);
	}

	static boolean showsResults(VoteDetailActivity a) {
		View first = option(a, 0);
		// Both conditions are needed because a single-choice poll also hides the check box while
		// still offering its options.
		return first.findViewById(R.id.vote_result_layout).getVisibility() == View.VISIBLE
				&& first.findViewById(R.id.vote_box).getVisibility() == View.GONE;
	}

	static String percent(VoteDetailActivity a, int index) {
		return text(option(a, index), R.id.vote_result_percent);
	}

	static String text(View v, int id) {
		return ((android.widget.TextView) v.findViewById(id)).getText().toString();
	}

	/** Lets the screen's click guards (half a second) pass before the next tap. */
	static void pause() {
		// 600 ms is past the half-second guard, so a click right after this is not ignored.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	@Test
	public void showsAPollWithItsOptionsAndAClosedOneWithItsResults() throws Exception {
		NewsServer.Poll poll = server.poll(7002);
		final VoteDetailActivity a = open(7002);
		assertEquals(poll.votestitle, text(a, R.id.vote_title));
		// Only the first ten characters of each time are shown.
		assertEquals("投票时间：" + poll.starttime.substring(0, 10) + "--" + poll.endtime.substring(0, 10), text(a, R.id.vote_time));
		assertEquals("215人参与", text(a, R.id.vote_ammount));
		assertEquals("图集：西湖春色", text(a, R.id.news_title));
		assertEquals(4, options(a).getChildCount());
		assertEquals("西湖", text(option(a, 0), R.id.vote_title));
		assertEquals("人间天堂，淡妆浓抹总相宜", text(option(a, 0), R.id.vote_content));
		assertEquals(View.VISIBLE, option(a, 0).findViewById(R.id.vote_box).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.submit).getVisibility());
		assertFalse(showsResults(a));
		// Option pictures load later, so the test waits for the drawable and then checks that the
		// server was asked for the picture.
		waitFor(() -> ((ImageView) option(a, 3).findViewById(R.id.vote_pic)).getDrawable() != null);
		assertTrue(server.requestsTo("vote_opt_204.jpg").size() > 0);

		// Closed poll (zhangsan voted 301 there, but nobody is logged in): the results as bars.
		VoteDetailActivity closed = open(7003);
		// A closed poll shows results at once, even with nobody logged in.
		assertTrue(showsResults(closed));
		assertEquals(View.GONE, closed.findViewById(R.id.submit).getVisibility());
		assertEquals(View.GONE, closed.findViewById(R.id.news_title_layout).getVisibility());
		assertEquals("1025人参与", text(closed, R.id.vote_ammount));
		// Percentages are truncated, not rounded: 413 of 1025 is 40.29%, and 224 of 1025 is
		// 21.85%, which shows as 21.
		assertEquals("40%", percent(closed, 0)); // 413 of 1025
		assertEquals("21%", percent(closed, 2)); // 224 of 1025
		View bar0 = option(closed, 0).findViewById(R.id.vote_result_canves);
		View bar2 = option(closed, 2).findViewById(R.id.vote_result_canves);
		// Bar width follows the share, so the larger result has the wider bar.
		assertTrue(bar0.getLayoutParams().width > bar2.getLayoutParams().width);
		// Viewing the poll stores a read record under the key given here.
		assertNotNull(new NewsReadRecordDao(db()).queryForId("37003"));
	}

	@Test
	public void votesInASingleChoicePollByTappingAnOption() {
		logIn("zhangsan", "123456");
		VoteDetailActivity a = open(7001);
		// A single-choice poll has neither submit button nor check boxes: a tap on a row is the
		// vote.
		assertEquals(View.GONE, a.findViewById(R.id.submit).getVisibility());
		assertEquals(View.GONE, option(a, 0).findViewById(R.id.vote_box).getVisibility());
		assertEquals("不支持，增加运营成本", text(option(a, 1), R.id.vote_title));
		option(a, 1).performClick();
		waitFor(() -> showsResults(a));
		NewsServer.Request vote = server.lastRequest("SubmitVotes");
		assertEquals("102", vote.param("optionid"));
		// The vote carries the logged-in user's session; the server records it under user id "1".
		assertEquals(server.user("zhangsan").sessionid(), vote.param("sessionid"));
		assertEquals(Arrays.asList(102), server.votes(7001).get("1"));
		// 130 includes this vote, and 31 of 130 is 23.8%, truncated to 23.
		assertEquals("130人参与", text(a, R.id.vote_ammount));
		assertEquals("23%", percent(a, 1)); // 31 of 130
	}

	@Test
	public void votesInAMultipleChoicePollWithTheTickedOptions() {
		logIn("zhangsan", "123456");
		VoteDetailActivity a = open(7002);
		((CheckBox) option(a, 0).findViewById(R.id.vote_box)).performClick();
		((CheckBox) option(a, 2).findViewById(R.id.vote_box)).performClick();
		a.findViewById(R.id.submit).performClick();
		waitFor(() -> showsResults(a));
		// Ticked options are sent as one comma-separated list in row order.
		assertEquals("201,203", server.lastRequest("SubmitVotes").param("optionid"));
		assertEquals(Arrays.asList(201, 203), server.votes(7002).get("1"));
		assertEquals(View.GONE, a.findViewById(R.id.submit).getVisibility());
		// One more than the 215 shown before voting; 151 of 216 is 69.9% and 98 of 216 is 45.4%,
		// truncated to 69 and 45.
		assertEquals("216人参与", text(a, R.id.vote_ammount));
		assertEquals("69%", percent(a, 0)); // 151 of 216
		assertEquals("45%", percent(a, 1)); // 98 of 216
	}

	@Test
	public void aVoteIsRefusedWithoutNetworkLoginOrOptionAndWhenAlreadyCast() {
		// Both screens are opened before logging in, so both still show the voting form.
		VoteDetailActivity single = open(7001);
		VoteDetailActivity a = open(7002);
		View submit = a.findViewById(R.id.submit);
		((CheckBox) option(a, 1).findViewById(R.id.vote_box)).performClick();

		// Not logged in: the login screen opens.
		option(single, 0).performClick();
		assertEquals(a.getString(R.string.not_login_msg), lastToast());
		assertEquals(LoginActivity.class.getName(), nextStarted(single).getComponent().getClassName());
		// Cleared so that the next lastToast cannot be the toast already checked.
		ShadowToast.reset();
		submit.performClick();
		assertEquals(a.getString(R.string.not_login_msg), lastToast());
		assertEquals(LoginActivity.class.getName(), nextStarted(a).getComponent().getClassName());

		// No network.
		logIn("zhangsan", "123456");
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo network = cm.getActiveNetworkInfo();
		// The active network is saved first and restored afterwards, so the later steps run
		// online.
		shadowOf(cm).setActiveNetworkInfo(null);
		pause();
		option(single, 0).performClick();
		assertEquals(a.getString(R.string.prompt_network_NotConnected_vote_failed), lastToast());
		ShadowToast.reset();
		submit.performClick();
		assertEquals(a.getString(R.string.prompt_network_NotConnected_vote_failed), lastToast());
		shadowOf(cm).setActiveNetworkInfo(network);

		// No option ticked.
		((CheckBox) option(a, 1).findViewById(R.id.vote_box)).performClick();
		pause();
		submit.performClick();
		assertEquals(a.getString(R.string.prompt_select_AnOption_ToVote), lastToast());
		// None of the refusals above sent a vote to the server.
		assertNull(server.lastRequest("SubmitVotes"));

		// Already voted, from another screen since this one was opened (server code 2).
		VoteDetailActivity other = open(7002);
		((CheckBox) option(other, 3).findViewById(R.id.vote_box)).performClick();
		other.findViewById(R.id.submit).performClick();
		// A vote from another screen is cast after a was opened, so a still offers the form.
		waitFor(() -> server.votes(7002).containsKey("1"));
		((CheckBox) option(a, 0).findViewById(R.id.vote_box)).performClick();
		pause();
		submit.performClick();
		waitFor(() -> a.getString(R.string.prompt_have_voted).equals(lastToast()));
		// The refused vote leaves the first one unchanged on the server.
		assertEquals(Arrays.asList(204), server.votes(7002).get("1"));
	}

	@Test
	public void opensTheNewsItemOfThePoll() {
		VoteDetailActivity article = open(7001);
		assertEquals("杭州地铁多条线路试行延长夜间运营时间", text(article, R.id.news_title));
		// The poll's news kind decides the target: this one opens a news item, the picture poll
		// opens a picture set.
		article.findViewById(R.id.news_title_layout).performClick();
		Intent sent = nextStarted(article);
		assertEquals(NewsDetailActivity.class.getName(), sent.getComponent().getClassName());
		assertEquals(1002L, sent.getLongExtra("INTENT_NEWS_ID", 0));

		VoteDetailActivity pictures = open(7002);
		pictures.findViewById(R.id.news_title_layout).performClick();
		sent = nextStarted(pictures);
		assertEquals(PictureDetailsActivity.class.getName(), sent.getComponent().getClassName());
		assertEquals(2001L, sent.getLongExtra("INTENT_NEWS_ID", 0));
	}
}
