/*
 * News list response with two lists, NewsData items and FocusNewsData picture items. Each list
 * starts empty, so its getter returns null only if a setter was passed null.
 */
package com.pribevan.zjnews.net.data;

import com.pribevan.zjnews.data.FocusNewsData;
import com.pribevan.zjnews.data.NewsData;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取栏目新闻列表的返回结果实体类
 * 
 */
public class GetNewsListResult extends BaseResult {
	private List<NewsData> NewsList = new ArrayList<NewsData>();

	private List<FocusNewsData> PicNewsList = new ArrayList<FocusNewsData>();
	//当前栏目下的历史新闻剩余条数
	private int remaindCount;

	public List<NewsData> getNewsList() {
		return NewsList;
	}

	public void setNewsList(List<NewsData> newsList) {
		NewsList = newsList;
	}

	public List<FocusNewsData> getPicNewsList() {
		return PicNewsList;
	}

	public void setPicNewsList(List<FocusNewsData> picNewsList) {
		PicNewsList = picNewsList;
	}

	public int getRemaindCount() {
		return remaindCount;
	}

	public void setRemaindCount(int remaindCount) {
		this.remaindCount = remaindCount;
	}

}
