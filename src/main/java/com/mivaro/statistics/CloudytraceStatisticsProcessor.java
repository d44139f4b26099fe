/*
 * Static entry points for an Android statistics service: setAppKey stamps initTime once and
 * returns a Build, and Build.start hands the context and configuration to the StatisticsService
 * singleton. Most reporting methods share one path: fetch the singleton, pass a readiness check,
 * pass a per-kind sampling flag from its settings, validate input, then wrap the data in a task
 * posted to the service's main Handler, so the work runs later on that handler's thread and not in
 * the caller. A few methods write shared state directly instead: moduleCache,
 * ExclusiveData.instance, maxFileSize and the key-value storage. Some delegating methods skip the
 * readiness check and leave it to the callee.
 */
package com.mivaro.statistics;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.mivaro.statistics.agent.outenum.AppLaunchType;
import com.mivaro.statistics.agent.outenum.ModuleDataType;
import com.mivaro.statistics.beans.HttpInformationEntry;
import com.mivaro.statistics.beans.MiniProgramErr;

import ct0000.ct0001.tasks.AcsTask;
import ct0000.ct0001.tasks.BusiErrorTask;
import ct0000.ct0001.tasks.LogFileTask;
import ct0000.ct0001.tasks.MiniProgramErrTask;
import ct0000.ct0001.tasks.PerfTask;
import ct0000.ct0001.tasks.SendTask;
import ct0000.ct0001.tasks.StatisticsService;
import app.crash.CrashHandler;
import app.crash.StatUtils;
import app.crash.TraceLog;
import app.monitor.webview.ClientInfo;
import app.monitor.webview.ExclusiveData;
import app.monitor.webview.FstData;
import app.monitor.webview.ProbeResult;
import ct0000.ct0001.ct0000.database.LogFileHelper;
import ct0000.ct0001.ct0000.http.HttpMonitor;
import app.device.monitor.PageTrackManager;
import ct0000.text.StringBuilderUtil;

import java.util.UUID;

/**
 * 统计
 */
public class CloudytraceStatisticsProcessor {

    /**
     * Wall-clock millis of the first setAppKey call; it stays 0 until then and nothing here resets
     * it, so later setAppKey calls keep the first stamp, which Build.start uses to log init cost.
     */
    public static long initTime;
    /**
     * Returned by getSubVersion; starts empty and nothing in this class assigns it.
     */
    public static String sSubVersion = "";

    /**
     * 设置appKey
     *
     * @return build
     */
    public static synchronized CloudytraceStatisticsProcessor.Build setAppKey(String appKey) {
        // The method is synchronized so the check-and-set of initTime happens once even if two
        // threads call it first; every call still returns a fresh Build that shares no state with
        // earlier ones.
        if (0 == initTime) {
            initTime = System.currentTimeMillis();
        }
        CloudytraceStatisticsProcessor.Build build = new CloudytraceStatisticsProcessor.Build();
        build.setAppKey(appKey);
        return build;
    }

    /**
     * 退出应用
     */
    public static void onKillProcess() {
        // Delegates the exit path to flushAndWait on the singleton; there is no readiness check
        // here.
        StatisticsService host = StatisticsService.getInstance();
        host.flushAndWait();
    }

    /**
     * 开始记录模块数据，采样未命中或参数为空时返回null
     * @param moduleName
     * @param requestURL
     * @return 模块记录id
     */
    public static String moduleStart(String moduleName, String requestURL) {
        // Checks run in a fixed order: readiness, then sampling strategy, then arguments. On a
        // sampling miss, empty arguments therefore produce no argument warning.
        StatisticsService host = StatisticsService.getInstance();

        FstData fd = null;
        String id = null;

        if (LogFileHelper.not(host.isReadyToCollect())) {
            return id;
        }
        // Only collection strategy 1 (this user sampled in) lets module data through; any other
        // value is treated as a sampling miss.
        if (host.getSettings().collectStrategy != 1) {
            TraceLog.logWarnTagged("moduleStart", "添加失败！" + "当前用户采样比未命中");
            return id;
        }
        if (TextUtils.isEmpty(moduleName) || TextUtils.isEmpty(requestURL)) {
            TraceLog.logWarnTagged("moduleStart", "moduleName、requestURL不能为空");
            return id;
        }

        // The same UUID is stored in the FstData and returned, so it is the caller's only handle
        // to this cache entry; null is returned on every rejected path.
        id = UUID.randomUUID().toString();
        // The URL is Base64 encoded through StatUtils before it is stored, while the verbose log
        // below prints it raw; the start time is taken now from StatUtils.getCurrentTime.
        fd = new FstData(moduleName, StatUtils.encodeStringBase64(requestURL), StatUtils.getCurrentTime(), id);
        // Appended to the singleton's shared moduleCache with no duplicate check, so two starts
        // for the same module name give two entries with different ids.
        host.moduleCache.add(fd);
        TraceLog.logVerboseTagged("moduleStart", "id:" + id + ",moduleName:" + moduleName + ",requestURL:" + requestURL);
        return id;
    }

