/*
 * Request body that cancels the collection entry collectid, sent with the user id and session id
 * of the signed-in user.
 */
package com.pribevan.zjnews.net.data;

public class CancelCollectParam extends BaseParam {

	private String userid;

	private String sessionid;

	private String collectid;

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setSessionid(String sessionid) {
		this.sessionid = sessionid;
	}

	public void setCollectid(String collectid) {
		this.collectid = collectid;
	}

}
