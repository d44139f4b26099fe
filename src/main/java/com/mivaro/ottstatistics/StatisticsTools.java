/*
 * Static facade over an OttStatistics instance. A caller gets the shared StatisticsConfig from
 * getConfig, sets options with its chained setters and then calls start. start needs a non-empty
 * app key; it creates impl, hands it the options and registers the lifecycle tracker. Each setter
 * and report method checks impl first; before a successful start it logs an error and does
 * nothing, and getBaseParams returns null. Otherwise the arguments are forwarded to an impl
 * method, often one with a different name.
 */
package com.mivaro.ottstatistics;

import android.app.Application;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.mivaro.ottstatistics.tools.Callback2;
import com.mivaro.ottstatistics.tools.StatisticConstant;
import com.mivaro.ottstatistics.tools.StatisticLog;
import com.mivaro.ottstatistics.tools.OttStatistics;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class StatisticsTools {

    /**
     * Assigned by the private constructor, which getInstance runs once, so getConfig always
     * returns the same object.
     */
    private static StatisticsConfig config;
    /**
     * Assigned only in StatisticsConfig.start and null until a start with a non-empty app key; the
     * tracker calls it directly.
     */
    static OttStatistics impl;
    /**
     * volatile so the double-checked locking in getInstance sees a fully constructed instance.
     */
    private static volatile StatisticsTools instance;
    public static class StatisticsConfig {

        private int logLevel = 1;
        private int maxCache = 0;
        private String appKey = "";
        private Application.ActivityLifecycleCallbacks lifecycleCallbacks =
                new ActivityLifecycleTracker(this);
        /**
         * Neither flag has a setter in this class, so start always passes these defaults.
         */
        private boolean reportEnabled = true;
        private boolean sendOnBackground = false;
        private boolean debug ;

        public StatisticsConfig setLogLevel(int level) {
            this.logLevel = level;
            return this;
        }

        public StatisticsConfig setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public StatisticsConfig setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public void start(Application application) {
            StatisticLog.logInfo("StatisticsTools start");
            // Without an app key start returns before impl is created, and every later call takes
            // the error path.
            if (TextUtils.isEmpty(appKey)) {
                StatisticLog.logError("appKey 参数有误，检查后重试！");
                return;
            }
            // After init with the application context the options are passed in this order;
            // sendOnBackground goes to setEnabled and maxCache to setProtocol.
            impl = OttStatistics.getInstance();
            StatisticLog.debug = debug;
            impl.init(application.getApplicationContext());
            impl.setPlatformId(appKey);
            impl.setEnabled(sendOnBackground);
            impl.setEnvironment(logLevel);
            impl.setProtocol(maxCache);
            impl.setLaunchReport(reportEnabled);
            // Unregistering first means a second start does not register the same tracker twice,
            // so each activity start is counted once.
            application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
            application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }

        public StatisticsConfig setMaxCache(int maxCache) {
            this.maxCache = maxCache;
            return this;
        }
    }

    private StatisticsTools() {
        config = new StatisticsConfig();
    }

    public static StatisticsConfig getConfig() {
        // Forces creation of the singleton, whose constructor assigns config.
        getInstance();
        return config;
    }

    private static StatisticsTools getInstance() {
        if (instance == null) {
            synchronized (StatisticsTools.class) {
                // The second null check, made under the class lock, stops two threads from both
                // constructing; each construction replaces config and would discard settings
                // already made.
                if (instance == null) {
                    instance = new StatisticsTools();
                }
            }
        }

        return instance;
    }

    public static void setDomain(String domain) {
        if (impl == null ) {
            StatisticLog.logError("初始化有误，检查后重试！");
        } else {
            impl.setAppName(domain);
        }
    }

    public static void setSource(String source) {
        if (impl == null ) {
            StatisticLog.logError("初始化有误，检查后重试！");
        } else {
            impl.setPhoneCode(source);
        }
    }

    public static void setVersionName(String vipType) {
        if (impl == null ) {
            StatisticLog.logError("初始化有误，检查后重试！");
        } else {
            // The vipType argument is forwarded to impl.setVipType.
            impl.setVipType(vipType);
        }
    }

    public static void setDeviceId(String deviceId) {
        if (impl == null ) {
            StatisticLog.logError("初始化有误，检查后重试！");
        } else {
            impl.setMacValue2(deviceId);
        }
    }

    public static void setChannel(String channel) {
        if (impl == null ) {
            StatisticLog.logError("初始化有误，检查后重试！");
        } else {
            impl.setStartType2(channel);
        }
    }

    public static void reportKeyValue(String key, String value) {
        if (impl == null ) {
            StatisticLog.logError("初始化有误，检查后重试！");
        } else {
            impl.setPptvMode(key, value);
        }
    }

    public static void reportTriple(String vid, String cp, String ch) {
        if (impl == null ) {
            StatisticLog.logError("初始化有误，检查后重试！");
        } else {
            impl.setUserIds(vid, cp, ch);
        }
    }

    public static void setAppVersion(String appVersion) {
        if (impl == null ) {
            StatisticLog.logError("初始化有误，检查后重试！");
        } else {
            impl.setCpuInfo(appVersion);
        }
    }

    public static void reportEvent(Context context, StatisticConstant.DataType type,
                                   String flag, Map dataMap, Map opMap) {
        if (impl == null ) {
            StatisticLog.logError("初始化有误，检查后重试！");
        } else {
            impl.track(type, flag, dataMap, opMap);
        }
    }

    public static void reportData(Context context, StatisticConstant.DataType type,
                                  Map dataMap) {
        // reportData adds a null opMap and reportDataWithExtras a null flag; both end in
        // reportEvent, which does not use context.
        reportDataWithExtras(context, type, dataMap, null);
    }

    public static void reportDataWithExtras(Context context, StatisticConstant.DataType type,
                                            Map dataMap, Map opMap) {
        reportEvent(context, type, null, dataMap, opMap);
    }

    public static void reportFragmentEvent(Fragment fragment, StatisticConstant.DataType type,
                                           String flag, Map dataMap, Map opMap) {
        if (impl == null ) {
            StatisticLog.logError("初始化有误，检查后重试！");
        } else {
            fragment.getActivity();
            impl.track(type, flag, dataMap, opMap);
        }
    }

    public static void reportFragmentData(Fragment fragment, StatisticConstant.DataType type,
                                          Map dataMap) {
        // Same chain for fragments, ending in reportFragmentEvent.
        reportFragmentDataWithExtras(fragment, type, dataMap, null);
    }

    public static void reportFragmentDataWithExtras(Fragment fragment,
                                                    StatisticConstant.DataType type, Map dataMap,
                                                    Map opMap) {
        reportFragmentEvent(fragment, type, null, dataMap, opMap);
    }

    public static void trackPage(Callback2 call, String previous,
                                 String next) {
        if (impl == null ) {
            StatisticLog.logError("初始化有误，检查后重试！");
        } else {
            impl.requestAsync(true, previous, next, call);
        }
    }

    // 基础参数记录
    public static Map getBaseParams() {
        // Null before start; otherwise a new map holding only the visitor id under "vid".
        if (impl == null) {
            return null;
        } else {
            Map map = new HashMap();
            map.put("vid", impl.getVisitorId());
            return map;
        }
    }

    public static void reportEventWithParams(String eid, String path, Map par) {
        if (impl == null) {
            StatisticLog.logError("初始化有误，检查后重试！");
        } else {
            // A missing event id or path, or empty parameters, drops the event without the error
            // log used elsewhere.
            if (TextUtils.isEmpty(eid) || TextUtils.isEmpty(path) || par == null
                    || par.size() <= 0) {
                return;
            }
            Map map = new HashMap();
            map.put("eid", eid);
            map.put("curl", path);
            // The parameters go in as a JSONObject under "evi", next to "eid" and "curl" as plain
            // strings; the second map given to reportCustomEvent is empty.
            JSONObject object = new JSONObject(par);
            map.put("evi", object);
            Map baseparams = new HashMap();
            impl.reportCustomEvent(map, baseparams);
        }
    }

    public static void reportCustom(String previous,
                                    Map event) {
        if (impl == null ) {
            StatisticLog.logError("初始化有误，检查后重试！");
        } else {
            impl.reportAsync(true, previous, event);
        }
    }

    public static void reportMap(Map map) {
        if (impl == null ) {
            StatisticLog.logError("初始化有误，检查后重试！");
        } else {
            impl.setSysExt(map);
        }
    }

    public static void startPage(String content) {
        if (impl == null ) {
            StatisticLog.logError("初始化有误，检查后重试！");
        } else {
            impl.setTerminalType(content);
        }
    }

    public static void endPage(String content) {
        if (impl == null ) {
            StatisticLog.logError("初始化有误，检查后重试！");
        } else {
            impl.setPpUid(content);
        }
    }

    public static void setReportInterval(long interval) {
        if (impl == null ) {
            StatisticLog.logError("初始化有误，检查后重试！");
        } else {
            // The interval is passed unchanged to setSessionTimeout.
            impl.setSessionTimeout(interval);
        }
    }
}
