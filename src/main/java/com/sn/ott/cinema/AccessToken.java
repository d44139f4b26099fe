/*
 * Default token that reports empty strings and false flags; Cinema.getAccessToken falls back to it
 * until another token is registered.
 */
package com.sn.ott.cinema;

public class AccessToken {
    public String getName() {
        return "";
    }
    public String getId(){
        return "";
    }
    public String getToken(){
        return "";
    }
    public boolean isVip(){return false;}
    public String getUserType(){return "";}
    public boolean isLogin(){return false;}
}
