/*
 * Maps one poll to the ORMLite table VoteDetailData and also receives polls from the server. The
 * poll id is the primary key, so saving a poll whose id is already stored replaces it. Poll state
 * is held in integer flags: votestype 2 allows several options, dateFlg 0 marks a closed poll and
 * votesflg 1 marks one the user has voted in. The option list has no column, so a poll read from
 * the table alone has no options.
 */
package com.pribevan.zjnews.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.pribevan.zjnews.db.dao.VoteDetailDao;

import java.util.ArrayList;
import java.util.List;

/**
 * 投票详情
 *
 */
@DatabaseTable(daoClass = VoteDetailDao.class, tableName = "VoteDetailData")
public class VoteDetailData {

	/** 投票ID **/
	@DatabaseField(id = true)
	private long voteid;

	/** 相关新闻ID, 0 = 无 **/
	@DatabaseField
	private long newsid;

	/** 相关新闻类型 **/
	@DatabaseField
	private int newstype;

	/** 相关新闻标题 **/
	@DatabaseField
	private String newstitle;

	/** 相关新闻摘要 **/
	@DatabaseField
	private String newsabstract;

	/** 投票标题 **/
	@DatabaseField
	private String votestitle;

	/** 开始时间 yyyy-MM-dd HH:mm:ss **/
	@DatabaseField
	private String starttime;

	/** 结束时间 yyyy-MM-dd HH:mm:ss **/
	@DatabaseField
	private String endtime;

	/** 参与人数 **/
	@DatabaseField
	private int votescount;

	/** 投票类型: 2 多选 **/
	@DatabaseField
	private int votestype;

	/** 0 = 已结束 **/
	@DatabaseField
	private int dateFlg;

	/** 1 = 已投票 **/
	@DatabaseField
	private int votesflg;

	/** 选项列表 (not a column) **/
	private List<Option> OptionList = new ArrayList<Option>();

	public long getNewsid() {
		return newsid;
	}

	public int getNewstype() {
		return newstype;
	}

	public String getNewstitle() {
		return newstitle;
	}

	public String getNewsabstract() {
		return newsabstract;
	}

	public String getVotestitle() {
		return votestitle;
	}

	public String getStarttime() {
		return starttime;
	}

	public String getEndtime() {
		return endtime;
	}

	public int getVotescount() {
		return votescount;
	}

	public int getVotestype() {
		return votestype;
	}

	/**
	 * The flag is returned as given; this class never compares endtime with the clock.
	 */
	public int getDateFlg() {
		return dateFlg;
	}

	public int getVotesflg() {
		return votesflg;
	}

	/**
	 * Never null: a JSON null gives an empty list.
	 */
	public List<Option> getOptionList() {
		if (OptionList == null) {
			OptionList = new ArrayList<Option>();
		}
		return OptionList;
	}
}
