/*
 * Response type that adds one UserInfo field to BaseResult, null until setUserInfo is called.
 */
package com.pribevan.zjnews.net.data;

import com.pribevan.zjnews.data.UserInfo;

public class LoginResult extends BaseResult{
    
    
    private UserInfo UserInfo;

    public UserInfo getUserInfo() {
        return UserInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.UserInfo = userInfo;
    }
    
}
