/*
 * Caches NewsDetail rows keyed by a Long id and tells two kinds of row apart by which column is
 * filled. deleteAll removes the rows with a non-null channelid, and queryNewsDataList returns
 * them. queryNewsDataDetailsList returns the rows whose newsid is non-null.
 */
package com.pribevan.zjnews.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.pribevan.zjnews.db.DatabaseHelper;
import com.pribevan.zjnews.net.data.NewsDetail;

import java.sql.SQLException;
import java.util.List;

/**
 * 图片新闻 dao
 * 
 */
public class PictureNewsDao extends BaseDaoImpl<NewsDetail, Long> {

	protected PictureNewsDao(ConnectionSource connectionSource,
                             Class<NewsDetail> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	public PictureNewsDao(DatabaseHelper helper) throws SQLException {
		super(helper.getConnectionSource(), NewsDetail.class);
	}

	/**
	 * 删除所有缓存新闻
	 * 
	 * @return
	 * @throws SQLException
	 */
	public int deleteAll() throws SQLException {
		DeleteBuilder<NewsDetail, Long> deleteBuilder = deleteBuilder();
		// Only rows with a channelid are deleted, so a row holding just a newsid survives this
		// call.
		deleteBuilder.where().isNotNull("channelid");
		return delete(deleteBuilder.prepare());
	}

	/**
	 * 查询新闻数据列表
	 * 
	 * @return
	 * @throws SQLException
	 */
	public List<NewsDetail> queryNewsDataList() throws SQLException {
		QueryBuilder<NewsDetail, Long> queryBuilder = queryBuilder();
		queryBuilder.where().isNotNull("channelid");
		return query(queryBuilder.prepare());
	}

	/**
	 * 查询新闻数据详情列表
	 * 
	 * @return
	 * @throws SQLException
	 */
	public List<NewsDetail> queryNewsDataDetailsList() throws SQLException {
		QueryBuilder<NewsDetail, Long> queryBuilder = queryBuilder();
		// A row with both channelid and newsid set appears in this list and in queryNewsDataList
		// alike.
		queryBuilder.where().isNotNull("newsid");
		return query(queryBuilder.prepare());
	}
	
}
