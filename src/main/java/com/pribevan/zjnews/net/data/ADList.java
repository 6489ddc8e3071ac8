/*
 * Holds one read-only advertisement entry; with getters only, its values come from the parsed
 * reply and stay as parsed.
 */
package com.pribevan.zjnews.net.data;

/**
 * One advertisement of AdInfoResult; info is the link opened when it is tapped.
 */
public class ADList {

	private String title;

	private String picUrl;

	private String info;

	public String getTitle() {
		return title;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public String getInfo() {
		return info;
	}

}
