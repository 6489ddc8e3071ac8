/*
 * Keeps MagazineContentData rows keyed by a Long id and looked up by the issueid column. Saves go
 * through createOrUpdate, so saving an object whose id already exists replaces that row.
 */
package com.pribevan.zjnews.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.pribevan.zjnews.data.MagazineContentData;
import com.pribevan.zjnews.db.DatabaseHelper;

import java.sql.SQLException;
import java.util.List;

public class MagazineDetailDao extends BaseDaoImpl<MagazineContentData, Long> {
	public MagazineDetailDao(DatabaseHelper helper) throws SQLException {
		super(helper.getConnectionSource(), MagazineContentData.class);
	}

	public MagazineDetailDao(ConnectionSource connectionSource, Class<MagazineContentData> dataClass)
			throws SQLException {
		super(connectionSource, dataClass);
	}

	public void insertMagazineDetail(MagazineContentData mMagazineContentData)
			throws SQLException {
		// createOrUpdate picks insert or update by the object's id, not by its issueid.
		createOrUpdate(mMagazineContentData);
	}

	public void deleteMagazineDetail(MagazineContentData mMagazineContentData)
			throws SQLException {
		delete(mMagazineContentData);
	}

	/**
	 * 根据期刊id查询DetailData
	 */
	public MagazineContentData getMagazineDetail(long id) throws SQLException {
		// When several rows share this issueid, only the first one returned is used. An empty
		// result yields null, so callers need a null check.
		List<MagazineContentData> mList = queryForEq("issueid", id);
		if (mList != null && mList.size() > 0) {
			return mList.get(0);
		} else {
			return null;
		}
	}

}
