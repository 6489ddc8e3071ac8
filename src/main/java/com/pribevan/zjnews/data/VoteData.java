/*
 * Maps one vote activity to a row of the ORMLite table VoteData, with VoteDao named as its DAO
 * class; plain columns hold the picture URL, total vote count and title.
 */
package com.pribevan.zjnews.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.pribevan.zjnews.db.dao.VoteDao;

/**
 * 专题活动ID表
 * 包名:com.pribevan.zjnews.data
 */
@DatabaseTable(tableName = "VoteData", daoClass = VoteDao.class)
public class VoteData {
    /**
     * voteid is the primary key, declared with id = true rather than generatedId, so the caller
     * assigns it before saving and it identifies each row.
     */
    @DatabaseField(id = true)
    private long voteid;
    /**
     * 活动图片
     */
    @DatabaseField
    private String picUrl;
    /**
     * 总票数
     */
    @DatabaseField
    private int totalvotes;
    /**
     * 活动标题
     */
    @DatabaseField
    private String title;

    public long getVoteid() {
        return voteid;
    }

    public void setVoteid(long voteid) {
        this.voteid = voteid;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public int getTotalvotes() {
        return totalvotes;
    }

    public void setTotalvotes(int totalvotes) {
        this.totalvotes = totalvotes;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
