/*
 * Holds one read-only news list entry parsed from a reply. type is text, so callers compare it
 * with strings such as "2", not numbers.
 */
package com.pribevan.zjnews.data;

/**
 * 新闻列表项 (search results, picture news)
 *
 */
public class NewsListData {

	/** 新闻ID **/
	private long newsid;

	/** 新闻类型: "1"/"3" 文章, "2" 图集 **/
	private String type;

	/** 标题 **/
	private String title;

	/** 来源 **/
	private String source;

	/** 发布时间 yyyy-MM-dd HH:mm:ss **/
	private String publishtime;

	public long getNewsid() {
		return newsid;
	}

	public String getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public String getSource() {
		return source;
	}

	public String getPublishtime() {
		return publishtime;
	}
}
