/*
 * Request body that asks for the advertisements of one type and site.
 */
package com.pribevan.zjnews.net.data;

public class AdInfoParam extends BaseParam {

	private String type;

	private String siteid;

	public void setType(String type) {
		this.type = type;
	}

	public void setSiteid(String siteid) {
		this.siteid = siteid;
	}

}
