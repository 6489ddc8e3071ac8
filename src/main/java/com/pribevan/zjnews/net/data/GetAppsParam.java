/*
 * Request body for the list of recommended apps, filtered by site id and type.
 */
package com.pribevan.zjnews.net.data;

public class GetAppsParam extends BaseParam {

	private String siteid;

	private String type;

	public void setSiteid(String siteid) {
		this.siteid = siteid;
	}

	public void setType(String type) {
		this.type = type;
	}

}
