/*
 * Counts how often each city name is chosen, with one MostSelectCityData row per name keyed by an
 * Integer id. save increments the count for a name, getFive returns the five most chosen, and
 * getAll returns every row.
 */
package com.pribevan.zjnews.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.pribevan.zjnews.data.MostSelectCityData;
import com.pribevan.zjnews.db.DatabaseHelper;

import java.sql.SQLException;
import java.util.List;

public class MostSelectCityDataDao extends BaseDaoImpl<MostSelectCityData, Integer> {

    public MostSelectCityDataDao(DatabaseHelper helper) throws SQLException {
        super(helper.getConnectionSource(), MostSelectCityData.class);
    }

    public MostSelectCityDataDao(ConnectionSource connectionSource, Class<MostSelectCityData> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public List<MostSelectCityData> getAll() throws SQLException {
        return queryForAll();
    }

    public List<MostSelectCityData> getFive() throws SQLException {
        QueryBuilder<MostSelectCityData, Integer> mQueryBuilder = queryBuilder();
        // Orders by count, descending, then takes five rows from the start; with fewer than five
        // rows, all are returned. Rows with equal counts have no set order.
        mQueryBuilder.orderBy("count", false);
        mQueryBuilder.offset(0L).limit(5L);
        return query(mQueryBuilder.prepare());
    }

    /**
     * Matches the name exactly on cityName. A known name gets its stored count plus one under its
     * stored id, so a count of 3 becomes 4. A new name starts at count 1 and takes the current row
     * count as its id: with three rows stored, the new city gets id 3. createOrUpdate then updates
     * or inserts by that id.
     */
    public void save(String name) throws SQLException {
        MostSelectCityData mMostSelectCityData = new MostSelectCityData();
        mMostSelectCityData.setCityName(name);
        List<MostSelectCityData> mMostSelectCityDataList = queryForEq(
                "cityName", name);

        if (null != mMostSelectCityDataList && mMostSelectCityDataList.size() > 0) {
            mMostSelectCityData.setCount(mMostSelectCityDataList.get(0).getCount() + 1L);
            mMostSelectCityData.setId(mMostSelectCityDataList.get(0).getId());

        } else {
            mMostSelectCityData.setCount(1L);
            mMostSelectCityData.setId(queryForAll().size());

        }
        createOrUpdate(mMostSelectCityData);
    }
}
