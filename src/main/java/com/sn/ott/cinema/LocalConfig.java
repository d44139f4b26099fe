/*
 * Fluent builder for host app settings: each setter stores a value and returns this for chaining.
 * Some setters fill public fields, some only add entries to staticParams, and several do both.
 * Cinema.init passes that map to BaseSceneController.init and reads logDir and streamLogDir.
 * Instances come only from construct, which pre-fills entries derived from the package.
 */
package com.sn.ott.cinema;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.ixraren.ottplayer.ad.AdPosition;
import com.ixraren.ottplayer.app.DataConfig;

import java.util.HashMap;

public class LocalConfig {

    /**
     * Defaults to 0, which equals SIT, so a config whose environment is never set behaves as SIT.
     */
    public int environment;
    public String logDir;
    public String streamLogDir;
    public String appVersion;
    public String appId;
    public String type;
    public String ppi;
    public String playVersion;
    public String deviceId;
    public String vipType;
    public String channelId;
    private HashMap staticParams;
    public static final int SIT = 0;
    public static final int PRD = 1;

    /**
     * Private, so every instance goes through construct and starts with the package entries.
     */
    private LocalConfig() {
        staticParams = new HashMap();
    }

    /**
     * Seeds the ad position and the package name, then the version name and code from
     * PackageManager. If the lookup throws, the exception is printed and the config is still
     * returned, with appVersion null and no appVer or appnumber entries.
     */
    public static LocalConfig construct(Context context) {
        LocalConfig config = new LocalConfig();
        config.staticParams.put("position", AdPosition.VAST_PREROLL_AD);
        String name = context.getPackageName();
        config.staticParams.put("appname", name);
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(name, 0);
            config.appVersion = info.versionName;
            config.staticParams.put("appVer", info.versionName);
            config.appNumber(String.valueOf(info.versionCode));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return config;
    }

    /**
     * Returns the live map, not a copy, so later setter calls change what any holder of it sees.
     */
    public HashMap getStaticParams() {
        return staticParams;
    }

    public LocalConfig type(String type) {
        this.type = type;
        return this;
    }

    public LocalConfig vipType(String vipType) {
        this.vipType = vipType;
        return this;
    }

    public LocalConfig appId(String appId) {
        this.appId = appId;
        this.staticParams.put("appid", appId);
        return this;
    }

    public LocalConfig ppi(String ppi) {
        this.ppi = ppi;
        this.staticParams.put("ppi", ppi);
        return this;
    }

    public LocalConfig platform(String platform) {
        this.staticParams.put("platform", platform);
        return this;
    }

    public LocalConfig appplt(String appplt) {
        this.staticParams.put("appplt", appplt);
        return this;
    }

    public LocalConfig playVersion(String playVersion) {
        this.playVersion = playVersion;
        this.staticParams.put("ver", playVersion);
        return this;
    }

    public LocalConfig appNumber(String appNumber) {
        this.staticParams.put("appnumber", appNumber);
        return this;
    }

    public LocalConfig appCategory(String appcate) {
        this.staticParams.put("appcate", appcate);
        return this;
    }

    public LocalConfig swtype(String appcate) {
        this.staticParams.put("appswtype", appcate);
        return this;
    }

    public LocalConfig channel(String channel) {
        this.staticParams.put("app_channel", channel);
        return this;
    }

    public LocalConfig channelId(String channelId) {
        this.channelId = channelId;
        this.staticParams.put("app_channel_id", channelId);
        return this;
    }

    public LocalConfig allowFt(String allowFt) {
        this.staticParams.put("allowft", allowFt);
        // Only the exact string "14" enables H.265; any other value, including null, disables it.
        DataConfig.h265_enabled = "14".equals(allowFt);
        return this;
    }

    public LocalConfig adPlatform(String adPlatform) {
        this.staticParams.put("ad_platform", adPlatform);
        return this;
    }

    public LocalConfig ottDChannel(String ottDChannel) {
        this.staticParams.put("Dchannel", ottDChannel);
        return this;
    }

    /**
     * Only sets the field; deviceId never goes into staticParams.
     */
    public LocalConfig deviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public LocalConfig logDir(String logDir) {
        this.logDir = logDir;
        return this;
    }
    public LocalConfig streamLogDir(String streamLogDir) {
        this.streamLogDir = streamLogDir;
        return this;
    }

    /**
     * SIT adds two backup endpoint entries to staticParams. Any other value adds nothing and does
     * not remove entries added by an earlier SIT call.
     */
    public LocalConfig environment(int environment) {
        this.environment = environment;
        if (environment == LocalConfig.SIT) {
            staticParams.put("playBackupIP", "10.243.99.77:8080");
            staticParams.put("epgBackupIP", "10.244.56.219:8080");
        }
        return this;
    }
}
