/*
 * Gives access to VoteDetailData rows keyed by a Long only through the inherited BaseDaoImpl
 * methods; each constructor just binds the entity class to a connection source, the first taking
 * it from DatabaseHelper.
 */
package com.pribevan.zjnews.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.pribevan.zjnews.data.VoteDetailData;
import com.pribevan.zjnews.db.DatabaseHelper;

import java.sql.SQLException;

/**
 * 投票详情表 dao
 * 
 * @ClassName: VoteDetailDao
 * 
 */
public class VoteDetailDao extends BaseDaoImpl<VoteDetailData, Long> {

	public VoteDetailDao(DatabaseHelper helper) throws SQLException {
		super(helper.getConnectionSource(), VoteDetailData.class);
	}

	public VoteDetailDao(ConnectionSource connectionSource,
			Class<VoteDetailData> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	
}
