/*
 * Channel list response whose list starts empty, so getChannelList returns an empty list rather
 * than null until setChannelList replaces it.
 */
package com.pribevan.zjnews.net.data;

import com.pribevan.zjnews.data.Channel;

import java.util.ArrayList;
import java.util.List;

public class GetChannelListResult extends BaseResult {

	private List<Channel> ChannelList = new ArrayList<Channel>();

	public List<Channel> getChannelList() {
		return ChannelList;
	}

	public void setChannelList(List<Channel> channelList) {
		ChannelList = channelList;
	}

}
