/*
 * Request body for one channel's list; unlike most requests, it sends the site id as a number.
 */
package com.pribevan.zjnews.net.data;

public class GetChannelListParam extends BaseParam {

	private String channelid;

	private int siteid;

	public void setChannelid(String channelid) {
		this.channelid = channelid;
	}

	public void setSiteid(int siteid) {
		this.siteid = siteid;
	}

}
