/*
 * Bundles a result string with app identity read from Cinema's LocalConfig and device facts from
 * android.os.Build. The field set matches the query parameters CinemaConfigService sends for the
 * 4K config.
 */
package com.sn.ott.cinema.result;

import android.os.Build;

import com.sn.ott.cinema.Cinema;
import com.sn.ott.cinema.LocalConfig;

public class Post4KParams {
    public String appId;
    public String appVer;
    public String sdkVer;
    public String channel;
    public String os;
    public String osVer;
    public String manufacturer;
    public String model;
    public String chip;
    public String deviceId;
    public String result;

    /**
     * LocalConfig is read at construction, so Cinema must already hold its local config.
     */
    public Post4KParams(String result) {
        LocalConfig localConfig = Cinema.getLocalConfig();
        this.appId = localConfig.appId;
        this.appVer = localConfig.appVersion;
        this.sdkVer = localConfig.playVersion;
        this.channel = localConfig.channelId;
        // CODENAME is "REL" on release builds, so this is a build codename rather than an OS name.
        this.os = Build.VERSION.CODENAME;
        this.osVer = String.valueOf(Build.VERSION.SDK_INT);
        this.manufacturer = Build.MANUFACTURER;
        this.model = Build.MODEL;
        // Build.DEVICE is the device's design name; it is stored in the chip field as is.
        this.chip = Build.DEVICE;
        this.deviceId = localConfig.deviceId;
        this.result = result;
    }
}
