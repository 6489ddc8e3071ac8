/*
 * Magazine list response pairing a list that starts empty with a total that reads 0 until set. The
 * two are set independently, so the list's size need not match total.
 */
package com.pribevan.zjnews.net.data;

import com.pribevan.zjnews.data.MagzineData;

import java.util.ArrayList;
import java.util.List;

/**
 * 杂志列表返回结构
 * 
 */
public class GetMagzineListResult extends BaseResult {

	private List<MagzineData> magazineList = new ArrayList<MagzineData>();

	private int total;

	public List<MagzineData> getMagazineList() {
		return magazineList;
	}

	public void setMagazineList(List<MagzineData> magazineList) {
		this.magazineList = magazineList;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

}
