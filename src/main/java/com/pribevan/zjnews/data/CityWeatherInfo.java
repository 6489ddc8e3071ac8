/*
 * Holds one row of the weather strip on a city news page: an icon as a drawable resource id, plus
 * date, weekday, condition, temperature range, wind and PM2.5 as display text. Every value but the
 * icon is a string, so callers format it before setting and the view shows it as it stands.
 */
package com.pribevan.zjnews.data;

/**
 * 城市新闻页的天气行
 *
 */
public class CityWeatherInfo {

	/** 天气图标 drawable resource id **/
	private int weatherimgSour;

	/** 日期 **/
	private String date;

	/** 星期 **/
	private String week;

	/** 天气 **/
	private String weather;

	/** 最高温 **/
	private String highTemp;

	/** 最低温 **/
	private String lowTemp;

	/** 风力 **/
	private String wind;

	/** PM2.5 **/
	private String pmValue;

	public int getWeatherimgSour() {
		return weatherimgSour;
	}

	/**
	 * Takes a resource id ready for an image view, unlike OtherDayWeather, which keeps only a
	 * name.
	 */
	public void setWeatherimgSour(int weatherimgSour) {
		this.weatherimgSour = weatherimgSour;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getWeek() {
		return week;
	}

	public void setWeek(String week) {
		this.week = week;
	}

	public String getWeather() {
		return weather;
	}

	public void setWeather(String weather) {
		this.weather = weather;
	}

	public String getHighTemp() {
		return highTemp;
	}

	public void setHighTemp(String highTemp) {
		this.highTemp = highTemp;
	}

	public String getLowTemp() {
		return lowTemp;
	}

	public void setLowTemp(String lowTemp) {
		this.lowTemp = lowTemp;
	}

	public String getWind() {
		return wind;
	}

	public void setWind(String wind) {
		this.wind = wind;
	}

	public String getPmValue() {
		return pmValue;
	}

	public void setPmValue(String pmValue) {
		this.pmValue = pmValue;
	}
}
