/*
 * BaseParam subclass whose action is fixed to UNBINDTENCENT, holding user id, Tencent account and
 * session id strings.
 */
package com.pribevan.zjnews.net.data;

public class UnBindQQParam extends BaseParam {
    private String userid;
    private String tencentaccount;
    private String sessionid;

    /**
     * Setting the action in the constructor means every instance carries it, so callers only fill
     * in the three string fields.
     */
    public UnBindQQParam() {
        setAction("UNBINDTENCENT");
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getTencentaccount() {
        return tencentaccount;
    }

    public void setTencentaccount(String tencentaccount) {
        this.tencentaccount = tencentaccount;
    }

    public String getSessionid() {
        return sessionid;
    }

    public void setSessionid(String sessionid) {
        this.sessionid = sessionid;
    }
}
