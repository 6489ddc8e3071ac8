/*
 * Holds one page of news from a result: a total count and a NewsData list that starts empty, not
 * null.
 */
package com.pribevan.zjnews.data;

import java.util.ArrayList;
import java.util.List;

/**
 * 新闻父类
 * 
 * 
 */
public class NewsResultData {

	private int total;
	private List<NewsData> NewsList = new ArrayList<NewsData>();

	public List<NewsData> getNewsList() {
		return NewsList;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	/**
	 * total is set separately from the list, so it can differ from getNewsList().size().
	 */
	public void setNewsList(List<NewsData> newsList) {
		NewsList = newsList;
	}

}
