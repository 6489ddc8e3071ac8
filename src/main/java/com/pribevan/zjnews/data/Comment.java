/*
 * Maps one comment to the ORMLite table Comment and also receives comments from server replies,
 * where each one may carry nested replies. commentid is the primary key, so saving a comment with
 * an id that is already stored replaces that row. The reply list has no column, so it is never
 * stored and a row read back holds only the initial empty list.
 */
package com.pribevan.zjnews.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.pribevan.zjnews.db.dao.CommentDao;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论
 *
 */
@DatabaseTable(daoClass = CommentDao.class, tableName = "Comment")
public class Comment {

	/** 评论ID **/
	@DatabaseField(id = true)
	private int commentid;

	/** 评论用户ID (set by the client for the user's own comments) **/
	@DatabaseField
	private String userid;

	/** 被回复的评论ID (set by the client on replies) **/
	@DatabaseField
	private int replyid;

	/** 用户名 **/
	@DatabaseField
	private String username;

	/** 用户头像 **/
	@DatabaseField
	private String userportrait;

	/** 评论时间 yyyy-MM-dd HH:mm:ss **/
	@DatabaseField
	private String addtime;

	/** 评论内容 **/
	@DatabaseField
	private String content;

	/** 新闻ID **/
	@DatabaseField
	private long newsid;

	/** 新闻标题 **/
	@DatabaseField
	private String newstitle;

	/** 新闻类型 **/
	@DatabaseField
	private int newstype;

	/** 回复列表 (not a column) **/
	private List<Comment> CommentList = new ArrayList<Comment>();

	public int getCommentid() {
		return commentid;
	}

	/**
	 * userid and replyid have setters but no getters here; they are written before a comment is
	 * stored, while every other field comes from a reply or the table.
	 */
	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setReplyid(int replyid) {
		this.replyid = replyid;
	}

	public String getUsername() {
		return username;
	}

	public String getUserportrait() {
		return userportrait;
	}

	public String getAddtime() {
		return addtime;
	}

	public String getContent() {
		return content;
	}

	public long getNewsid() {
		return newsid;
	}

	public String getNewstitle() {
		return newstitle;
	}

	public int getNewstype() {
		return newstype;
	}

	/**
	 * Never null: callers iterate it without a check, and a JSON null or a row read from the
	 * database gives an empty list.
	 */
	public List<Comment> getCommentList() {
		if (CommentList == null) {
			CommentList = new ArrayList<Comment>();
		}
		return CommentList;
	}
}
