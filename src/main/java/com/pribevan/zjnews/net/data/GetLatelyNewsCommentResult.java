/*
 * Comment response whose CommentList has no initial value, so getCommentList returns null until
 * setCommentList runs.
 */
package com.pribevan.zjnews.net.data;

import com.pribevan.zjnews.data.Comment;

import java.util.List;

/**
 * 获取最近评论的返回结果实体类
 * 
 */
public class GetLatelyNewsCommentResult extends BaseResult {

	private List<Comment> CommentList;

	public List<Comment> getCommentList() {
		return CommentList;
	}

	public void setCommentList(List<Comment> commentList) {
		CommentList = commentList;
	}

}
