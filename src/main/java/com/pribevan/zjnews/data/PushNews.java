/*
 * Maps one received push message to a row of the PushNews table through ORMLite, with MessageDao
 * as its DAO and the push message id as the key. Besides title, label, picture and push time, it
 * stores the news type, data source and data id as plain ints. toString lists all eight fields on
 * one line.
 */
package com.pribevan.zjnews.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.pribevan.zjnews.db.dao.MessageDao;

/**
 * 推送消息
 * 
 * 
 */
@DatabaseTable(daoClass = MessageDao.class, tableName = "PushNews")
public class PushNews {

    /** 推送消息ID */
    @DatabaseField(id = true)
    private long pushnewsid;
	/** 新闻标题*/
	@DatabaseField
    private String newstitle;

	/** 角标**/
	@DatabaseField
    private String showlabel;
	
	/** 头图**/
	@DatabaseField
    private String newspic;
	
	/** 推送时间**/
	@DatabaseField
    private String pushtime;
	
	/** 新闻类型 **/
	@DatabaseField
    private int newstype;

	/** 数据来源 **/
	@DatabaseField
	private int datafrom;

	/** 数据ID **/
	@DatabaseField
    private int dataid;

    public String getNewstitle() {
        return newstitle;
    }

    public void setNewstitle(String newstitle) {
        this.newstitle = newstitle;
    }

    public String getShowlabel() {
        return showlabel;
    }

    /**
     * pushnewsid is the primary key and is not generated, so storing a second message with the
     * same id targets the same row.
     */
    public long getPushnewsid() {
		return pushnewsid;
	}
	public void setPushnewsid(long pushnewsid) {
		this.pushnewsid = pushnewsid;
	}
	/**
	 * dataid is an int while NewsData keeps newsid as a long, so a news id above the int range
	 * cannot be carried here unchanged.
	 */
	public int getDataid() {
		return dataid;
	}

	public void setDataid(int dataid) {
		this.dataid = dataid;
	}

	public int getNewstype() {
		return newstype;
	}

	public void setNewstype(int newstype) {
		this.newstype = newstype;
	}

	public void setShowlabel(String showlabel) {
        this.showlabel = showlabel;
    }

    public String getNewspic() {
        return newspic;
    }

    public void setNewspic(String newspic) {
        this.newspic = newspic;
    }

    /**
     * pushtime is kept as text, so ordering rows by it compares strings rather than times.
     */
    public String getPushtime() {
        return pushtime;
    }

    public void setPushtime(String pushtime) {
        this.pushtime = pushtime;
    }

	public int getDatafrom() {
		return datafrom;
	}

	public void setDatafrom(int datafrom) {
		this.datafrom = datafrom;
	}

	@Override
    public String toString() {
        return "PushNews [pushnewsid=" + pushnewsid + ", newstitle=" + newstitle + ", showlabel="
                + showlabel + ", newspic=" + newspic + ", pushtime=" + pushtime + ", newstype="
                + newstype + ", datafrom=" + datafrom + ", dataid=" + dataid + "]";
    }
}