    /**
     * 设置模块初始化时间数据
     * @param type 模块类型
     * @param moduleName 模块名称
     */
    public static void setModuleInitTimeData(ModuleDataType type, String moduleName) {
        // No readiness or sampling check at this layer; the service decides whether to keep the
        // data.
        StatisticsService host = StatisticsService.getInstance();
        host.addModuleInitTimeData(type, moduleName);
    }

    /**
     * 手动上报模块数据，包含请求、解析、渲染各个阶段的时间
     * @param moduleName
     * @param httpStart http请求开始
     * @param httpEnd http请求结束
     * @param jsonStart json解析开始
     * @param jsonEnd json解析结束
     * @param uiStart ui渲染开始
     * @param uiEnd ui渲染结束
     */
    public static void setModuleTime(String moduleName, long httpStart, long httpEnd, long jsonStart, long jsonEnd, long uiStart, long uiEnd) {
        StatisticsService host = StatisticsService.getInstance();
        // The six timestamps are forwarded unchanged; nothing here checks that each end is at or
        // after its start.
        host.setModuleTime(moduleName, httpStart, httpEnd, jsonStart, jsonEnd, uiStart, uiEnd);
    }

    /**
     * 刷新应用专属信息，全部为空时不做处理
     * @param entry0
     * @param entry1
     * @param entry2
     * @param entry3
     * @param entry4
     * @param entry5
     * @param entry6
     * @param entry7
     * @param entry8
     * @param entry9
     */
    public static void refreshAppExclusiveInfo(String entry0, String entry1, String entry2, String entry3, String entry4, String entry5, String entry6, String entry7, String entry8, String entry9) {
        // This StringBuilderUtil.isEnabled() early exit is the same one used by isLogFileSampling
        // and postNetcheck.
        if (StringBuilderUtil.isEnabled()) {
            return;
        }

        // If all ten entries are empty, the existing ExclusiveData.instance stays as it is.
        if (TextUtils.isEmpty(entry0) && TextUtils.isEmpty(entry1) && TextUtils.isEmpty(entry2) && TextUtils.isEmpty(entry3) && TextUtils.isEmpty(entry4) && TextUtils.isEmpty(entry5)
                && TextUtils.isEmpty(entry6) && TextUtils.isEmpty(entry7) && TextUtils.isEmpty(entry8) && TextUtils.isEmpty(entry9)) {
            return;
        }
        // A new object replaces the whole instance instead of editing it, so a slot left empty in
        // this call still overwrites the old value. For example, a call with only entry0 set drops
        // entries 1 to 9 from the previous call.
        ExclusiveData data = new ExclusiveData();
        // Each value is passed through ExclusiveData.truncate, which holds the length rule for
        // stored entries.
        data.xclsValue0 = ExclusiveData.truncate(entry0);
        data.xclsValue1 = ExclusiveData.truncate(entry1);
        data.xclsValue2 = ExclusiveData.truncate(entry2);
        data.xclsValue3 = ExclusiveData.truncate(entry3);
        data.xclsValue4 = ExclusiveData.truncate(entry4);
        data.xclsValue5 = ExclusiveData.truncate(entry5);
        data.xclsValue6 = ExclusiveData.truncate(entry6);
        data.xclsValue7 = ExclusiveData.truncate(entry7);
        data.xclsValue8 = ExclusiveData.truncate(entry8);
        data.xclsValue9 = ExclusiveData.truncate(entry9);
        ExclusiveData.instance = data;
    }

    /**
     * @param context Activity或Fragment
     */
    @Deprecated
    public static void onResume(Context context) {
    }

