/*
 * Request parameters whose constructor fixes the action to GetPicNewsByChannel, leaving only
 * channelid to set.
 */
package com.pribevan.zjnews.net.data;

public class GetFocusNewsListParam extends BaseParam {

	// 聚焦新闻列表
	private String channelid;

	public String getChannelid() {
		return channelid;
	}

	public void setChannelid(String channelid) {
		this.channelid = channelid;
	}

	public GetFocusNewsListParam() {
		super.setAction("GetPicNewsByChannel");
	}
}
