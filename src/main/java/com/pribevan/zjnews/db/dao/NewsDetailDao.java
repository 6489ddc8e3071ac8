/*
 * Caches article bodies as NewsDetail rows keyed by a Long id and looked up by the newsid column.
 * addNewsData upserts one article and getNewsById fetches it back, or null. deleteAll and
 * queryNewsDetailsList act on every row whose newsid is set.
 */
package com.pribevan.zjnews.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.pribevan.zjnews.db.DatabaseHelper;
import com.pribevan.zjnews.net.data.NewsDetail;

import java.sql.SQLException;
import java.util.List;

public class NewsDetailDao extends BaseDaoImpl<NewsDetail, Long> {

	public NewsDetailDao(ConnectionSource connectionSource, Class<NewsDetail> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	public NewsDetailDao(DatabaseHelper helper) throws SQLException {
		super(helper.getConnectionSource(), NewsDetail.class);
	}

	/**
	 * 删除所有NewsDetail数据
	 */
	public int deleteAll() throws SQLException {
		DeleteBuilder<NewsDetail, Long> deleteBuilder = deleteBuilder();
		// The isNotNull filter matches every row with a newsid, and rows with a null newsid are
		// left. The returned int is the number of rows deleted.
		deleteBuilder.where().isNotNull("newsid");
		return delete(deleteBuilder.prepare());
	}

	public void addNewsData(NewsDetail newsDetail) throws SQLException {
		// createOrUpdate chooses insert or update by the object's id field.
		createOrUpdate(newsDetail);
	}

	/**
	 * Matches on newsid, not on the id key. When several rows share a newsid, the first one
	 * returned is used, and no match gives null.
	 */
	public NewsDetail getNewsById(long newsid) throws SQLException {
		QueryBuilder<NewsDetail, Long> queryBuilder = queryBuilder();
		Where<NewsDetail, Long> where = queryBuilder.where();
		where.eq("newsid", newsid);
		List<NewsDetail> mNewsDetailList = query(queryBuilder.prepare());
		if (mNewsDetailList != null && mNewsDetailList.size() > 0) {
			return mNewsDetailList.get(0);
		} else {
			return null;
		}
	}

	public List<NewsDetail> queryNewsDetailsList() throws SQLException {
		QueryBuilder<NewsDetail, Long> queryBuilder = queryBuilder();
		queryBuilder.where().isNotNull("newsid");
		return query(queryBuilder.prepare());
	}
}
