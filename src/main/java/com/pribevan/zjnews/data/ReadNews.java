/*
 * Holds the date label of one entry in the read news list.
 */
package com.pribevan.zjnews.data;

/**
 * 已读新闻列表项
 *
 */
public class ReadNews {

	/** 日期 **/
	private String date;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
