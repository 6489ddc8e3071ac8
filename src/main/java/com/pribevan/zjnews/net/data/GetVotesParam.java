/*
 * Request body that asks for the polls of the channel given by channelid.
 */
package com.pribevan.zjnews.net.data;

public class GetVotesParam extends BaseParam {

	private String channelid;

	public void setChannelid(String channelid) {
		this.channelid = channelid;
	}

}
