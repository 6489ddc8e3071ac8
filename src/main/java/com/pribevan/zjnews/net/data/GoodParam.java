/*
 * Request body with a news id, a from value and the caller's user and session ids, all sent as
 * strings.
 */
package com.pribevan.zjnews.net.data;

public class GoodParam extends BaseParam {

	private String newsid;

	private String from;

	private String userid;

	private String sessionid;

	public void setNewsid(String newsid) {
		this.newsid = newsid;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setSessionid(String sessionid) {
		this.sessionid = sessionid;
	}

}
