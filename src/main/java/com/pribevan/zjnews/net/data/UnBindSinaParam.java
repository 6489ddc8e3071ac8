/*
 * BaseParam subclass whose action is fixed to UNBINDSINA, holding user id, Sina account and
 * session id strings.
 */
package com.pribevan.zjnews.net.data;

public class UnBindSinaParam extends BaseParam  {
    private String userid;
    private String sinaaccount;
    private String sessionid;

    /**
     * Setting the action in the constructor means every instance carries it, so callers only fill
     * in the three string fields.
     */
    public UnBindSinaParam() {
        setAction("UNBINDSINA");
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getSinaaccount() {
        return sinaaccount;
    }

    public void setSinaaccount(String sinaaccount) {
        this.sinaaccount = sinaaccount;
    }

    public String getSessionid() {
        return sessionid;
    }

    public void setSessionid(String sessionid) {
        this.sessionid = sessionid;
    }


}
