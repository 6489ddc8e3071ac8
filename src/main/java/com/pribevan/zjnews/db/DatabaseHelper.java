/*
 * Opens the app's SQLite database through OrmLite and builds its schema when the file is first
 * created. Android calls onCreate only when the database does not yet exist, and onCreate hands
 * the connection source to createTables, which creates each entity table in turn. A SQLException
 * from any table is printed and swallowed, so onCreate returns normally and the tables after the
 * failing one are not attempted. onUpgrade does nothing, so raising the version number leaves
 * existing tables as they are.
 */
package com.pribevan.zjnews.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.pribevan.zjnews.data.Channel;
import com.pribevan.zjnews.data.Comment;
import com.pribevan.zjnews.data.FocusNewsData;
import com.pribevan.zjnews.data.MagazineContentData;
import com.pribevan.zjnews.data.MagazineIssueData;
import com.pribevan.zjnews.data.MagzineData;
import com.pribevan.zjnews.data.MostSelectCityData;
import com.pribevan.zjnews.data.NewsCollectionData;
import com.pribevan.zjnews.data.NewsData;
import com.pribevan.zjnews.data.NewsReadRecordInfo;
import com.pribevan.zjnews.data.Option;
import com.pribevan.zjnews.data.PushNews;
import com.pribevan.zjnews.data.SerarchNews;
import com.pribevan.zjnews.data.SpecialData;
import com.pribevan.zjnews.data.VoteData;
import com.pribevan.zjnews.data.VoteDetailData;
import com.pribevan.zjnews.net.data.NewsDetail;

import java.sql.SQLException;

/**
 * Helper for the SQLite file "PribeVan.db", schema version 1. Every entity table listed in
 * createTables is created here, so a new entity class needs a line there too.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	/**
	 * Passes a null cursor factory, so SQLite uses its default cursors. Android compares the
	 * version 1 given here with the stored version to choose between onCreate and onUpgrade.
	 */
	public DatabaseHelper(Context context) {
		super(context, "PribeVan.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		try {
			createTables(db, connectionSource);
		} catch (SQLException e) {
			// Execution stops at the first failing table, so the tables listed after it stay
			// missing. onCreate does not run again for an existing file, so they are never created
			// later.
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion,
	                      int newVersion) {
	}

	/**
	 * Uses createTableIfNotExists, so a table that already exists is skipped instead of raising an
	 * error. The db argument is unused; all work goes through the connection source.
	 */
	private void createTables(SQLiteDatabase db, ConnectionSource connectionSource) throws SQLException {
		TableUtils.createTableIfNotExists(connectionSource, NewsDetail.class);
		TableUtils.createTableIfNotExists(connectionSource, SerarchNews.class);
		TableUtils.createTableIfNotExists(connectionSource, NewsData.class);
		TableUtils.createTableIfNotExists(connectionSource, FocusNewsData.class);
		TableUtils.createTableIfNotExists(connectionSource, Channel.class);
		TableUtils.createTableIfNotExists(connectionSource, SpecialData.class);
		TableUtils.createTableIfNotExists(connectionSource, NewsCollectionData.class);
		TableUtils.createTableIfNotExists(connectionSource, VoteData.class);
		TableUtils.createTableIfNotExists(connectionSource, VoteDetailData.class);
		TableUtils.createTableIfNotExists(connectionSource, Option.class);
		TableUtils.createTableIfNotExists(connectionSource, PushNews.class);
		TableUtils.createTableIfNotExists(connectionSource, Comment.class);
		TableUtils.createTableIfNotExists(connectionSource, MagazineContentData.class);
		TableUtils.createTableIfNotExists(connectionSource, MagazineIssueData.class);
		TableUtils.createTableIfNotExists(connectionSource, MagzineData.class);
		TableUtils.createTableIfNotExists(connectionSource, MostSelectCityData.class);
		TableUtils.createTableIfNotExists(connectionSource, NewsReadRecordInfo.class);
	}

}
