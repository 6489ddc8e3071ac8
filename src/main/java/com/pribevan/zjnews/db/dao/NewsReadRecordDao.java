/*
 * Records which news items have been read, keyed by a String id, on top of ORMLite's BaseDaoImpl.
 * insertData stores a bare record that holds only the id. checkReaded reports whether a record
 * with that id exists, so a caller marks an item with insertData and later asks checkReaded.
 */
package com.pribevan.zjnews.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.pribevan.zjnews.data.NewsReadRecordInfo;
import com.pribevan.zjnews.db.DatabaseHelper;

import java.sql.SQLException;

/**
 * 新闻已读记录表 dao
 * 
 */
public class NewsReadRecordDao extends BaseDaoImpl<NewsReadRecordInfo, String> {

	public NewsReadRecordDao(DatabaseHelper helper) throws SQLException {
		super(helper.getConnectionSource(), NewsReadRecordInfo.class);
	}

	public NewsReadRecordDao(ConnectionSource connectionSource,
			Class<NewsReadRecordInfo> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	/**
	 * 插入新闻已读记录数据
	 * 
	 * @throws SQLException
	 */
	public void insertData(String id)
			throws SQLException {
		NewsReadRecordInfo mNewsReadRecordInfo = new NewsReadRecordInfo();
		mNewsReadRecordInfo.setId(id);
		// createIfNotExists looks the id up first, so marking the same id twice leaves a single
		// row instead of failing on the duplicate key.
		createIfNotExists(mNewsReadRecordInfo);
	}

	/**
	 * 判断该ID新闻是否已读 <br>
	 * false - 未读 <br>
	 * true - 已读 <br>
	 *
	 * @throws SQLException
	 **/
	public boolean checkReaded(String id) throws SQLException {
		// queryForId returns null when no row has this id; any existing row counts as read,
		// whatever its other columns hold.
		NewsReadRecordInfo record = queryForId(id);
		if (record != null) {// 已读
			return true;
		} else {// 未读
			return false;
		}
	}

}