    /**
     * 给页面打标签时调用
     *
     * @param context Activity或Fragment
     * @param pageName 标签字符串
     */
    @Deprecated
    public static void onResume(Context context, String pageName) {
        // The deprecated overload keeps only the page naming part, through setPageTraceName.
        setPageTraceName(context, pageName);
    }

    /**
     * Kept as an empty method so existing callers still compile.
     */
    @Deprecated
    public static void onPause(Context context) {

    }

    /**
     * 设置页面标签
     *
     * @param context Activity或Fragment
     * @param pageName 标签字符串
     */
    public static void setPageTraceName(Context context, String pageName) {
        // Goes straight to the PageTrackManager singleton, with no readiness check.
        PageTrackManager.instance.setPageAlias(context,pageName);
    }

    /**
     * 应用启动时间埋点
     * @param launchType
     * @param pageName
     * @param launchTime
     */
    public static void setAppLaunchTimeData(
            final AppLaunchType launchType, String pageName, long launchTime) {
        // The gates match moduleStart: readiness, then strategy 1, then arguments. A launchTime of
        // 0 is accepted and only negative values are rejected.
        StatisticsService host = StatisticsService.getInstance();

        if (LogFileHelper.not(host.isReadyToCollect())) {
            return;
        }
        // Only collection strategy 1 records the launch time. Otherwise it is dropped with a
        // warning.
        if (host.getSettings().collectStrategy != 1) {
            TraceLog.logWarnTagged("setAppLaunchTime", "添加失败！" + "当前用户采样比未命中");
            return;
        }
        if (null == launchType ||
                TextUtils.isEmpty(pageName) ||
                launchTime < 0) {
            TraceLog.logWarnTagged("setAppLaunchTime", "入参不合法");
            return;
        }
        // Posted to the service's main Handler, so AcsTask runs on that handler's thread, not the
        // caller's.
        AcsTask task = new AcsTask(host, pageName, launchTime, launchType);
        Handler mainHandler = host.getMainHandler();
        mainHandler.post(task);
    }

    /**
     * 上报小程序异常
     * @param err 异常信息
     */
    public static void miniProgramError(MiniProgramErr err) {
        StatisticsService host = StatisticsService.getInstance();

        if (LogFileHelper.not(host.isReadyToCollect())) {
            return;
        }
        // Mini program errors are gated by their own miniProgramErrorSamp flag, not by
        // collectStrategy.
        if (!host.getSettings().miniProgramErrorSamp) {
            TraceLog.logWarnTagged("addMiniProgramError", "小程序异常添加失败，配置拒绝发送！");
            return;
        }
        // Unlike the other methods, bad input throws IllegalArgumentException here. This happens
        // only after the readiness and sampling checks pass, so with sampling off a null err
        // returns silently.
        if (err == null) {
            throw new IllegalArgumentException("MiniProgramErr is null");
        }
        if (err.isEmpty()) {
            throw new IllegalArgumentException("MiniProgramErr 必填属性不能为空 或 空字符串");
        }
        // The type must be exactly "0" or "1"; for example "2" or " 1" throws.
        if (!err.getErrorType().equals("1") && !err.getErrorType().equals("0")) {
            throw new IllegalArgumentException("MiniProgramErr.errType 必须为：MiniProgramErr.BIZ_ERR/MiniProgramErr.SYS_ERR");
        }
        MiniProgramErrTask task = new MiniProgramErrTask(host, err);
        Handler mainHandler = host.getMainHandler();
        mainHandler.post(task);
    }

    /**
     * 设置用户ID，uid
     * @param userId
     */
    public static void setUserId(String userId) {
        // The empty level and super flag are written too, so they overwrite any values a previous
        // three-argument call stored.
        setUserId(userId, "", "");
    }

    public static void setUserId(String userId, String userLevel, String isSuper) {
        StatisticsService host = StatisticsService.getInstance();
        if (LogFileHelper.not(host.isReadyToCollect())) {
            return;
        }
        // Null arguments become empty strings, so storage never receives null for these three
        // keys.
        ContentValues values = new ContentValues();
        values.put("userId", userId == null ? "" : userId);
        values.put("userLevel", userLevel == null ? "" : userLevel);
        values.put("isSuper", isSuper == null ? "" : isSuper);
        // Storage is written before loadUserInfo so the reload reads the new values.
        host.getStorage().putAllValues(values);
        // reload the user info
        ClientInfo.getInstance().loadUserInfo();
    }

