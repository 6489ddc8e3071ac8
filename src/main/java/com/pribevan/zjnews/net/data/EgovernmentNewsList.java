package com.pribevan.zjnews.net.data;

/**
 * 便民通 列表 页面 对象
 * 
 */
public class EgovernmentNewsList {

	//默认显示图片
	private int newsImage;
	//标题名称
	private String newsText;
	
	/**
	 * A plain holder, not a BaseResult. An unset newsImage reads as 0.
	 */
	public int getNewsImage() {
		return newsImage;
	}
	public void setNewsImage(int newsImage) {
		this.newsImage = newsImage;
	}
	public String getNewsText() {
		return newsText;
	}
	public void setNewsText(String newsText) {
		this.newsText = newsText;
	}
	
}
