/*
 * Holds an issue's id and display name as two plain strings with getters and setters, without any
 * database mapping.
 */
package com.pribevan.zjnews.data;

/**
 * 期刊类
 *
 */
public class Issue {


    private String dataid;
    private String issuename;

    public String getDataid() {
        return dataid;
    }
    public void setDataid(String dataid) {
        this.dataid = dataid;
    }
    public String getIssuename() {
        return issuename;
    }
    public void setIssuename(String issuename) {
        this.issuename = issuename;
    }




}
