package com.pribevan.zjnews.net.data;

/**
 * Request parameters for binding a QQ account: the user id, the Tencent account and the session id
 * as plain strings on top of BaseParam. The constructor sets no action, and every field reads null
 * until set.
 */
public class BindQQParam extends BaseParam {
	private String userid;
	private String tencentaccount;
	private String sessionid;
	

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getTencentaccount() {
		return tencentaccount;
	}

	public void setTencentaccount(String tencentaccount) {
		this.tencentaccount = tencentaccount;
	}

	public String getSessionid() {
		return sessionid;
	}

	public void setSessionid(String sessionid) {
		this.sessionid = sessionid;
	}
	
	
}
