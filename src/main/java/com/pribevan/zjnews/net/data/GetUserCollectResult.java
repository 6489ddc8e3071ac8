/*
 * Collection list response with a list that starts empty and an int total that reads 0 until set;
 * neither value is derived from the other.
 */
package com.pribevan.zjnews.net.data;

import com.pribevan.zjnews.data.NewsCollectionData;

import java.util.ArrayList;
import java.util.List;

public class GetUserCollectResult extends BaseResult {
	private List<NewsCollectionData> CollectList = new ArrayList<NewsCollectionData>();

	public List<NewsCollectionData> getCollectList() {
		return CollectList;
	}

	public void setCollectList(List<NewsCollectionData> collectList) {
		CollectList = collectList;
	}

	private int total;

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

}
