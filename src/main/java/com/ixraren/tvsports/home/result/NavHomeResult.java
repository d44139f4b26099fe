/*
 * Wraps a single HomeResult.ListNavigationPage as data, next to the same code, msg and success
 * status strings.
 */
package com.ixraren.tvsports.home.result;

public class NavHomeResult {
    public HomeResult.ListNavigationPage data;
    public String code;
    public String msg;
    public String success;
}
