/*
 * Marks a news item as read by storing one keyed row with no other columns; if the id is in the
 * table, the item has been read.
 */
package com.pribevan.zjnews.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.pribevan.zjnews.db.dao.NewsReadRecordDao;

/**
 * 新闻已读记录
 *
 */
@DatabaseTable(daoClass = NewsReadRecordDao.class, tableName = "NewsReadRecordInfo")
public class NewsReadRecordInfo {

	/** 数据来源 + 数据ID, e.g. "1" + newsid **/
	@DatabaseField(id = true)
	private String id;

	public void setId(String id) {
		this.id = id;
	}
}
