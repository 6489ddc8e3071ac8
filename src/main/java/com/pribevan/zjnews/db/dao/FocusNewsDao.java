/*
 * Caches FocusNewsData rows keyed by a Long id and grouped by the channelid column.
 * insertFocusNews does not overwrite rows whose id already exists. To refresh a channel, call
 * clearFocusNewsByChannel before inserting the new list.
 */
package com.pribevan.zjnews.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.pribevan.zjnews.data.FocusNewsData;
import com.pribevan.zjnews.db.DatabaseHelper;

import java.sql.SQLException;
import java.util.List;

public class FocusNewsDao extends BaseDaoImpl<FocusNewsData, Long> {

	public FocusNewsDao(DatabaseHelper helper) throws SQLException {
		super(helper.getConnectionSource(), FocusNewsData.class);
	}

	public FocusNewsDao(ConnectionSource connectionSource, Class<FocusNewsData> dataClass)
			throws SQLException {
		super(connectionSource, dataClass);
	}

	public List<FocusNewsData> getFocusNewsByChannel(String channelid)
			throws SQLException {
		// No ordering is applied, so rows come back in whatever order SQLite returns them.
		QueryBuilder<FocusNewsData, Long> queryBuilder = queryBuilder();
		queryBuilder.where().eq("channelid", channelid);
		return query(queryBuilder.prepare());

	}

	public void insertFocusNews(List<FocusNewsData> newsList)
			throws SQLException {
		for (FocusNewsData news : newsList) {
			createIfNotExists(news);
		}
	}

	/**
	 * The argument is matched against channelid, the same column that getFocusNewsByChannel reads.
	 */
	public void clearFocusNewsByChannel(String channel) throws SQLException {
		DeleteBuilder<FocusNewsData, Long> deleteBuilder = deleteBuilder();
		deleteBuilder.where().eq("channelid", channel);
		delete(deleteBuilder.prepare());
	}
}
