/*
 * Starts MenuActivity and waits with StartApp.shownNewsList until a channel page lists rows. It
 * then checks the title text, the first label in the channel bar, and that the first news title
 * the server holds for channel "00010000" appears among the list's texts.
 */
package com.pribevan.zjnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.pribevan.zjnews.activity.MenuActivity;

import org.junit.Test;

/** The app starts on the news module with the server's first channel and its news listed. */
public class StartTest extends AppTestBase {
	@Test
	public void opensOnTheNewsOfTheFirstChannel() {
		final MenuActivity menu = start(MenuActivity.class);
		waitFor(() -> StartApp.shownNewsList(menu) != null);
		assertEquals("新闻", text(menu, R.id.title_text));
		assertEquals("头条", texts(menu.findViewById(R.id.channel_bar)).get(0));
		ListView list = StartApp.shownNewsList(menu);
		String firstTitle = server.newsOf("00010000").get(0).title;
		// The list's texts are the failure message, so a failed run shows what was listed.
		assertTrue(texts(list).toString(), texts(list).toString().contains(firstTitle));
	}
}
