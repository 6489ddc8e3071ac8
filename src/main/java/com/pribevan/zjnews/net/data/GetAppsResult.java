/*
 * Reply listing recommended apps; the list starts empty, so it is null only if the parser sets
 * null.
 */
package com.pribevan.zjnews.net.data;

import com.pribevan.zjnews.data.AppsData;

import java.util.ArrayList;
import java.util.List;

public class GetAppsResult extends BaseResult {

	private List<AppsData> APPList = new ArrayList<AppsData>();

	public List<AppsData> getAPPList() {
		return APPList;
	}

}
