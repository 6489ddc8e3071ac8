package com.pribevan.zjnews.net.data;

import java.util.ArrayList;
import java.util.List;

public class GetUserCollectResult extends BaseResult {
	/**
	 * Starts empty. The total below defaults to 0 and is kept separately from this list.
	 */
	private List<CollectList> CollectList = new ArrayList<CollectList>();

	public List<CollectList> getCollectList() {
		return CollectList;
	}

	public void setCollectList(List<CollectList> collectList) {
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
