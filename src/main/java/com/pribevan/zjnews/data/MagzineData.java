/*
 * Maps one magazine to a row of the magzinedata table through ORMLite, with MagzinesDao as its
 * DAO. The magazine id is a caller-set long primary key. The latest issue, add time and picture
 * link are all stored as strings.
 */
package com.pribevan.zjnews.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.pribevan.zjnews.db.dao.MagzinesDao;

/**
 * 杂志
 * 
 * 
 */
@DatabaseTable(daoClass = MagzinesDao.class ,tableName = "magzinedata")
public class MagzineData {
	/*** 杂志ID  **/
	@DatabaseField(id=true)
	private long magazineid;

	/*** 杂志名称  **/
	@DatabaseField
	private String magazinename;
	
	/*** 杂志最新一期 **/
	@DatabaseField
	private String latelyissue;
	
	/*** 杂志添加时间 **/
	@DatabaseField
	private String addtime;
	/**
	 * picUrl is declared below its accessors but is still a mapped column like the other annotated
	 * fields.
	 */
	public String getPicUrl() {
		return picUrl;
	}


	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	/** 杂志图片链接**/
	@DatabaseField
	private String picUrl;

	/**
	 * magazineid is a long here, while MagazineIssueData keeps magazineid as a String, so linking
	 * an issue to its magazine needs a conversion between the two types.
	 */
	public long getMagazineid() {
		return magazineid;
	}
	public void setMagazineid(long magazineid) {
		this.magazineid = magazineid;
	}
	public String getMagazinename() {
		return magazinename;
	}
	public void setMagazinename(String magazinename) {
		this.magazinename = magazinename;
	}
	public String getLatelyissue() {
		return latelyissue;
	}
	public void setLatelyissue(String latelyissue) {
		this.latelyissue = latelyissue;
	}

	public String getAddtime() {
		return addtime;
	}
	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

}
