/*
 * Response type that adds a list of NewsListData to BaseResult, null until setNewsList is called.
 */
package com.pribevan.zjnews.net.data;

import com.pribevan.zjnews.data.NewsListData;

import java.util.List;

public class SearchNewsResult  extends BaseResult{
    private List<NewsListData> NewsList;

    public List<NewsListData> getNewsList() {
        return NewsList;
    }

    public void setNewsList(List<NewsListData> newsList) {
        NewsList = newsList;
    }
    
    
}
