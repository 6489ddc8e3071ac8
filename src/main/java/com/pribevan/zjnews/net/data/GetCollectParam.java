/*
 * Request body for a user's collection list of one type and site, sent with the user and session
 * ids.
 */
package com.pribevan.zjnews.net.data;

public class GetCollectParam extends BaseParam {

	private String userid;

	private String sessionid;

	private String type;

	private String siteid;

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setSessionid(String sessionid) {
		this.sessionid = sessionid;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setSiteid(String siteid) {
		this.siteid = siteid;
	}

}
