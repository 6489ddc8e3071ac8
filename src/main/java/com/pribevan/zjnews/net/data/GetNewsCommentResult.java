/*
 * Reply for a news item's comments in two lists, ordinary and great, where each comment may carry
 * nested replies; both lists start empty.
 */
package com.pribevan.zjnews.net.data;

import com.pribevan.zjnews.data.Comment;

import java.util.ArrayList;
import java.util.List;

public class GetNewsCommentResult extends BaseResult {

	private List<Comment> CommentList = new ArrayList<Comment>();

	private List<Comment> GreatCommentList = new ArrayList<Comment>();

	// 0 means there is no further page
	private int total;

	public List<Comment> getCommentList() {
		return CommentList;
	}

	public List<Comment> getGreatCommentList() {
		return GreatCommentList;
	}

	public int getTotal() {
		return total;
	}

}
