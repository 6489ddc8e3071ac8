/*
 * Reply of the weather address, holding the nested weatherinfo object, with code and message
 * inherited.
 */
package com.pribevan.zjnews.net.data;

import com.pribevan.zjnews.data.WeatherInfo;

/**
 * Result of the weather URL: {"weatherinfo":{...}}.
 */
public class WeatherResult extends BaseResult {

	private WeatherInfo weatherinfo;

	public WeatherInfo getWeatherinfo() {
		return weatherinfo;
	}

}
