/*
 * Caches special-topic news as SpecialData rows keyed by an Integer id. insertSpecialNews adds
 * each given row unless one with the same id is already stored. deleteSpecialNewsBySpecialId
 * clears all rows of one topic through the specialid column, so a topic can be refreshed by
 * deleting and then inserting.
 */
package com.pribevan.zjnews.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.pribevan.zjnews.data.SpecialData;
import com.pribevan.zjnews.db.DatabaseHelper;

import java.sql.SQLException;
import java.util.List;

/**
 * 专题 dao
 * 
 */
public class SpecialDao extends BaseDaoImpl<SpecialData, Integer> {

	public SpecialDao(DatabaseHelper helper) throws SQLException {
		super(helper.getConnectionSource(), SpecialData.class);
	}

	public SpecialDao(ConnectionSource connectionSource,
			Class<SpecialData> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	/**
	 * 依次插入专题新闻，已存在的不重复插入
	 * 
	 * @param newsDetailList
	 * @throws SQLException
	 */
	public void insertSpecialNews(List<SpecialData> newsDetailList) throws SQLException {
		for (SpecialData sp : newsDetailList) {
			// An existing row with the same id is kept as it is, so newer field values in the list
			// do not overwrite it.
			createIfNotExists(sp);
		}
	}

	/**
	 * 删除指定专题ID的专题新闻
	 * @param specialid
	 * @throws SQLException
	 */
	public void deleteSpecialNewsBySpecialId(String specialid) throws SQLException {
		// The row count returned by delete is discarded, so callers cannot tell whether any row
		// matched.
		DeleteBuilder<SpecialData, Integer> deleteBuilder = this.deleteBuilder();
		// 设置删除条件
		Where<SpecialData, Integer> where = deleteBuilder.where();
		where.eq("specialid", specialid);
		// 删除符合条件的记录
		this.delete(deleteBuilder.prepare());
	}
	
}
