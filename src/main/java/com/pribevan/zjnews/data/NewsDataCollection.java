/*
 * Bundles the state of one news list screen. It holds five data lists (news, focus news, saved
 * news, votes and latest comments) along with the list view, its load-more footer and its adapter.
 * Callers read and replace all of these through accessors. The loading flag, sortid and
 * remainedCount together track paging for the list.
 */
package com.pribevan.zjnews.data;

import android.widget.BaseAdapter;

import com.pribevan.zjnews.view.MoreFooter;
import com.pribevan.zjnews.view.MyRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 新闻数据集合
 *
 */
public class NewsDataCollection {

	private List<NewsData> newslist;
	
	private List<FocusNewsData> focuslist;
	
	private List<NewsCollectionData> newsCollectionList;
	
	private MyRefreshListView listview;
	
	private MoreFooter morefooter;

	private int sortid;

	/**
	 * remainedCount is 0 on a new instance until setRemainedCount is called.
	 */
	public int getRemainedCount() {
		return remainedCount;
	}

	private int remainedCount; //同一个sortid中未显示的新闻条数
	
	/*评论ID**/
	private int commentid;
	
	
	public int getSortid() {
		return sortid;
	}

	public void setSortid(int sortid) {
		this.sortid = sortid;
	}

	/** True while a request for this list runs, so the list's end starts no second one. */
	private boolean loading;

	public boolean isLoading() {
		return loading;
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
	}
	
	public void setRemainedCount(int remainedCount) {
		this.remainedCount = remainedCount;
	}

    /**
     * The view, footer and adapter are held as strong references, so this object keeps them
     * reachable for as long as it is itself reachable.
     */
    public MyRefreshListView getListview() {
		return listview;
	}

	public void setListview(MyRefreshListView listview) {
		this.listview = listview;
	}

	public MoreFooter getMorefooter() {
		return morefooter;
	}

	public void setMorefooter(MoreFooter morefooter) {
		this.morefooter = morefooter;
	}

	private BaseAdapter adapter;
	
	public BaseAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
	}

	/**
	 * The constructor creates three lists as empty ArrayLists, and votelist and commentlist get
	 * theirs from field initializers, so all five are non-null on a new instance.
	 */
	public NewsDataCollection() {
		super();
		newslist = new ArrayList<NewsData>();
		focuslist=new ArrayList<FocusNewsData>();
		newsCollectionList = new ArrayList<NewsCollectionData>();
	}

	public List<NewsData> getNewslist() {
		return newslist;
	}

	/**
	 * Stores the given reference instead of copying it, so this object and the caller share the
	 * same list afterwards; passing null makes getNewslist return null.
	 */
	public void setNewslist(List<NewsData> newslist) {
		this.newslist = newslist;
	}

	public List<FocusNewsData> getFocuslist() {
		return focuslist;
	}

	public void setFocuslist(List<FocusNewsData> focuslist) {
		this.focuslist = focuslist;
	}

	public List<NewsCollectionData> getNewsCollectionList() {
		return newsCollectionList;
	}

	public void setNewsCollectionList(List<NewsCollectionData> newsCollectionList) {
		this.newsCollectionList = newsCollectionList;
	}

	/**
	 * @category commentid获取方式
	 * @return 评论ID
	 */
	public int getCommentid() {
		return commentid;
	}

	public void setCommentid(int commentid) {
		this.commentid = commentid;
	}


	/**
	 * 投票列表
	 */
	private List<VoteData> votelist=new ArrayList<VoteData>();
	public List<VoteData> getVotelist() {
		return votelist;
	}

	public void setVotelist(List<VoteData> votelist) {
		this.votelist = votelist;
	}
	
	/**
	 * 页面最新评论列表
	 */
	private List<Comment> commentlist=new ArrayList<Comment>();

	public List<Comment> getCommentlist() {
		return commentlist;
	}

	public void setCommentlist(List<Comment> commentlist) {
		this.commentlist = commentlist;
	}
}
