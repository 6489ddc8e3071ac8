/*
 * Response type that adds one protraitUrl string to BaseResult, null until setProtraitUrl is
 * called.
 */
package com.pribevan.zjnews.net.data;

public class UpdateUserInfoResult extends BaseResult {
    
    
    private String protraitUrl;

    public String getProtraitUrl() {
        return protraitUrl;
    }

    public void setProtraitUrl(String protraitUrl) {
        this.protraitUrl = protraitUrl;
    }
    
}
