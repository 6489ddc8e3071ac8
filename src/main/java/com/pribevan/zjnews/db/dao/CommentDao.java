/*
 * Stores and looks up Comment rows keyed by an Integer id. Comments are selected by the userid
 * column for one user's list, and by the replyid column for the replies to a given comment. Each
 * method builds and runs a single OrmLite statement.
 */
package com.pribevan.zjnews.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.pribevan.zjnews.data.Comment;
import com.pribevan.zjnews.db.DatabaseHelper;

import java.sql.SQLException;
import java.util.List;

public class CommentDao extends BaseDaoImpl<Comment, Integer> {

	public CommentDao(DatabaseHelper helper) throws SQLException {
		super(helper.getConnectionSource(), Comment.class);
	}

	public CommentDao(ConnectionSource connectionSource, Class<Comment> dataClass)
			throws SQLException {
		super(connectionSource, dataClass);
	}

	/**
	 * Removes every comment with this userid in one statement. A userid with no rows removes
	 * nothing.
	 */
	public void clearMyComment(String userid) throws SQLException {
		DeleteBuilder<Comment, Integer> deleteBuilder = deleteBuilder();
		deleteBuilder.where().eq("userid", userid);
		delete(deleteBuilder.prepare());
	}

	public List<Comment> getMyCommentData(String userid) throws SQLException {
		QueryBuilder<Comment, Integer> querybuilder = queryBuilder();
		querybuilder.where().eq("userid", userid);
		return query(querybuilder.prepare());
	}

	/**
	 * Compares replyid with the integer commentid, so it returns the comments that reply to that
	 * id, in no set order.
	 */
	public List<Comment> getReplyCommentData(int commentid)
			throws SQLException {
		QueryBuilder<Comment, Integer> querybuilder = queryBuilder();
		Where<Comment, Integer> where = querybuilder.where();
		where.eq("replyid", commentid);
		return query(querybuilder.prepare());
	}
}
