/*
 * Holds one read-only entry of a topic's news or picture list as parsed from a reply; its fields
 * mirror the item fields that SpecialData stores per row.
 */
package com.pribevan.zjnews.data;

/**
 * 专题中的新闻 (element of the special's NewsList / PicNewsList)
 *
 */
public class SpecialNewsData {

	/** 新闻ID **/
	private long newsid;

	/** 标题 **/
	private String title;

	/** 图片地址 **/
	private String picUrl;

	/** 角标 **/
	private String showlabel;

	/** 新闻类型 **/
	private int type;

	public long getNewsid() {
		return newsid;
	}

	public String getTitle() {
		return title;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public String getShowlabel() {
		return showlabel;
	}

	public int getType() {
		return type;
	}
}
