/*
 * Request parameters holding a long issueid that reads 0 until set.
 */
package com.pribevan.zjnews.net.data;

public class GetMagazineDetailParam extends BaseParam {

	// 获取杂志详情
	private long issueid;

	public long getIssueid() {
		return issueid;
	}

	public void setIssueid(long issueid) {
		this.issueid = issueid;
	}

}
