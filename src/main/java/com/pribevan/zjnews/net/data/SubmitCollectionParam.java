/*
 * Request body that adds a news item to the signed-in user's collection, sent with the user and
 * session ids and the site id.
 */
package com.pribevan.zjnews.net.data;

public class SubmitCollectionParam extends BaseParam {

	private String newsid;

	private String userid;

	private String sessionid;

	private String siteid;

	public void setNewsid(String newsid) {
		this.newsid = newsid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setSessionid(String sessionid) {
		this.sessionid = sessionid;
	}

	public void setSiteid(String siteid) {
		this.siteid = siteid;
	}

}
