/*
 * Request body for one channel's news list; sortid and userid are sent as numbers, while channelid
 * is text.
 */
package com.pribevan.zjnews.net.data;

public class GetNewsListParam extends BaseParam {

	private String channelid;

	private int sortid;

	private int userid;

	public void setChannelid(String channelid) {
		this.channelid = channelid;
	}

	public void setSortid(int sortid) {
		this.sortid = sortid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

}
