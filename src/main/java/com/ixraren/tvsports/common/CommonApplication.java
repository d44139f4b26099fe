package com.ixraren.tvsports.common;

import android.app.Application;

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
    }
}
