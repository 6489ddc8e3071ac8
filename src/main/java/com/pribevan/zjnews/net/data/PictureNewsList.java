package com.pribevan.zjnews.net.data;

/**
 * Not a BaseResult: a plain holder for a left and a right picture, each with an int image id and a
 * text.
 */
public class PictureNewsList {
    private int newsLeftImageId;  
    private int newsRightImageId;  
    
    private String newsLeftText;

    private String newsRightImageText;
    
    
    
    public int getNewsLeftImageId() {
        return newsLeftImageId;
    }
    public void setNewsLeftImageId(int newsLeftImageId) {
        this.newsLeftImageId = newsLeftImageId;
    }
    public int getNewsRightImageId() {
        return newsRightImageId;
    }
    public void setNewsRightImageId(int newsRightImageId) {
        this.newsRightImageId = newsRightImageId;
    }
    public String getNewsLeftText() {
        return newsLeftText;
    }
    public void setNewsLeftText(String newsLeftText) {
        this.newsLeftText = newsLeftText;
    }
    public String getNewsRightImageText() {
        return newsRightImageText;
    }
    public void setNewsRightImageText(String newsRightImageText) {
        this.newsRightImageText = newsRightImageText;
    }
    
    
}
