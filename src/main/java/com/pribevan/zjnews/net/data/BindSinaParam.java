package com.pribevan.zjnews.net.data;

/**
 * Request parameters for binding a Sina account: the user id, the Sina account and the session id
 * as strings on top of BaseParam. No action is set in this class, and every field reads null until
 * set.
 */
public class BindSinaParam extends BaseParam {
	private String userid;
	private String sinaaccount;
	private String sessionid;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getSinaaccount() {
		return sinaaccount;
	}

	public void setSinaaccount(String sinaaccount) {
		this.sinaaccount = sinaaccount;
	}

	public String getSessionid() {
		return sessionid;
	}

	public void setSessionid(String sessionid) {
		this.sessionid = sessionid;
	}

}
