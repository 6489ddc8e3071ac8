package com.pribevan.zjnews.net.data;

/**
 * Not a BaseResult: a plain holder for a left and a right picture, each with an int image id and a
 * text. Accessors keep the field spelling Rigth.
 */
public class PictureNewsList {
    private int NewsLeftImageId;  
    private int NewsRigthImageId;  
    
    private String NewsLeftText;

    private String NewsRigthImageText;
    
    
    
    public int getNewsLeftImageId() {
        return NewsLeftImageId;
    }
    public void setNewsLeftImageId(int newsLeftImageId) {
        NewsLeftImageId = newsLeftImageId;
    }
    public int getNewsRigthImageId() {
        return NewsRigthImageId;
    }
    public void setNewsRigthImageId(int newsRigthImageId) {
        NewsRigthImageId = newsRigthImageId;
    }
    public String getNewsLeftText() {
        return NewsLeftText;
    }
    public void setNewsLeftText(String newsLeftText) {
        NewsLeftText = newsLeftText;
    }
    public String getNewsRigthImageText() {
        return NewsRigthImageText;
    }
    public void setNewsRigthImageText(String newsRigthImageText) {
        NewsRigthImageText = newsRigthImageText;
    }
    
    
}
