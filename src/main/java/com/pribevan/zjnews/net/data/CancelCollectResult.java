package com.pribevan.zjnews.net.data;

/**
 * 取消收藏返回结果实体类
 * 
 */
public class CancelCollectResult extends BaseResult{
	
}