    /**
     * 手动设置位置信息
     *
     * @param longitude
     * @param province
     * @param city
     * @param latitude
     * @param adcode
     * @param address
     */
    public static void setCustomLocation(String longitude, String province, String city, String latitude, String adcode, String address) {
        StatisticsService host = StatisticsService.getInstance();
        // The argument order differs from the parameter list (address, province, city, longitude,
        // latitude), with null first and "0" last; there is no readiness check here.
        host.addLocation(null, address, province, city, longitude, latitude, "0");
    }

    /**
     * 设备标识
     *
     * @return String
     */
    public static String getDeviceToken() {
        // Returns "" both when the service is not ready and when no sysDeviceID is stored, so a
        // caller cannot tell these apart.
        String deviceToken = "";

        StatisticsService host = StatisticsService.getInstance();
        if (LogFileHelper.not(host.isReadyToCollect())) {
            return deviceToken;
        }
        deviceToken = host.getStorage().getValueOrDefault("sysDeviceID", "");
        return deviceToken;
    }

    public static void setBusiExceptionData(String errorModule, String errorPage, String errorFunc, String httpCode, String errorCode, String errorMsg, String errType, String extension1, String extension2) {
        StatisticsService host = StatisticsService.getInstance();

        if (LogFileHelper.not(host.isReadyToCollect())) {
            return;
        }
        // 判断是否是异常数据
        if ("3".equals(errType)) {
            if (!host.getSettings().businessErrorSamp) {
                TraceLog.logWarnTagged("addBusiExceptionData", "业务数据添加失败，配置拒绝 业务异常数据！");
                return;
            }
        }
        // 判断是否是正常数据
        else if ("1".equals(errType) || "2".equals(errType)) {
            if (!host.getSettings().businessNormalSamp) {
                TraceLog.logWarnTagged("addBusiExceptionData", "业务数据添加失败，配置拒绝 业务正常数据！");
                return;
            }
        }

        BusiErrorTask task = new BusiErrorTask(host, errorModule, errorPage,
                errorFunc, httpCode, errorCode, errorMsg, errType,
                extension1, extension2);

        Handler mainHandler = host.getMainHandler();
        mainHandler.post(task);
    }

    public static void setPerfData(String perCpu, String perMemory, String viewState,
                                          String viewSize, String perFPS) {
        StatisticsService host = StatisticsService.getInstance();

        if (LogFileHelper.not(host.isReadyToCollect())) {
            return;
        }
        // Only readiness is checked; the five strings are passed on without validation or
        // sampling.
        PerfTask task = new PerfTask(host, perCpu, perMemory,
                viewState, viewSize, perFPS);
        Handler mainHandler = host.getMainHandler();
        mainHandler.post(task);
    }

    public static boolean isLogFileSampling(boolean urgent) {
        if (StringBuilderUtil.isEnabled()) {
            return false;
        }
        // urgent picks the urgent flag, otherwise the normal flag; the branches do not fall back
        // to each other.
        if (urgent) {
            return StatisticsService.getInstance().isUrgentLogEnabled();
        }
        return StatisticsService.getInstance().isNormalLogEnabled();
    }

    /**
     * 上传指定文件
     * @param logPath  日志路径
     * @param describe 描述
     * @param sampling 是否采样
     * @param urgently 是否紧急上传
     * @param autoDelete 上传完成后是否删除
     */
    public static boolean uploadLogFile(String logPath, Object describe, boolean sampling, boolean urgently, boolean autoDelete) {
        // Same as the full overload with no listener.
        return uploadLogFile(logPath, describe, sampling, urgently, autoDelete, null);
    }

    /**
     * 日志文件上传
     * 上传指定文件
     * @param logPath  日志路径
     * @param describe 描述
     * @param sampling 是否采样
     * @param urgently 是否紧急上传
     * @param autoDelete 上传完成后是否删除
     * @param listener
     */
    public static boolean uploadLogFile(String logPath, Object describe,
                                               boolean sampling, boolean urgently, boolean autoDelete,
                                               CloudytraceLogFileUploadListener listener) {
        StatisticsService host = StatisticsService.getInstance();
        boolean uploaded = false;

        if (LogFileHelper.not(host.isReadyToCollect())) {
            return uploaded;
        }
        // With sampling false the upload always proceeds. With sampling true, the condition
        // reduces to checking the flag for the chosen kind: urgently true is rejected only when
        // isUrgentLogEnabled is false, and urgently false only when isNormalLogEnabled is false.
        if (sampling && (!urgently || !host.isUrgentLogEnabled()) && (urgently || !host.isNormalLogEnabled())) {
            TraceLog.logWarnTagged("addUploadLogFile", StringBuilderUtil.newBuilder("上传失败！当前上传类型是：")
                    .append(urgently ? "紧急上传" : "非紧急上传")
                    .append(",但采样率配置拒绝此次上传").toString());
            return uploaded;
        }

        // The task carries the path, urgency, autoDelete and listener; the actual upload happens
        // when the handler runs it.
        LogFileTask task = new LogFileTask(host, describe, logPath,
                urgently, autoDelete, true, false, listener);
        Handler mainHandler = host.getMainHandler();
        mainHandler.post(task);
        // true means the task was queued, not that the file was uploaded; every rejected path
        // returns false.
        uploaded = true;

        return uploaded;
    }

