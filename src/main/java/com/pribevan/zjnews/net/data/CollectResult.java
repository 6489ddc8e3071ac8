/*
 * Collect response that adds a collectionid string, null until set, to BaseResult.
 */
package com.pribevan.zjnews.net.data;

/**
 * 收藏实体类
 * 
 */
public class CollectResult extends BaseResult{
	
	private String collectionid;

	public String getCollectionid() {
		return collectionid;
	}

	public void setCollectionid(String collectionid) {
		this.collectionid = collectionid;
	}

}
