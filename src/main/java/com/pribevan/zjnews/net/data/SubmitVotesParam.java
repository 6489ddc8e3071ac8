/*
 * Request body for a vote in poll voteid; optionid is a single string, so several chosen options
 * must be joined into it by the caller.
 */
package com.pribevan.zjnews.net.data;

public class SubmitVotesParam extends BaseParam {

	private String userid;

	private String sessionid;

	private long voteid;

	private String optionid;

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setSessionid(String sessionid) {
		this.sessionid = sessionid;
	}

	public void setVoteid(long voteid) {
		this.voteid = voteid;
	}

	public void setOptionid(String optionid) {
		this.optionid = optionid;
	}

}
