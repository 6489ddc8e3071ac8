/*
 * Wraps the NewsData list of a picture-set news result. The list starts empty, and unlike
 * NewsResultData there is no total count.
 */
package com.pribevan.zjnews.data;

import java.util.ArrayList;
import java.util.List;

/**
 * 组图新闻父类
 * 
 * 
 */
public class PicNewsResultData {

	private List<NewsData> NewsList = new ArrayList<NewsData>();

	public List<NewsData> getNewsList() {
		return NewsList;
	}

	public void setNewsList(List<NewsData> newsList) {
		NewsList = newsList;
	}

}
