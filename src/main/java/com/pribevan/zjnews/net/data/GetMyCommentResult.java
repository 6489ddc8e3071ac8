/*
 * Reply with the user's comments, each carrying its own reply list, plus the total given by the
 * server.
 */
package com.pribevan.zjnews.net.data;

import com.pribevan.zjnews.data.Comment;

import java.util.ArrayList;
import java.util.List;

public class GetMyCommentResult extends BaseResult {

	private List<Comment> CommentList = new ArrayList<Comment>();

	private int total;

	public List<Comment> getCommentList() {
		return CommentList;
	}

	public int getTotal() {
		return total;
	}

}
