package com.pribevan.zjnews.net.data;

/**
 * 投稿提交接口的返回参数
 *
 * 
 */
public class ContributeSubmitResult extends BaseResult {

}