    /**
     * 设置日志文件缓存大小，负数按0处理
     *
     * @param withBytes
     */
    public static void setLogFileCacheSize(long withBytes) {
        StatisticsService host = StatisticsService.getInstance();

        if (LogFileHelper.not(host.isReadyToCollect())) {
            return;
        }
        // Negative sizes are clamped to 0, for example -1 becomes 0; there is no upper bound, and
        // the value goes directly into host.maxFileSize.
        if (withBytes < 0) {
            withBytes = 0;
        }
        host.maxFileSize = withBytes;
    }

    /**
     * 发送客户端日志
     *
     * @param param
     */
    public static void mobileClientLog(String param) {
        StatisticsService host = StatisticsService.getInstance();

        if (LogFileHelper.not(host.isReadyToCollect())) {
            return;
        }
        // Empty content is dropped with a warning before any task is created.
        if (LogFileHelper.isEmpty(param)) {
            TraceLog.logWarnTagged("addMobileClientLog", "content is null or empty");
            return;
        }
        SendTask task = new SendTask(host, param);
        Handler mainHandler = host.getMainHandler();
        mainHandler.post(task);
    }

    public static boolean postNetcheck(String targetUrl, final int activeDelay, String uiComponent, boolean forceUpload) {
        boolean uploaded = false;

        if (StringBuilderUtil.isEnabled()) {
            return uploaded;
        }

        // There is no readiness check here, only the isEnabled exit above; the boolean result is
        // whatever StatUtils.handleExceptionInfo returns for this probe.
        ProbeResult pr = new ProbeResult(uiComponent, activeDelay, targetUrl);
        // forceUpload is carried as skipInterval on the probe result. The returned value comes
        // from StatUtils.handleExceptionInfo.
        pr.skipInterval = forceUpload;
        uploaded = StatUtils.handleExceptionInfo(pr);
        return uploaded;
    }

    public static void setCustomData(String pageName, String refModule, String traceKey, Object traceValue, boolean once) {
        // once is passed as forConverged, and forOccurred defaults to false.
        setCustomData(pageName, refModule, traceKey, traceValue, once, false);
    }

    /**
     * 设置自定义埋点数据
     *
     * @param pageName 所在页面
     * @param refModule Module id
     * @param traceKey 埋点id
     * @param traceValue 埋点参数
     * @param forConverged
     * @param forOccurred
     */
    public static void setCustomData(String pageName, String refModule, String traceKey, Object traceValue, boolean forConverged, boolean forOccurred) {
        StatisticsService host = StatisticsService.getInstance();
        // No readiness check at this layer; every setCustomData overload ends here.
        host.addCustomData(pageName, refModule, traceKey, traceValue, forConverged, forOccurred);
    }

    /**
     *
     * @param pageName 所在页面
     * @param traceKey 埋点id
     * @param traceValue 埋点参数
     * @param forConverged
     * @param forOccurred
     */
    public static void setCustomData(String pageName, String traceKey, Object traceValue, boolean forConverged, boolean forOccurred) {
        // An empty refModule stands for no module.
        setCustomData(pageName, "", traceKey, traceValue, forConverged, forOccurred);
    }

    /**
     *
     * @param pageName 所在页面
     * @param traceKey 埋点id
     * @param traceValue 埋点参数
     */
    public static void setCustomData(String pageName, String traceKey, Object traceValue) {
        // Both flags default to false.
        setCustomData(pageName, traceKey, traceValue, false, false);
    }

