/*
 * Request body for a news item's details; the id, comment state and news type are all sent as
 * strings.
 */
package com.pribevan.zjnews.net.data;

public class NewsDetailsParams extends BaseParam {

	private String newsid;

	private String commentstate;

	private String newstype;

	public void setNewsid(String newsid) {
		this.newsid = newsid;
	}

	public void setCommentstate(String commentstate) {
		this.commentstate = commentstate;
	}

	public void setNewstype(String newstype) {
		this.newstype = newstype;
	}

}
