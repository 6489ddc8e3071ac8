/*
 * Request parameters carrying a magazineid string that reads null until set; no action is set in
 * this class.
 */
package com.pribevan.zjnews.net.data;

/**
 * 获取期刊列表接口的请求参数
 * 
 */
public class GetMagazineStageParam extends BaseParam {
	
	// 期刊ID号
	private String magazineid; 

	public String getMagazineid() {
		return magazineid;
	}

	public void setMagazineid(String magazineid) {
		this.magazineid = magazineid;
	}
	
}
