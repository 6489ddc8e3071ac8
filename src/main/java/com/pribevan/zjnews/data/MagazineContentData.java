/*
 * Stores one issue's content as a row of the MagazineContentData table through ORMLite, with
 * MagazineDetailDao as its DAO and the issue id as the key.
 */
package com.pribevan.zjnews.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.pribevan.zjnews.db.dao.MagazineDetailDao;

/**
 * 期刊内容
 *
 */
@DatabaseTable(daoClass = MagazineDetailDao.class,tableName="MagazineContentData")
public class MagazineContentData {

    /** 期刊ID **/
    @DatabaseField(id = true)
    private long issueid;
    /** 期刊内容**/
    @DatabaseField
    private String content;

    /**
     * issueid is the primary key and is set by the caller, not generated, so each issue id has at
     * most one content row.
     */
    public long getIssueid() {
        return issueid;
    }
    public void setIssueid(long issueid) {
        this.issueid = issueid;
    }
    public String getContent() {
        return content;
    }
    public void setContent(String content) {
        this.content = content;
    }


}
