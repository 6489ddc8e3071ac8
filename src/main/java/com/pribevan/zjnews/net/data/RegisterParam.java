/*
 * Request body for a new account, built from login name, password, phone and site id, all strings
 * set by the caller.
 */
package com.pribevan.zjnews.net.data;

public class RegisterParam extends BaseParam {

	private String loginname;

	private String password;

	private String phone;

	private String siteid;

	public void setLoginname(String loginname) {
		this.loginname = loginname;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setSiteid(String siteid) {
		this.siteid = siteid;
	}

}
