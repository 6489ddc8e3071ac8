/*
 * Focus news response whose NewsList begins as an empty list, so getNewsList gives an empty list
 * rather than null until setNewsList is called.
 */
package com.pribevan.zjnews.net.data;

import com.pribevan.zjnews.data.FocusNewsData;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取 聚焦新闻列表 或 焦点图 列表 的返回结果实体类
 * 
 */
public class GetFocusNewsListResult extends BaseResult{
	
	private List<FocusNewsData> NewsList = new ArrayList<FocusNewsData>();

	public List<FocusNewsData> getNewsList() {
		return NewsList;
	}

	public void setNewsList(List<FocusNewsData> newsList) {
		NewsList = newsList;
	}

	
}
