/*
 * Stores the magazine list as MagzineData rows keyed by a Long id. Each item is saved through
 * createOrUpdate, and all rows are read back newest addtime first.
 */
package com.pribevan.zjnews.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.pribevan.zjnews.data.MagzineData;
import com.pribevan.zjnews.db.DatabaseHelper;

import java.sql.SQLException;
import java.util.List;

public class MagzinesDao extends BaseDaoImpl<MagzineData, Long> {
	public MagzinesDao(DatabaseHelper helper) throws SQLException {
		super(helper.getConnectionSource(), MagzineData.class);
	}

	public MagzinesDao(ConnectionSource connectionSource, Class<MagzineData> dataClass)
			throws SQLException {
		super(connectionSource, dataClass);
	}

	/**
	 * Each item is upserted by id, so a repeated id replaces the stored row. Magazines missing
	 * from the list stay in the table.
	 */
	public void insertMagzines(List<MagzineData> magzineList)
			throws SQLException {
		for (MagzineData magzine : magzineList) {
			createOrUpdate(magzine);
		}
	}

	/**
	 * 查询全部期刊数据，按添加时间倒序
	 */
	public List<MagzineData> getMagzinesData() throws SQLException {
		QueryBuilder<MagzineData, Long> querybuilder = queryBuilder();
		querybuilder.orderBy("addtime", false);
		return query(querybuilder.prepare());
	}
}
