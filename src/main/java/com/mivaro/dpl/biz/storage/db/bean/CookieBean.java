/*
 * Mutable holder for one row of the cookie table, with every column kept as a String. CookieDao
 * fills it from a query cursor and reads it back to build insert values. The no-arg constructor
 * plus setters is the path CookieDao uses when reading rows; the six-argument constructor sets
 * every field at once.
 */
package com.mivaro.dpl.biz.storage.db.bean;

public class CookieBean {

    /**
     * Read from the "id" column on queries; the save methods in CookieDao never write it.
     */
    private String id;
    private String url;

    private String deviceId;
    private String cookie;
    /**
     * Stored in and read from the "time" column, not a column named "current".
     */
    private String current;

    /**
     * Stays null when a row is read from a table that has no ctv column.
     */
    private String ctv;

    public CookieBean() {
    }

    public CookieBean(String id, String url, String deviceId, String cookie, String current,String ctv) {
        this.id = id;
        this.url = url;
        this.deviceId = deviceId;
        this.cookie = cookie;
        this.current = current;
        this.ctv=ctv;
    }

    public String getCookie() {
        return cookie;
    }

    public String getCtv() {
        return ctv;
    }

    public String getCurrent() {
        return current;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    public void setCtv(String ctv) {
        this.ctv = ctv;
    }

    public void setCurrent(String current) {
        this.current = current;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        // The text includes the raw cookie value along with the other fields.
        return "CookieBean{" +
                "id='" + id + '\'' +
                ", url='" + url + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", cookie='" + cookie + '\'' +
                ", current='" + current + '\'' +
                ", ctv='" + ctv + '\'' +
                '}';
    }
}
