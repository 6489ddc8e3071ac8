/*
 * Request body for the signed-in user's comments, sending a numeric commentid alongside the string
 * user, session and site ids.
 */
package com.pribevan.zjnews.net.data;

public class GetMyCommentParam extends BaseParam {

	private String userid;

	private String sessionid;

	private int commentid;

	private String siteid;

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setSessionid(String sessionid) {
		this.sessionid = sessionid;
	}

	public void setCommentid(int commentid) {
		this.commentid = commentid;
	}

	public void setSiteid(String siteid) {
		this.siteid = siteid;
	}

}
