package com.ixraren.tvsports.common;

import android.app.Application;

import com.mivaro.dnscache.DnsCacheManager;
import com.mivaro.dnscache.httpdns.HttpDnsResolver;
import com.mivaro.dnscache.httpdns.SnHttpDnsResolver;
import com.mivaro.dnscache.httpdns.ZHttpDnsResolver;
import com.mivaro.statistics.CloudytraceStatisticsProcessor;

import ct0000.ct0001.ct0000.database.LogFileHelper;
import ct0000.ct0001.tasks.StatisticsService;

/**
 * The app's Application: starts the SDKs the app carries. Server addresses come from the Java
 * system properties server.&lt;name&gt; when they are set (a host:port on this machine); otherwise
 * each SDK keeps its own.
 */
public class CommonApplication extends Application {
    public static final String CLOUDYTRACE_APP_KEY = "tvsports";

    @Override
    public void onCreate() {
        super.onCreate();
        String collector = System.getProperty("server.cloudytrace");
        if (collector != null) {
            LogFileHelper.DEBUG_HOST_FORMAL = collector;
            // The collector set here speaks plain HTTP until its settings say otherwise.
            StatisticsService.appContext = this;
            StatisticsService.getInstance().getSettings().httpsSwitch = false;
        }
        CloudytraceStatisticsProcessor.setAppKey(CLOUDYTRACE_APP_KEY).start(this);

        if (System.getProperty("server.dnsJx") != null) {
            HttpDnsResolver.firstServer = System.getProperty("server.dnsJx");
        }
        if (System.getProperty("server.dnsSn") != null) {
            SnHttpDnsResolver.firstServer = System.getProperty("server.dnsSn");
        }
        if (System.getProperty("server.zdns") != null) {
            ZHttpDnsResolver.server = System.getProperty("server.zdns");
        }
        DnsCacheManager dnsCache = DnsCacheManager.getInstance();
        dnsCache.init(this, getPackageName());
        if (System.getProperty("server.dnsConfig") != null) {
            dnsCache.getConfig().lastSuccessHost = System.getProperty("server.dnsConfig");
        }
        dnsCache.getConfig().pullConfig(true);
    }
}