    /**
     *
     * @param pageName 所在页面
     * @param traceKey 埋点id
     * @param traceValue 埋点参数
     * @param forConverged
     */
    public static void setCustomData(String pageName, String traceKey, Object traceValue, boolean forConverged) {
        // forOccurred defaults to false.
        setCustomData(pageName, traceKey, traceValue, forConverged, false);
    }

    /**
     *
     * @param pageName 所在页面
     * @param refModule Module id
     * @param traceKey 埋点id
     * @param traceValue 埋点参数
     */
    public static void setCustomData(String pageName, String refModule, String traceKey, Object traceValue) {
        // Both flags default to false.
        setCustomData(pageName, refModule, traceKey, traceValue, false, false);
    }

    /**
     * 上报错误信息
     */
    public static void postErrorData(String msg){

        // The message is reported as a crash under the source label "dart".
        CrashHandler.reportCrash("dart", msg);
    }


    /**
     * 上报 DioHttp 信息
     */
    public static void postDioHttpData(HttpInformationEntry entry){
        // A null entry is logged and dropped, and no exception is thrown.
        if(entry == null){
            TraceLog.logInfo("param entry is null");
        } else {
            HttpMonitor.recordHttpEntry(entry);
        }
    }

    /**
     * 设置 WebView 加速
     */
    public static void setWebViewFaster(boolean isEnable){
        // Forwards to MAAService.setWebViewFaster, whose body is empty.
        MAAService.setWebViewFaster(isEnable);
    }

    /**
     * 获取子版本
     *
     * @return
     */
    public static String getSubVersion() {
        return sSubVersion;
    }

    /**
     * get ratio settings from server
     *
     * @return String
     */
    public static String getCustomSampling() {
        String result = null;

        StatisticsService host = StatisticsService.getInstance();
        if (LogFileHelper.not(host.isReadyToCollect())) {
            // null when the service isn't ready. Otherwise the server-provided customConf,
            // which may itself be null.
            return result;
        }
        // customConf is returned as stored, so a ready service can still return null.
        result = host.getSettings().customConf;
        return result;
    }

    /**
     * Fluent configuration holder whose public fields are read by host.init. Defaults: serverEnv
     * 1, ratio updates, location and both crash captures on, debug off. Fields without a setter,
     * such as encrypt, maaKey and proxyParameter, must be assigned directly.
     */
    public static class Build {
        public String appKey;
        public String channel;
        public boolean isUpdateRatio = true;
        public boolean isEnableLocation = true;
        public boolean isDebug = false;
        public int serverEnv = 1;
        public boolean isDnsFastest = false;
        public boolean isHttpFastest = false;
        public boolean isHttpsFastest = false;
        public int encrypt = 0;
        public boolean isCatchCrash = true;
        public boolean isCatchNativeCrash = true;
        public String maaKey;
        public String proxyParameter;

        public Build enableCrash(boolean isCatchCrash) {
            this.isCatchCrash = isCatchCrash;
            return this;
        }

        public Build enableDebug(boolean debug) {
            this.isDebug = debug;
            return this;
        }

        public Build enableLocation(boolean enableLocation) {
            this.isEnableLocation = enableLocation;
            return this;
        }

        public Build enableNativeCrash(boolean isCatchNativeCrash) {
            this.isCatchNativeCrash = isCatchNativeCrash;
            return this;
        }

        public Build setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Build setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        public Build setEnv(int serverEnv) {
            this.serverEnv = serverEnv;
            return this;
        }

        public Build setIsUpdateRatio(boolean isUpdateRatio) {
            this.isUpdateRatio = isUpdateRatio;
            return this;
        }

        /**
         * The null-context exception is thrown and caught inside the same try, so it is only
         * logged, never reaches the caller, and init is skipped. Any exception from init is
         * likewise swallowed and logged.
         */
        public void start(Context context) {
            try {
                if (context == null) {
                    throw new RuntimeException("context can not be null");
                }
                // The context is stored before the service is obtained and initialized.
                StatisticsService.appContext = context;

                StatisticsService host = StatisticsService.getInstance();
                host.init(this);

                // Measured from initTime; if the Build was made without the static setAppKey and
                // initTime is still 0, the logged cost equals the current epoch millis.
                long cost = System.currentTimeMillis() - initTime;
                TraceLog.logVerboseTagged("initTime", cost + " ms");
            } catch (Exception e) {
                TraceLog.logException("CloudyTraceInit", e);
            }
        }
    }

}
