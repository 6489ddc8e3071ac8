/*
 * Request body for a user submission with title, text, pictures and address, sent with the user,
 * session and site ids. Every value is a string.
 */
package com.pribevan.zjnews.net.data;

public class ContributeSubmitParam extends BaseParam {

	private String userid;

	private String sessionid;

	private String siteid;

	private String title;

	private String content;

	private String pictures;

	private String address;

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setSessionid(String sessionid) {
		this.sessionid = sessionid;
	}

	public void setSiteid(String siteid) {
		this.siteid = siteid;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * pictures is a single string, so several pictures must already be joined into it by the
	 * caller.
	 */
	public void setPictures(String pictures) {
		this.pictures = pictures;
	}

	public void setAddress(String address) {
		this.address = address;
	}

}
