/*
 * Checks the DAO classes against the database from db(): each test builds one DAO over it, writes
 * rows through that DAO and asserts what its queries return and in what order. Small static
 * builders make NewsData, Channel and NewsCollectionData rows carrying only the fields the queries
 * filter on. Matching helpers reduce a query's result to its ids, so whole lists can be compared
 * with assertEquals.
 */
package com.pribevan.zjnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pribevan.zjnews.data.Channel;
import com.pribevan.zjnews.data.MostSelectCityData;
import com.pribevan.zjnews.data.NewsCollectionData;
import com.pribevan.zjnews.data.NewsData;
import com.pribevan.zjnews.data.SerarchNews;
import com.pribevan.zjnews.db.dao.ChannelDao;
import com.pribevan.zjnews.db.dao.MostSelectCityDataDao;
import com.pribevan.zjnews.db.dao.NewsCollectionDao;
import com.pribevan.zjnews.db.dao.NewsDao;
import com.pribevan.zjnews.db.dao.NewsReadRecordDao;
import com.pribevan.zjnews.db.dao.SearchNewsDao;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** The DAO rules the screens rest on. */
public class DaoTest extends AppTestBase {

	@Test
	public void newsAreCachedAndClearedPerChannel() throws Exception {
		NewsDao dao = new NewsDao(db());
		dao.insertNews(Arrays.asList(news(11, "A"), news(13, "B"), news(12, "A")));
		// Only channel A's rows come back, and as 11 then 12 although 12 was inserted last, so the
		// list is not in insertion order.
		assertEquals(Arrays.asList(11L, 12L), newsids(dao.getNewsListByChannel("A")));
		// Clearing is scoped to one channel: B's row 13 must survive the clear of A.
		dao.clearNewsByChannel("A");
		assertTrue(dao.getNewsListByChannel("A").isEmpty());
		assertEquals(Arrays.asList(13L), newsids(dao.getNewsListByChannel("B")));
	}

	@Test
	public void channelsAreKeptByParentWithTheirDefaultState() throws Exception {
		ChannelDao dao = new ChannelDao(db());
		dao.insertChannels(Arrays.asList(channel("x1", "P"), channel("x2", "P"), channel("y1", "Q")));
		assertEquals(Arrays.asList("x1", "x2"), channelids(dao.getChannelsByParent("P")));

		// A separate Channel object with id x2 carries the new state; after the update x1 must
		// still hold the 1 that channel() sets, so only the matching row changes.
		Channel off = channel("x2", "P");
		off.setIsdefault(2);
		dao.updateChannelState(off);
		List<Channel> p = dao.getChannelsByParent("P");
		assertEquals(1, p.get(0).getIsdefault());
		assertEquals(2, p.get(1).getIsdefault());

		// Deleting by parent P must leave parent Q's channel y1 in place.
		dao.deleteChannelByParent("P");
		assertTrue(dao.getChannelsByParent("P").isEmpty());
		assertEquals(Arrays.asList("y1"), channelids(dao.getChannelsByParent("Q")));
	}

	@Test
	public void collectionsAreListedPerUserAndTypeNewestFirst() throws Exception {
		NewsCollectionDao dao = new NewsCollectionDao(db());
		// The sleeps put a few milliseconds between saves so the stored times differ; without them
		// 1001 and 1002 could tie and the newest-first order would be undefined.
		dao.createOrUpdate(collection("1", "1001", 1));
		Thread.sleep(5);
		dao.createOrUpdate(collection("1", "1002", 1));
		dao.createOrUpdate(collection("1", "2001", 2));
		dao.createOrUpdate(collection("2", "1003", 1));
		Thread.sleep(5);
		// Collected again: keeps its first time, so the order stays.
		dao.createOrUpdate(collection("1", "1001", 1));

		assertEquals(Arrays.asList("1002", "1001"), collected(dao.findCollectionByUseridAndType("1", "1")));
		assertEquals(Arrays.asList("2001"), collected(dao.findCollectionByUseridAndType("1", "2")));
		assertEquals(Arrays.asList("1003"), collected(dao.findCollectionByUseridAndType("2", "1")));
		// Lookups key on both user and news id: user 2 never collected 1002, so that lookup is
		// empty.
		assertEquals(1, dao.findCollectionByUseridAndNewsid("1", "1002").size());
		assertTrue(dao.findCollectionByUseridAndNewsid("2", "1002").isEmpty());

		// The delete returns the number of rows removed: 0 for a pair that does not exist, 1 for
		// user 1's 1001, which also shows the repeated save left one row rather than two.
		assertEquals(0, dao.deleteCollectionByUseridAndNewsid("2", "1001"));
		assertEquals(1, dao.deleteCollectionByUseridAndNewsid("1", "1001"));
		assertEquals(Arrays.asList("1002"), collected(dao.findCollectionByUseridAndType("1", "1")));
	}

