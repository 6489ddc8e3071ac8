/*
 * Push list response. PushList has no initial value and reads null until set, while total reads 0
 * until set. The two are set separately.
 */
package com.pribevan.zjnews.net.data;

import com.pribevan.zjnews.data.PushNews;

import java.util.List;

public class GetPushResult extends BaseResult{

	private List<PushNews> PushList;
	
	public List<PushNews> getPushList() {
		return PushList;
	}

	public void setPushList(List<PushNews> pushList) {
		PushList = pushList;
	}
	
	private int total;

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

}
