/*
 * BaseParam subclass holding five strings: device token, channel ids, device type, push state and
 * site id. Every field, pushstate included, is a plain String that is null until set, and no
 * action is set in a constructor, unlike the unbind params.
 */
package com.pribevan.zjnews.net.data;

public class UpdateDeviceInfoParam extends BaseParam {
	private String devicetoken;
	private String channelids;
	private String devicetype;
	private String pushstate;
	private String siteid;
	public String getDevicetoken() {
		return devicetoken;
	}
	public void setDevicetoken(String devicetoken) {
		this.devicetoken = devicetoken;
	}
	public String getChannelids() {
		return channelids;
	}
	public void setChannelids(String channelids) {
		this.channelids = channelids;
	}
	public String getDevicetype() {
		return devicetype;
	}
	public void setDevicetype(String devicetype) {
		this.devicetype = devicetype;
	}
	public String getPushstate() {
		return pushstate;
	}
	public void setPushstate(String pushstate) {
		this.pushstate = pushstate;
	}
	public String getSiteid() {
		return siteid;
	}
	public void setSiteid(String siteid) {
		this.siteid = siteid;
	}
	
	
	
	
	
}
