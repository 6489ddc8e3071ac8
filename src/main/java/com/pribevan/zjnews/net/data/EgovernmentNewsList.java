package com.pribevan.zjnews.net.data;

/**
 * 便民通 列表 页面 对象
 * 
 */
public class EgovernmentNewsList {

	//默认显示图片
	private int NewsImage;
	//标题名称
	private String NewsText;
	
	/**
	 * A plain holder, not a BaseResult. An unset NewsImage reads as 0.
	 */
	public int getNewsImage() {
		return NewsImage;
	}
	public void setNewsImage(int newsImage) {
		NewsImage = newsImage;
	}
	public String getNewsText() {
		return NewsText;
	}
	public void setNewsText(String newsText) {
		NewsText = newsText;
	}
	
}