	@Test
	public void readRecordsAreKeptOncePerId() throws Exception {
		NewsReadRecordDao dao = new NewsReadRecordDao(db());
		// The same id inserted twice must yield one row, as the count below checks.
		dao.insertData("11001");
		dao.insertData("11001");
		assertEquals(1, dao.queryForEq("id", "11001").size());
		assertTrue(dao.checkReaded("11001"));
		// An id never inserted reads as unread.
		assertFalse(dao.checkReaded("21001"));
	}

	@Test
	public void theFiveMostChosenCitiesComeFirst() throws Exception {
		MostSelectCityDataDao dao = new MostSelectCityDataDao(db());
		String[] cities = { "杭州", "宁波", "温州", "嘉兴", "湖州", "绍兴" };
		// City i is chosen i + 1 times, in an interleaved order.
		for (int round = 0; round < cities.length; round++) {
			for (int i = round; i < cities.length; i++) {
				dao.save(cities[i]);
			}
		}
		List<String> five = new ArrayList<String>();
		// Each entry becomes name plus count, so the assert checks both the ranking and the
		// tallies; the once-chosen first city falls outside the five.
		for (MostSelectCityData d : dao.getFive()) {
			five.add(d.getCityName() + d.getCount());
		}
		assertEquals(Arrays.asList("绍兴6", "湖州5", "嘉兴4", "温州3", "宁波2"), five);
		// getAll is not capped: all six cities stay stored.
		assertEquals(6, dao.getAll().size());
	}

	@Test
	public void searchHistoryListsTheTenNewestFirst() throws Exception {
		SearchNewsDao dao = new SearchNewsDao(db());
		// Keys searched at 01:00 ... 11:00, in mixed order.
		for (int hour : new int[] { 10, 2, 9, 11, 1, 3, 8, 4, 7, 5, 6 }) {
			Calendar c = Calendar.getInstance();
			c.set(2024, Calendar.MARCH, 5, hour, 0, 7);
			SerarchNews s = new SerarchNews();
			s.setTitle("key" + hour);
			// %tF gives the date and %<tT reuses the same argument for the 24-hour time, so the
			// strings sort in time order; hours 1 to 9 are zero-padded, which keeps 09:00 before
			// 10:00.
			s.setTime(String.format("%tF %<tT", c));
			dao.createOrUpdate(s);
		}
		List<String> titles = new ArrayList<String>();
		for (SerarchNews s : dao.querySerarchNewsList()) {
			titles.add(s.getTitle());
		}
		// Eleven searches are stored but ten are listed, latest time first; key1, the earliest,
		// drops out.
		assertEquals(Arrays.asList("key11", "key10", "key9", "key8", "key7", "key6", "key5", "key4", "key3",
				"key2"), titles);
		// queryNewsTitle counts the rows with that title, so it goes from 1 to 0 once deleteNews
		// has removed the one row.
		assertEquals(1, dao.queryNewsTitle("key3"));
		assertEquals(1, dao.deleteNews("key3"));
		assertEquals(0, dao.queryNewsTitle("key3"));
	}

	/**
	 * Builds a news row with only the id, channel and title the cache queries use.
	 */
	private static NewsData news(long newsid, String channelid) {
		NewsData n = new NewsData();
		n.setNewsid(newsid);
		n.setChannelid(channelid);
		n.setTitle("news " + newsid);
		return n;
	}

	private static List<Long> newsids(List<NewsData> list) {
		List<Long> ids = new ArrayList<Long>();
		for (NewsData n : list) {
			ids.add(n.getNewsid());
		}
		return ids;
	}

	/**
	 * Every channel starts with isdefault 1, the value the state update is compared against.
	 */
	private static Channel channel(String channelid, String parentid) {
		Channel c = new Channel();
		c.setChannelid(channelid);
		c.setChannelname("channel " + channelid);
		c.setParentid(parentid);
		c.setIsdefault(1);
		return c;
	}

	private static List<String> channelids(List<Channel> list) {
		List<String> ids = new ArrayList<String>();
		for (Channel c : list) {
			ids.add(c.getChannelid());
		}
		return ids;
	}

	/**
	 * Builds a collection row for one user, news id and type; the title is filler.
	 */
	private static NewsCollectionData collection(String userid, String newsid, int type) {
		NewsCollectionData c = new NewsCollectionData();
		c.setUserid(userid);
		c.setNewsid(newsid);
		c.setNewstype(type);
		c.setNewstitle("news " + newsid);
		return c;
	}

	private static List<String> collected(List<NewsCollectionData> list) {
		List<String> ids = new ArrayList<String>();
		for (NewsCollectionData c : list) {
			ids.add(c.getNewsid());
		}
		return ids;
	}
}
