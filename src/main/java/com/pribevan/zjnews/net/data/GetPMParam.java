/*
 * Request parameters whose constructor sets the action to GetPM, leaving only cityname to fill.
 */
package com.pribevan.zjnews.net.data;

public class GetPMParam extends BaseParam {

	private String cityname;
	
	public String getCityname() {
		return cityname;
	}

	public void setCityname(String cityname) {
		this.cityname = cityname;
	}

	public GetPMParam() {
		super.setAction("GetPM");
	}

}
