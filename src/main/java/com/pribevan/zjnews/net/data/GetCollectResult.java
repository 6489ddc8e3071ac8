/*
 * Pairs a collection list that starts empty with an int total that reads 0 until set. The two are
 * set separately, so the list's size need not equal total.
 */
package com.pribevan.zjnews.net.data;

import com.pribevan.zjnews.data.NewsCollectionData;

import java.util.ArrayList;
import java.util.List;

public class GetCollectResult extends BaseResult {
	
	private List<NewsCollectionData> CollectList = new ArrayList<NewsCollectionData>();
	private int total;

	public List<NewsCollectionData> getCollectList() {
		return CollectList;
	}

	public void setCollectList(List<NewsCollectionData> collectList) {
		CollectList = collectList;
	}
	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}
}
