package com.mivaro.dnscache.model;

/**
 * Holds an app name next to a fixed SDK version string.
 */
public class SdkInfo {
    public final String version = "V2.1";
    public String appName;

    public SdkInfo(String appName) {
        this.appName = appName;
    }
}
