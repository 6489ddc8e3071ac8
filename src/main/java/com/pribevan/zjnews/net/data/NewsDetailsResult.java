/*
 * Response type that adds a news detail, a list of picture news and a list of comments to
 * BaseResult. Only CommentList starts as an empty list; NewsDetail and latelyPicNews stay null
 * until their setters run.
 */
package com.pribevan.zjnews.net.data;

import com.pribevan.zjnews.data.Comment;

import java.util.ArrayList;
import java.util.List;

public class NewsDetailsResult extends BaseResult {
   
   private NewsDetail NewsDetail;
   private List<NewsDetail> latelyPicNews;
   
   /**
    * Starting empty lets callers iterate comments without a null check, unless setCommentList is
    * later given null.
    */
   private List<Comment> CommentList=new ArrayList<Comment>();

    public NewsDetail getNewsDetail() {
        return NewsDetail;
    }

    public void setNewsDetail(NewsDetail newsDetail) {
        this.NewsDetail = newsDetail;
    }

   

   public List<Comment> getCommentList() {
        return CommentList;
    }

    public void setCommentList(List<Comment> commentList) {
        this.CommentList = commentList;
    }

	public List<NewsDetail> getlatelyPicNews() {
		return latelyPicNews;
	}

	public void setlatelyPicNews(List<NewsDetail> latelyPicNews) {
		this.latelyPicNews = latelyPicNews;
	}
}
