/*
 * Reads and writes Channel rows keyed by an Integer id. Rows are grouped by the parentid column
 * and single rows are matched by channelid. Each method builds one OrmLite statement and runs it
 * at once, so no state is kept between calls.
 */
package com.pribevan.zjnews.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.pribevan.zjnews.data.Channel;
import com.pribevan.zjnews.db.DatabaseHelper;

import java.sql.SQLException;
import java.util.List;

public class ChannelDao extends BaseDaoImpl<Channel, Integer> {

	public ChannelDao(DatabaseHelper helper) throws SQLException {
		super(helper.getConnectionSource(), Channel.class);
	}
	
	public ChannelDao(ConnectionSource connectionSource, Class<Channel> dataClass)
			throws SQLException {
		super(connectionSource, dataClass);
	}

	/**
	 * createIfNotExists skips a channel whose id already has a row, so inserting the same list
	 * again never overwrites stored data. To replace a group, deleteChannelByParent has to run
	 * first.
	 */
	public  void insertChannels(List<Channel> channelList) throws SQLException{
		for (Channel channel : channelList) {
			createIfNotExists(channel);
		}
	}
	public  void deleteChannelByParent(String  parentid) throws SQLException{
		DeleteBuilder<Channel, Integer> deleteBuilder = deleteBuilder();
		deleteBuilder.where().eq("parentid", parentid);
		delete(deleteBuilder.prepare());
	}
	public  List<Channel>   getChannelsByParent(String  parentid) throws SQLException{
		QueryBuilder<Channel, Integer> querybuilder = queryBuilder();	
		querybuilder.where().eq("parentid", parentid);
		return  query(querybuilder.prepare());
	}

	/**
	 * Copies only the isdefault flag from the given channel onto the first stored row with the
	 * same channelid, then saves that row. If no row matches, nothing is written.
	 */
	public  void  updateChannelState(Channel channel) throws SQLException{
		QueryBuilder<Channel, Integer> querybuilder = queryBuilder();	
		Where<Channel, Integer> where = querybuilder.where();
		where.eq("channelid", channel.getChannelid());
		if(query(querybuilder.prepare()).size()>0){
			Channel  storedChannel = query(querybuilder.prepare()).get(0);
			storedChannel.setIsdefault(channel.getIsdefault());
			update(storedChannel);
		}
	}

	public  List<Channel>  queryChannelList() throws SQLException{
		QueryBuilder<Channel, Integer> queryBuilder = queryBuilder();
		// The isNotNull filter drops rows without a channelid. Every other row is returned, in no
		// set order.
		queryBuilder.where().isNotNull("channelid");
		return query(queryBuilder.prepare());
	}
}
