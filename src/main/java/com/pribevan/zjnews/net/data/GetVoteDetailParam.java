/*
 * Vote detail request parameters pairing a long voteid, which reads 0 until set, with a userid
 * string; no action is set in this class.
 */
package com.pribevan.zjnews.net.data;

public class GetVoteDetailParam extends BaseParam {

	private long voteid;
	private String userid;

	public long getVoteid() {
		return voteid;
	}

	public void setVoteid(long voteid) {
		this.voteid = voteid;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}
}
