/*
 * Push request parameters with two strings, pushtime and siteid. Both read null until set, and no
 * action is set in this class.
 */
package com.pribevan.zjnews.net.data;

public class GetPushParam extends BaseParam{
	private String pushtime;

	public String getPushtime() {
		return pushtime;
	}

	public void setPushtime(String pushtime) {
		this.pushtime = pushtime;
	}

	private String siteid;

	public String getSiteid() {
		return siteid;
	}

	public void setSiteid(String siteid) {
		this.siteid = siteid;
	}
	

}
