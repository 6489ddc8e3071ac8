/*
 * Holds one row of the frequently chosen cities table: a city name and how many times it was
 * picked. The id is the primary key and is not generated by the table.
 */
package com.pribevan.zjnews.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.pribevan.zjnews.db.dao.MostSelectCityDataDao;

/**
 * 常选城市
 *
 */
@DatabaseTable(daoClass = MostSelectCityDataDao.class, tableName = "MostSelectCityData")
public class MostSelectCityData {

	/** id, assigned by MostSelectCityDataDao **/
	@DatabaseField(id = true)
	private int id;

	/** 城市名 **/
	@DatabaseField
	private String cityName;

	/** 选择次数 **/
	@DatabaseField
	private long count;

	public int getId() {
		return id;
	}

	/**
	 * The id must be set before saving; one already stored makes the save refer to that city's
	 * row.
	 */
	public void setId(int id) {
		this.id = id;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public long getCount() {
		return count;
	}

	public void setCount(long count) {
		this.count = count;
	}
}
