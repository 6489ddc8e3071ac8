/*
 * Describes one news item a user saved. It is a row of the UserCollectInfo table through ORMLite
 * with NewsCollectionDao, and an XML element that XStream names TSCollectionNews. The row is keyed
 * by newsid alone, so there is one stored row per news id regardless of userid, and saving the
 * same news for a second user targets that same row. It is Serializable so instances can travel in
 * serialized form.
 */
package com.pribevan.zjnews.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.pribevan.zjnews.db.dao.NewsCollectionDao;

import java.io.Serializable;

/**
 * 收藏信息
 * @category 用户收藏新闻数据
 *
 */
@DatabaseTable(daoClass = NewsCollectionDao.class,tableName = "UserCollectInfo")
@XStreamAlias("TSCollectionNews")
public class NewsCollectionData implements Serializable {


	/**
	 * A fixed serial version keeps serialized instances readable after compatible field changes;
	 * changing this number makes previously serialized data fail to load.
	 */
	private static final long serialVersionUID = -2189299013233805404L;

	/** 新闻ID**/
	@DatabaseField(id = true)
	private String newsid;

	/** 用户ID**/
	@DatabaseField
	private String userid;

	/** 收藏记录的主键ID**/
	@DatabaseField
	private String collectid;
	
	/** 新闻收藏的日期**/
	@DatabaseField
	private String collecttime;

	/** 新闻类型**/
	@DatabaseField
	private int newstype;

	/**
	 * Title, picture link and add time are stored on the row itself, so a saved list can be shown
	 * from this table alone.
	 */
	@DatabaseField
	private String newstitle;
	
	@DatabaseField
	private String newspicUrl;
	
	@DatabaseField
    private String addTime;

   

    public String getCollecttime() {
		return collecttime;
	}
	public void setCollecttime(String collecttime) {
		this.collecttime = collecttime;
	}
	public String getNewsid() {
		return newsid;
	}
	public void setNewsid(String newsid) {
		this.newsid = newsid;
	}
	
	public String getNewspicUrl() {
		return newspicUrl;
	}
	public void setNewspicUrl(String newspicUrl) {
		this.newspicUrl = newspicUrl;
	}
	public String getCollectid() {
		return collectid;
	}
	public void setCollectid(String collectid) {
		this.collectid = collectid;
	}
	public int getNewstype() {
		return newstype;
	}
	public void setNewstype(int newstype) {
		this.newstype = newstype;
	}

	public String getNewstitle() {
		return newstitle;
	}
	public void setNewstitle(String newstitle) {
		this.newstitle = newstitle;
	}
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}

    @Override
    public String toString() {
        // Leaves out addTime and ends with a newline, so concatenated dumps of several entries
        // print one per line.
        return "NewsCollectionData [newsid=" + newsid + ", newstitle="
                + newstitle + ", newspicUrl=" + newspicUrl + ", collectid="
                + collectid  + ", newstype=" + newstype
                + ", collecttime=" + collecttime + ", userid=" + userid + "]"
                + "\n";
    }
	public String getAddTime() {
		return addTime;
	}
	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}
}
