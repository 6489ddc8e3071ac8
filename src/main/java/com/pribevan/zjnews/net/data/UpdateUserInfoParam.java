/*
 * Request body that changes the signed-in user's name, portrait or password, sent with the user
 * and session ids. Any field left unset stays null.
 */
package com.pribevan.zjnews.net.data;

public class UpdateUserInfoParam extends BaseParam {

	private String userid;

	private String sessionid;

	private String username;

	private String portrait;

	private String password;

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setSessionid(String sessionid) {
		this.sessionid = sessionid;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}

	public void setPassword(String password) {
		this.password = password;
	}

}
