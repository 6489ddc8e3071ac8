/*
 * Comment list request parameters: a long news id and two ints, all of which read 0 until set.
 */
package com.pribevan.zjnews.net.data;

/**
 * 获取评论列表参数实体类
 * 
 */
public class GetNewsCommentParam extends BaseParam {

	private long newsid; // 新闻ID号(必填)
	
	private int commentid; // 上实评论ID号(必填)
	
	/**
	 * Values other than 0 and 1 pass through unchanged, because nothing here checks the range.
	 */
	private int commentstate; // 评论状态(0加载下页 1顶评论)(必填)

	public long getNewsid() {
		return newsid;
	}

	public void setNewsid(long newsid) {
		this.newsid = newsid;
	}

	public int getCommentid() {
		return commentid;
	}

	public void setCommentid(int commentid) {
		this.commentid = commentid;
	}

	public int getCommentstate() {
		return commentstate;
	}

	public void setCommentstate(int commentstate) {
		this.commentstate = commentstate;
	}


	
}
