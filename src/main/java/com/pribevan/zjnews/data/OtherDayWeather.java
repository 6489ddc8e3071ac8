/*
 * Holds one day of the weather page forecast as display text. Unlike CityWeatherInfo, it keeps the
 * icon as a drawable name, not an id, so the view must turn it into a resource before drawing.
 */
package com.pribevan.zjnews.data;

/**
 * 天气页的一天预报
 *
 */
public class OtherDayWeather {

	/** 天气图标 drawable name **/
	private String weatherimg;

	/** 日期 **/
	private String date;

	/** 温度 **/
	private String temp;

	/** 星期 **/
	private String week;

	/** 风力 **/
	private String wind;

	/** 天气 **/
	private String weather;

	public String getWeatherimg() {
		return weatherimg;
	}

	public void setWeatherimg(String weatherimg) {
		this.weatherimg = weatherimg;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTemp() {
		return temp;
	}

	/**
	 * The whole temperature range is one string here, not separate high and low values.
	 */
	public void setTemp(String temp) {
		this.temp = temp;
	}

	public String getWeek() {
		return week;
	}

	public void setWeek(String week) {
		this.week = week;
	}

	public String getWind() {
		return wind;
	}

	public void setWind(String wind) {
		this.wind = wind;
	}

	public String getWeather() {
		return weather;
	}

	public void setWeather(String weather) {
		this.weather = weather;
	}
}
