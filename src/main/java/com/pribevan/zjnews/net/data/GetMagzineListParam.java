/*
 * Request body for one site's magazine list, sent with an addtime value as text.
 */
package com.pribevan.zjnews.net.data;

public class GetMagzineListParam extends BaseParam {

	private String siteid;

	private String addtime;

	public void setSiteid(String siteid) {
		this.siteid = siteid;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

}
