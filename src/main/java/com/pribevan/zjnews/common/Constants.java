/*
 * Keeps one fixed table of weather words, which callers test against a forecast text to choose an
 * icon.
 */
package com.pribevan.zjnews.common;

public class Constants {

	/**
	 * Weather words checked in this order with weather.contains(word); the first hit is looked up
	 * in res/raw/weather for the icon name. More specific words come first.
	 */
	public static final String[] WEATHER_INFO_LIST = { "雷阵雨", "暴雨", "大雨", "中雨", "小雨", "阵雨",
			"雨夹雪", "大雪", "中雪", "小雪", "雪", "雾", "阴", "多云", "晴" };
}
