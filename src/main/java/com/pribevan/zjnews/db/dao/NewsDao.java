/*
 * Caches NewsData list items keyed by a Long id and grouped by the channelid column. insertNews
 * does not overwrite rows whose id already exists, so clearNewsByChannel has to run first to
 * replace a channel's list.
 */
package com.pribevan.zjnews.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.pribevan.zjnews.data.NewsData;
import com.pribevan.zjnews.db.DatabaseHelper;

import java.sql.SQLException;
import java.util.List;

public class NewsDao extends BaseDaoImpl<NewsData, Long> {

	public NewsDao(DatabaseHelper helper) throws SQLException {
		super(helper.getConnectionSource(), NewsData.class);
	}

	public NewsDao(ConnectionSource connectionSource, Class<NewsData> dataClass)
			throws SQLException {
		super(connectionSource, dataClass);
	}

	public List<NewsData> getNewsListByChannel(String channelid)
			throws SQLException {
		QueryBuilder<NewsData, Long> queryBuilder = queryBuilder();
		queryBuilder.where().eq("channelid", channelid);
		// Ascending id order returns the list lowest id first, instead of in SQLite's unspecified
		// order.
		queryBuilder.orderBy("id", true);
		return query(queryBuilder.prepare());

	}

	public void insertNews(List<NewsData> newsList) throws SQLException {
		for (NewsData news : newsList) {
			createIfNotExists(news);
		}
	}

	public void clearNewsByChannel(String channel) throws SQLException {
		DeleteBuilder<NewsData, Long> deleteBuilder = deleteBuilder();
		deleteBuilder.where().eq("channelid", channel);
		delete(deleteBuilder.prepare());
	}
}
