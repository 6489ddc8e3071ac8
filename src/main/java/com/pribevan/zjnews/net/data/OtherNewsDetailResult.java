/*
 * Response type that adds a list of picture news, a comment count and a list of comments to
 * BaseResult.
 */
package com.pribevan.zjnews.net.data;

import com.pribevan.zjnews.data.Comment;

import java.util.ArrayList;
import java.util.List;

public class OtherNewsDetailResult extends BaseResult {
   
   private List<NewsDetail> LatelyPicNews;

/**
 * Kept apart from CommentList and never computed from its size, so the two can differ.
 */
private int commentcount;
	   
	   /**
	    * Starts as an empty list, while LatelyPicNews starts null.
	    */
	   private List<Comment> CommentList=new ArrayList<Comment>();
	   
	   public int getCommentcount() {
		return commentcount;
	}

	public void setCommentcount(int commentcount) {
		this.commentcount = commentcount;
	}

	public List<NewsDetail> getLatelyPicNews() {
	    return LatelyPicNews;
	}

	public void setLatelyPicNews(List<NewsDetail> latelyPicNews) {
	    this.LatelyPicNews = latelyPicNews;
	}

	public List<Comment> getCommentList() {
        return CommentList;
    }

    public void setCommentList(List<Comment> commentList) {
        this.CommentList = commentList;
    }

	
}
