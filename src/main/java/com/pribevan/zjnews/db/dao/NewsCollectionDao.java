/*
 * Stores the user's saved news as NewsCollectionData rows keyed by a String id, looked up by
 * userid together with newsid or newstype. The overridden createOrUpdate keeps the first save time
 * of a news item across later saves, so lists ordered by addTime keep that original order.
 */
package com.pribevan.zjnews.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.pribevan.zjnews.data.NewsCollectionData;
import com.pribevan.zjnews.db.DatabaseHelper;

import java.sql.SQLException;
import java.util.List;

public class NewsCollectionDao extends BaseDaoImpl<NewsCollectionData, String> {

	public NewsCollectionDao(DatabaseHelper helper) throws SQLException {
		super(helper.getConnectionSource(), NewsCollectionData.class);
	}

	public NewsCollectionDao(ConnectionSource connectionSource, Class<NewsCollectionData> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	/**
	 * Looks for any stored row with the same newsid, whatever its userid. If one is found, its
	 * addTime is copied onto the incoming object; otherwise addTime is set to the current time in
	 * milliseconds, as a string. The argument is changed in place before OrmLite's own
	 * createOrUpdate inserts or updates it by id.
	 */
	@Override
	public Dao.CreateOrUpdateStatus createOrUpdate(NewsCollectionData mNewsCollectionData)
			throws SQLException {

		List<NewsCollectionData> list = this.queryForEq("newsid", mNewsCollectionData.getNewsid());
		if (list != null && list.size() > 0) {
			mNewsCollectionData.setAddTime(list.get(0).getAddTime());
			return super.createOrUpdate(mNewsCollectionData);
		}else{
			mNewsCollectionData.setAddTime(String.valueOf(System.currentTimeMillis()));
			return super.createOrUpdate(mNewsCollectionData);
		}
	}
	
	/**
	 * where.and() joins the two eq clauses, so both userid and newsid must match. An empty list
	 * means this user has no row for that news item.
	 */
	public List<NewsCollectionData> findCollectionByUseridAndNewsid(String userid,String newsid) throws SQLException {
		QueryBuilder<NewsCollectionData, String> queryBuilder = queryBuilder();
		Where<NewsCollectionData, String> where = queryBuilder.where();
		where.eq("userid", userid);
		where.and();
		where.eq("newsid", newsid);
		return query(queryBuilder.prepare());
	}
	
	
	public List<NewsCollectionData> findCollectionByUseridAndType(String userid,String newstype) throws SQLException {
		QueryBuilder<NewsCollectionData, String> queryBuilder = queryBuilder();
		Where<NewsCollectionData, String> where = queryBuilder.where();
		where.eq("userid", userid);
		where.and();
		where.eq("newstype", newstype);
		// Sorts descending on addTime, which createOrUpdate fills with a millisecond count
		// converted to text, so later saves come first.
		queryBuilder.orderBy("addTime", false);
		return query(queryBuilder.prepare());
	}
	/**
	 * Returns the number of rows removed, which is 0 when the pair is not stored.
	 */
	public int deleteCollectionByUseridAndNewsid(String userid, String newsid) throws SQLException {
		DeleteBuilder<NewsCollectionData, String> deleteBuilder = deleteBuilder();
		deleteBuilder.where().eq("userid", userid).and().eq("newsid", newsid);
		return delete(deleteBuilder.prepare());
	}
}
