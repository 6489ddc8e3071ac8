/*
 * Keeps pushed messages as PushNews rows keyed by a String id. deleteAllPush clears stored
 * messages and insertPushNews adds a batch without overwriting.
 */
package com.pribevan.zjnews.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.pribevan.zjnews.data.PushNews;
import com.pribevan.zjnews.db.DatabaseHelper;

import java.sql.SQLException;
import java.util.List;

public class MessageDao extends BaseDaoImpl<PushNews, String> {

	public MessageDao(DatabaseHelper helper) throws SQLException {
		super(helper.getConnectionSource(), PushNews.class);
	}

	public MessageDao(ConnectionSource connectionSource, Class<PushNews> dataClass)
			throws SQLException {
		super(connectionSource, dataClass);
	}

	public void deleteAllPush() throws SQLException {
		DeleteBuilder<PushNews, String> deleteBuilder = deleteBuilder();
		// Only rows with a non-null pushnewsid are removed; any row whose pushnewsid is null
		// stays.
		deleteBuilder.where().isNotNull("pushnewsid");
		delete(deleteBuilder.prepare());
	}

	public void insertPushNews(List<PushNews> list) throws SQLException {
		// createIfNotExists keeps the stored copy when an id is already present, so a message
		// received twice is stored once.
		for (PushNews news : list) {
			createIfNotExists(news);
		}
	}
}
