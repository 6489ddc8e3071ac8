/*
 * Holds one news article both as the parsed detail reply and as a cached row of the ORMLite table
 * NewsDetail, keyed by newsid. Saving the same newsid again replaces the cached copy. The body is
 * HTML and the related news is JSON text, so the caller must parse both before use.
 */
package com.pribevan.zjnews.net.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 新闻详情, also cached in the database (one row per newsid)
 */
@DatabaseTable(tableName = "NewsDetail")
public class NewsDetail {

	/** 新闻ID **/
	@DatabaseField(id = true)
	private long newsid;

	/** 频道ID (queried by PictureNewsDao) **/
	@DatabaseField
	private String channelid;

	/** 文章类型 **/
	@DatabaseField
	private int type;

	@DatabaseField
	private String title;

	@DatabaseField
	private String newspic;

	@DatabaseField
	private String source;

	@DatabaseField
	private String publishtime;

	@DatabaseField
	private String author;

	/** 正文(HTML) **/
	@DatabaseField
	private String content;

	/** 相关新闻(JSON数组的文本) **/
	@DatabaseField
	private String relationnews;

	/** 评论样式 **/
	@DatabaseField
	private int commentstyle;

	/** 评论数 **/
	@DatabaseField
	private int commentcount;

	public long getNewsid() {
		return newsid;
	}

	public int getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public String getNewspic() {
		return newspic;
	}

	public String getSource() {
		return source;
	}

	public String getPublishtime() {
		return publishtime;
	}

	public String getAuthor() {
		return author;
	}

	public String getContent() {
		return content;
	}

	public String getRelationnews() {
		return relationnews;
	}

	public int getCommentstyle() {
		return commentstyle;
	}

	/**
	 * This is the only setter, so the comment count is the one field the app can change on an
	 * article after it is parsed or read.
	 */
	public void setCommentcount(int commentcount) {
		this.commentcount = commentcount;
	}

}
