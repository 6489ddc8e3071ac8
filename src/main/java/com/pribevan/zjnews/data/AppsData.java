/*
 * Holds one recommended app read from a server reply; it has getters only, so its fields are set
 * just by the reply parser.
 */
package com.pribevan.zjnews.data;

/**
 * 应用推荐
 *
 */
public class AppsData {

	/** 应用名 **/
	private String appname;

	/** 图标地址 **/
	private String iconUrl;

	/** 推荐语 **/
	private String recommend;

	/** 包名 **/
	private String packagename;

	/** 下载地址 **/
	private String downloadurl;

	public String getAppname() {
		return appname;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getRecommend() {
		return recommend;
	}

	public String getPackagename() {
		return packagename;
	}

	public String getDownloadurl() {
		return downloadurl;
	}
}
