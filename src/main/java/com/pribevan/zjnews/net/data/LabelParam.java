/*
 * BaseParam subclass adding one int siteid, which is 0 until setSiteid is called.
 */
package com.pribevan.zjnews.net.data;

public class LabelParam extends BaseParam {
    private int siteid;

    public int getSiteid() {
        return siteid;
    }

    public void setSiteid(int siteid) {
        this.siteid = siteid;
    }
    
    
}
