/*
 * Holds one choice of a vote (its id, text and number of votes cast) as plain fields with no
 * database mapping.
 */
package com.pribevan.zjnews.data;

/**
 * 选项列表
 * 
 * 
 */

public class OptionListData {


	/** 选项ID  **/
	private int optionid;
	
	/**选项名**/
	private String optioncontent;

	/** 选项投票数**/
	private int optioncount;

	public int getOptionid() {
		return optionid;
	}

	public void setOptionid(int optionid) {
		this.optionid = optionid;
	}

	public String getOptioncontent() {
		return optioncontent;
	}

	public void setOptioncontent(String optioncontent) {
		this.optioncontent = optioncontent;
	}

	/**
	 * optioncount only holds whatever value was last set; nothing here adds to it when a vote is
	 * cast.
	 */
	public int getOptioncount() {
		return optioncount;
	}

	public void setOptioncount(int optioncount) {
		this.optioncount = optioncount;
	}

}
