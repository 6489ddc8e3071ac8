/*
 * Request body for posting a comment on a news item. replyid holds the id of the comment being
 * answered, and address takes the value of Settings.LOCAL_CITY. newsid is a long, the same type as
 * Comment.newsid.
 */
package com.pribevan.zjnews.net.data;

public class SubmitCommentParam extends BaseParam {

	private long newsid;

	private int replyid;

	private String content;

	private String address;

	private String userid;

	private String siteid;

	private String sessionid;

	public void setNewsid(long newsid) {
		this.newsid = newsid;
	}

	public void setReplyid(int replyid) {
		this.replyid = replyid;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setSiteid(String siteid) {
		this.siteid = siteid;
	}

	public void setSessionid(String sessionid) {
		this.sessionid = sessionid;
	}

}
