/*
 * Plain holder for a user's login and VIP state. Every string defaults to empty, and vipType and
 * userMode default to -1.
 */
package com.zalnera.tvbip.keylog;

public class PassportInfo
{
    private static final String DEFAULT_STRING = "";
    public boolean isLogined = false;
    public String userid = DEFAULT_STRING;
    public String userpic = DEFAULT_STRING;
    public String username = DEFAULT_STRING;
    public String nickname = DEFAULT_STRING;
    public String token = DEFAULT_STRING;
    public int vipType = -1;
    public boolean isYearVip = false;
    public String vipValidDate = DEFAULT_STRING;
    public boolean isVipValid = false;

    public int userMode = -1;
}
