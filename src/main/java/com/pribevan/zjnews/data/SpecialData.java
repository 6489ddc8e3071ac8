/*
 * Maps one news item of a special topic to the ORMLite table SpecialData, along with the topic's
 * header: top picture, introduction, editor note and editor name. Every row of a topic repeats
 * that header, so it can be read from any of the topic's rows. The key joins topic id and news id
 * as text, so one news item can have one row in each topic that holds it.
 */
package com.pribevan.zjnews.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.pribevan.zjnews.db.dao.SpecialDao;

/**
 * 专题新闻
 *
 */
@DatabaseTable(daoClass = SpecialDao.class, tableName = "SpecialData")
public class SpecialData {

	/**
	 * 专题ID + 新闻ID, e.g. "12" and 345 give "12345". A String although SpecialDao declares an
	 * Integer id type.
	 */
	@DatabaseField(id = true)
	private String id;

	/** 专题ID **/
	@DatabaseField
	private String specialid;

	/** 新闻ID **/
	@DatabaseField
	private long newsid;

	/** 新闻类型: 1/3 文章, 2 图集 **/
	@DatabaseField
	private int type;

	/** 标题 **/
	@DatabaseField
	private String title;

	/** 图片地址 **/
	@DatabaseField
	private String picUrl;

	/** 角标 **/
	@DatabaseField
	private String showlabel;

	/** 专题头图 **/
	@DatabaseField
	private String toppic;

	/** 专题导语 **/
	@DatabaseField
	private String introduction;

	/** 编者按 **/
	@DatabaseField
	private String editorNote;

	/** 编者 **/
	@DatabaseField
	private String editorName;

	/**
	 * The id must be set before saving, since ORMLite uses it as the row key and does not generate
	 * it.
	 */
	public void setId(String id) {
		this.id = id;
	}

	public String getSpecialid() {
		return specialid;
	}

	/**
	 * The topic id is also stored alone, so a topic's rows can be found by this column without
	 * taking the joined id apart.
	 */
	public void setSpecialid(String specialid) {
		this.specialid = specialid;
	}

	public long getNewsid() {
		return newsid;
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

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	/**
	 * showlabel and editorName have setters but no getters, so this class only writes them to the
	 * table.
	 */
	public void setShowlabel(String showlabel) {
		this.showlabel = showlabel;
	}

	public String getToppic() {
		return toppic;
	}

	public void setToppic(String toppic) {
		this.toppic = toppic;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public String getEditorNote() {
		return editorNote;
	}

	public void setEditorNote(String editorNote) {
		this.editorNote = editorNote;
	}

	public void setEditorName(String editorName) {
		this.editorName = editorName;
	}
}
