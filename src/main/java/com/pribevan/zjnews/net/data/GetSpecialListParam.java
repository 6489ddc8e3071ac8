/*
 * Request parameters carrying a specialid string that reads null until set; no action is set in
 * this class.
 */
package com.pribevan.zjnews.net.data;

public class GetSpecialListParam extends BaseParam{

	private String specialid;

	public String getSpecialid() {
		return specialid;
	}

	public void setSpecialid(String specialid) {
		this.specialid = specialid;
	}
	
	
}
