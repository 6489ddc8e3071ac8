/*
 * Holds each magazine's issues as MagazineIssueData rows keyed by a Long id and grouped by the
 * magazineid column. insertOrUpdate replaces a magazine's whole set of rows. getMagazineIssueData
 * reads them back, newest addtime first.
 */
package com.pribevan.zjnews.db.dao;

import android.util.Log;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.pribevan.zjnews.data.MagazineIssueData;
import com.pribevan.zjnews.db.DatabaseHelper;

import java.sql.SQLException;
import java.util.List;

public class MagazineIssueDao extends BaseDaoImpl<MagazineIssueData, Long> {

	public MagazineIssueDao(DatabaseHelper helper) throws SQLException {
		super(helper.getConnectionSource(), MagazineIssueData.class);
	}

	public MagazineIssueDao(ConnectionSource connectionSource, Class<MagazineIssueData> dataClass)
			throws SQLException {
		super(connectionSource, dataClass);
	}

	/**
	 * Takes no connection source. OrmLite expects one to be set, and initialize() to be called,
	 * before this DAO runs any statement.
	 */
	public MagazineIssueDao(Class<MagazineIssueData> dataClass)
			throws SQLException {
		super(dataClass);
	}

	/**
	 * Builds the DAO from an explicit table configuration instead of the entity class annotations.
	 */
	public MagazineIssueDao(ConnectionSource connectionSource, DatabaseTableConfig<MagazineIssueData> tableConfig) throws SQLException {
		super(connectionSource, tableConfig);
	}

	/**
	 * Deletes all rows for magazineid first, then inserts each item with create, which throws on
	 * an id that is already stored. The items' own magazineid values are not checked against the
	 * argument. An exception part way through leaves only the rows inserted so far.
	 */
	public void insertOrUpdate(List<MagazineIssueData> datas, String magazineid) throws SQLException {
		DeleteBuilder<MagazineIssueData, Long> deleteBuilder = deleteBuilder();
		Where<MagazineIssueData, Long> where = deleteBuilder.where();
		where.eq("magazineid", magazineid);
		delete(deleteBuilder.prepare());
		for (MagazineIssueData data : datas) {
			create(data);
		}
	}

	public List<MagazineIssueData> getMagazineIssueData(String magazineid) throws SQLException {
		QueryBuilder<MagazineIssueData, Long> queryBuilder = queryBuilder();
		queryBuilder.where().eq("magazineid", magazineid);
		Log.i("main", "magazineid=" + magazineid);
		// false selects descending order, so the largest addtime value comes first.
		queryBuilder.orderBy("addtime", false);
		return query(queryBuilder.prepare());
	}
}
