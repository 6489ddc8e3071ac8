/*
 * Response holding the PM value as a string, which is null until set.
 */
package com.pribevan.zjnews.net.data;

/**
 * 获取天气PM指数返回结果
 * 
 */
public class GetPMResult extends BaseResult {
    private String pm;
    public String getPm() {
		return pm;
	}
	public void setPm(String pm) {
		this.pm = pm;
	}
}
