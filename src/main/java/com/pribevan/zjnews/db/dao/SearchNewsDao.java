/*
 * Keeps the local search history as SerarchNews rows keyed by a String. querySerarchNewsList reads
 * the newest ten by the Time column. queryNewsTitle counts rows with a given Title so a caller can
 * test for an existing entry, and deleteNews removes every row with that Title.
 */
package com.pribevan.zjnews.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.pribevan.zjnews.data.SerarchNews;
import com.pribevan.zjnews.db.DatabaseHelper;

import java.sql.SQLException;
import java.util.List;

/**
 * 搜索记录dao
 * 
 *
 */
public class SearchNewsDao extends BaseDaoImpl<SerarchNews, String> {

	public SearchNewsDao(ConnectionSource connectionSource,
			Class<SerarchNews> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}
	
	public SearchNewsDao(DatabaseHelper helper) throws SQLException {
		super(helper.getConnectionSource(), SerarchNews.class);
	}
	
	/**
	 * 查询本地最近的搜索记录列表
	 * @return  SerarchNews列表
	 * @throws SQLException
	 */
	public List<SerarchNews> querySerarchNewsList() throws SQLException{
		QueryBuilder<SerarchNews, String> queryBuilder = queryBuilder();
		// The limit applies after the descending sort below, so entries older than the newest ten
		// stay in the table but are not returned here.
		queryBuilder.limit(10L);// 最多取10条数据
		// 设置排序，按时间倒序
		queryBuilder.orderBy("Time", false);
		return query(queryBuilder.prepare());
	}
	/**
	 * 按标题删除一条搜索记录
	 * @return
	 * @throws SQLException
	 */
	public int deleteNews(String newstitle)throws SQLException{
		DeleteBuilder<SerarchNews, String> deleteBuilder = deleteBuilder();
		// Deletes every row whose Title matches exactly, so duplicate titles go together; the
		// return value is the number of rows deleted.
		deleteBuilder.where().eq("Title", newstitle);
		return delete(deleteBuilder.prepare());
	}
	/**
	 * 查询某新闻是否存在
	 * @return
	 * @throws SQLException
	 */
	public long queryNewsTitle(String newstitle)throws SQLException{
		QueryBuilder<SerarchNews, String> queryBuilder = queryBuilder();
		Where<SerarchNews, String> where = queryBuilder.where();
		// setCountOf makes the prepared query select a row count, which countOf requires; a result
		// of 0 means no row has this title.
		queryBuilder.setCountOf(true);
		where.eq("Title", newstitle);
		return countOf(queryBuilder.prepare());
	}
}
