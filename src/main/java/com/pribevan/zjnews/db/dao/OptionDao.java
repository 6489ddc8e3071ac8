/*
 * Stores the options of a vote, keyed by an Integer id, and groups them through the voteid column.
 * insertOptions replaces a vote's option set by deleting every row with that voteid and then
 * creating each given option. getOptionsByVoteId reads the set back through the same column.
 */
package com.pribevan.zjnews.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.pribevan.zjnews.data.Option;
import com.pribevan.zjnews.db.DatabaseHelper;

import java.sql.SQLException;
import java.util.List;

/**
 * 投票选项表 dao
 * 
 * @ClassName: OptionDao
 * 
 */
public class OptionDao extends BaseDaoImpl<Option, Integer> {

	public OptionDao(DatabaseHelper helper) throws SQLException {
		super(helper.getConnectionSource(), Option.class);
	}

	public OptionDao(ConnectionSource connectionSource,
			Class<Option> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	/**
	 * 处理投票详情：先删除该投票的旧选项，再插入新选项
	 * 
	 * @param voteid 当前投票ID
	 * @param optionList
	 * @throws SQLException
	 */
	public void insertOptions(long voteid, List<Option> optionList) throws SQLException {
		// Old rows are matched only by the voteid argument, not by the voteid inside each new
		// option, so the list passed in should belong to that same vote.
		DeleteBuilder<Option, Integer> deleteBuilder = this.deleteBuilder();
		// 设置删除条件
		Where<Option, Integer> where = deleteBuilder.where();
		where.eq("voteid", voteid);
		// 删除符合条件的记录
		this.delete(deleteBuilder.prepare());
		
		// create is used rather than createIfNotExists; an empty list leaves the vote with no
		// options after the delete.
		for (Option option : optionList) {
			this.create(option);
		}
	}

	/**
	 * Returns an empty list when no option carries this voteid.
	 */
	public List<Option> getOptionsByVoteId(long voteid) throws SQLException {
		QueryBuilder<Option, Integer> queryBuilder = queryBuilder();
		Where<Option, Integer> where = queryBuilder.where();
		where.eq("voteid", voteid);
		return query(queryBuilder.prepare());
	}

}
