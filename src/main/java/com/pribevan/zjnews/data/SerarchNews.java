/*
 * Stores one search keyword with the time it was searched. The keyword is the primary key, so a
 * keyword is held at most once and saving it again must update its row.
 */
package com.pribevan.zjnews.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.pribevan.zjnews.db.dao.SearchNewsDao;

/**
 * 搜索记录
 *
 */
@DatabaseTable(daoClass = SearchNewsDao.class, tableName = "SerarchNews")
public class SerarchNews {

	/** 搜索关键字, the key of the row (column "Title") **/
	@DatabaseField(id = true)
	private String Title;

	/** 搜索时间 (column "Time") **/
	@DatabaseField
	private String Time;

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public void setTime(String time) {
		Time = time;
	}
}
