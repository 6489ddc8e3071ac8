/*
 * Issue list response; issueList starts empty, so getIssueList returns an empty list instead of
 * null until setIssueList replaces it.
 */
package com.pribevan.zjnews.net.data;

import com.pribevan.zjnews.data.MagazineIssueData;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取期刊列表接口的返回参数
 *
 * 
 */
public class GetMagazineStageResult extends BaseResult {

	// 期刊列表
	private List<MagazineIssueData> issueList = new ArrayList<MagazineIssueData>();

	public List<MagazineIssueData> getIssueList() {
		return issueList;
	}

	public void setIssueList(List<MagazineIssueData> issueList) {
		this.issueList = issueList;
	}

}
