package com.pribevan.zjnews.net.data;

import java.util.List;

/**
 * 获取最近评论的返回结果实体类
 * 
 */
public class GetLatelyNewsCommentResult extends BaseResult {

	/**
	 * Has no initializer, so the getter returns null until a list is set.
	 */
	private List<CommentList> CommentList;

	public List<CommentList> getCommentList() {
		return CommentList;
	}

	public void setCommentList(List<CommentList> commentList) {
		CommentList = commentList;
	}

}
