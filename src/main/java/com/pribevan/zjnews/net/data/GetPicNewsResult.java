/*
 * Picture-area news response whose NewsList has no initial value, so getNewsList returns null
 * until setNewsList is called.
 */
package com.pribevan.zjnews.net.data;

import com.pribevan.zjnews.data.NewsListData;

import java.util.List;

/**
 * 获取新闻列表的对应的图片区域固定的图片
 * 
 */
public class GetPicNewsResult extends BaseResult {

	private List<NewsListData> NewsList;

	public List<NewsListData> getNewsList() {
		return NewsList;
	}

	public void setNewsList(List<NewsListData> newsList) {
		NewsList = newsList;
	}
	
    
    
}
