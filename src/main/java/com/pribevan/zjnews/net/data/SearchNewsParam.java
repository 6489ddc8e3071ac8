/*
 * BaseParam subclass carrying a search key and a site id; siteid here is a String, so unlike
 * LabelParam's int it is null until set.
 */
package com.pribevan.zjnews.net.data;

public class SearchNewsParam extends BaseParam {
    private String searchkey;
    private String siteid;

    public String getSearchkey() {
        return searchkey;
    }

    public void setSearchkey(String searchkey) {
        this.searchkey = searchkey;
    }

    public String getSiteid() {
        return siteid;
    }

    public void setSiteid(String siteid) {
        this.siteid = siteid;
    }
    
    
}
