/*
 * Caches the vote list as VoteData rows keyed by a String. getVoteList and clearVotes both select
 * rows through a non-null voteid, so they read and remove the same set. insertVotes adds each
 * given vote unless its id is already stored.
 */
package com.pribevan.zjnews.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.pribevan.zjnews.data.VoteData;
import com.pribevan.zjnews.db.DatabaseHelper;

import java.sql.SQLException;
import java.util.List;

/**
 * 投票表 dao
 * 
 * @ClassName: VoteDao
 * 
 */
public class VoteDao extends BaseDaoImpl<VoteData, String> {

	public VoteDao(DatabaseHelper helper) throws SQLException {
		super(helper.getConnectionSource(), VoteData.class);
	}

	public VoteDao(ConnectionSource connectionSource,
			Class<VoteData> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	/**
	 * 查询投票列表
	 * @return
	 * @throws SQLException
	 */
	public List<VoteData> getVoteList() throws SQLException {
		QueryBuilder<VoteData, String> queryBuilder = queryBuilder();
		Where<VoteData, String> where = queryBuilder.where();
		where.isNotNull("voteid");
		// Rows with a null voteid are not returned, although they remain in the table.
		return query(queryBuilder.prepare());
	}

	/**
	 * 插入查询出来的投票列表
	 * 
	 * @param voteList
	 * @throws SQLException
	 */
	public void insertVotes(List<VoteData> voteList) throws SQLException {
		for (VoteData vote : voteList) {
			// Votes already cached are skipped, so changed fields of an existing vote are stored
			// only if clearVotes runs before this.
			createIfNotExists(vote);
		}
	}

	/**
	 * @Title: clearVotes
	 * @Description: 删除所有投票
	 * @throws SQLException
	 */
	public void clearVotes() throws SQLException {
		// 删除所有投票
		DeleteBuilder<VoteData, String> deleteBuilder = deleteBuilder();
		deleteBuilder.where().isNotNull("voteid");
		// 删除符合条件的记录
		delete(deleteBuilder.prepare());
	}
}
