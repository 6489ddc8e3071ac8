package com.pribevan.zjnews.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.pribevan.zjnews.db.dao.NewsDao;

/**
 * 新闻
 * 
 * 
 */
@DatabaseTable(daoClass = NewsDao.class ,tableName = "NewsData")
public class NewsData {

	/**新闻表id*/
	@DatabaseField(generatedId = true)
	private long id;//自增

	/** 新闻ID**/
	@DatabaseField
	private long newsid;
	
	/** 文章类型**/
	@DatabaseField
	private int type;

	/** 文章标题*/
	@DatabaseField
	private String title;

	/** 频道ID **/
	@DatabaseField
	private String channelid;

	/** 数据来源**/
	@DatabaseField
	private int datafrom;
	
	/** 角标 **/
	@DatabaseField
	private String showlabel;
	
	/**新闻图片**/
	@DatabaseField
	private String newspic;
	

	/**评论数**/
	@DatabaseField
	private int commentcount;
	
	/**点赞数**/
	@DatabaseField
	private int likecount;
	
	/** 排序编号**/
	@DatabaseField
	private int sortid;
	
	/** 点赞标识**/
	@DatabaseField
	private int favflg;

	/** 评论样式**/
	@DatabaseField
	private int commentstyle;
	
	/** 评论1内容  **/
	@DatabaseField
	private String commentcotent;

	/** 评论1用户  **/
	@DatabaseField
	private String commentusername;
	
	/** 导语 **/
	@DatabaseField
	private String introduction;



	/**
	 * newsid is not unique in this table, so a lookup by it may return several rows.
	 */
	public long getNewsid() {
		return newsid;
	}

	/**
	 * id is assigned by the database when the row is created through the DAO and written back into
	 * the object. It stays 0 on an object that was neither created that way nor set by hand.
	 */
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setNewsid(long newsid) {
		this.newsid = newsid;
	}

	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}

	public String getChannelid() {
		return channelid;
	}
	public void setChannelid(String channelid) {
		this.channelid = channelid;
	}
	public int getDatafrom() {
		return datafrom;
	}
	public void setDatafrom(int datafrom) {
		this.datafrom = datafrom;
	}

	public String getShowlabel() {
		return showlabel;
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
	public int getCommentcount() {
		return commentcount;
	}

	public void setCommentcount(int commentcount) {
		this.commentcount = commentcount;
	}
	public int getLikecount() {
		return likecount;
	}

	public void setLikecount(int likecount) {
		this.likecount = likecount;
	}
	/**
	 * sortid is stored per row; NewsDataCollection separately tracks a current sortid and how many
	 * items sharing it are still unshown.
	 */
	public int getSortid() {
		return sortid;
	}

	public void setSortid(int sortid) {
		this.sortid = sortid;
	}
	public int getFavflg() {
		return favflg;
	}

	public void setFavflg(int favflg) {
		this.favflg = favflg;
	}

	public int getCommentstyle() {
		return commentstyle;
	}
	public void setCommentstyle(int commentstyle) {
		this.commentstyle = commentstyle;
	}
	/**
	 * The accessors keep the spelling commentcotent, and the column name follows the field name,
	 * so renaming the field also renames the column the mapping reads.
	 */
	public String getCommentcotent() {
		return commentcotent;
	}

	public void setCommentcotent(String commentcotent) {
		this.commentcotent = commentcotent;
	}

	public String getCommentusername() {
		return commentusername;
	}

	public void setCommentusername(String commentusername) {
		this.commentusername = commentusername;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}
}
