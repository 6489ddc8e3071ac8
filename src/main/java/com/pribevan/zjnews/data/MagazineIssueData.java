/*
 * Maps one magazine issue to a row of the MagazineIssueData table through ORMLite, with
 * MagazineIssueDao as its DAO. The row is keyed by a caller-set numeric dataid. The owning
 * magazine's id is kept as a string column, so an issue refers to its magazine only by value, not
 * by a foreign key.
 */
package com.pribevan.zjnews.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.pribevan.zjnews.db.dao.MagazineIssueDao;

/**
 * 期刊类
 *
 */
@DatabaseTable(daoClass = MagazineIssueDao.class,tableName = "MagazineIssueData")
public class MagazineIssueData {

    /** 期刊ID**/
	@DatabaseField(id = true)
    private long dataid;
    /** 期刊名**/
	@DatabaseField
    private String issuename;
	/** 杂志ID**/
	@DatabaseField
	private String magazineid;
    /** 期刊添加时间**/
    @DatabaseField
    private String addtime;
	public String getMagazineid() {
		return magazineid;
	}
	public void setMagazineid(String magazineid) {
		this.magazineid = magazineid;
	}
	public String getIssuename() {
		return issuename;
	}
	public void setIssuename(String issuename) {
		this.issuename = issuename;
	}
	public String getAddtime() {
		return addtime;
	}
	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}



	/**
	 * dataid is the primary key and is not generated, so two issues given the same id share one
	 * row key.
	 */
	public void setDataid(long dataid) {
		this.dataid = dataid;
	}

	public long getDataid() {
		return dataid;
	}
	

	
}
