package com.pribevan.zjnews.net.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Ad response whose ADList starts as an empty list, so the getter does not return null unless
 * setADList is given null.
 */
public class AdInfoResult extends BaseResult {

	private List<ADList> ADList = new ArrayList<ADList>();

	public List<ADList> getADList() {
		return ADList;
	}

	public void setADList(List<ADList> aDList) {
		ADList = aDList;
	}

}
