/*
 * Static helpers for the crash and monitoring code. They cover a server-corrected clock and time
 * formatting, URL normalization and the sampling decision on which requests to report, Base64 and
 * hybrid AES/RSA payload encryption, text dumps of the main thread and all threads, WebView script
 * injection, a low-end device check, and wrapping OkHttp clients with a trace interceptor. Shared
 * mutable state lives in static fields (random, dateFormat, differTime, jsCodeCache, clientCache),
 * most of them created lazily on first use. The current-time helpers go through adjustTime and
 * getDifferTime, which loads the offset from StatisticsService storage once; setServerTime later
 * overwrites it. Most methods read StatisticsService.getInstance() at call time, so that service
 * must be set up before they are called.
 */
package app.crash;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.StatFs;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Base64;
import android.util.SparseArray;
import android.view.View;

import com.mivaro.statistics.beans.HttpInformationEntry;

import app.device.monitor.CpuFileFilter;
import app.device.monitor.DeviceInfo2;
import app.device.monitor.JsonSerializer;
import app.crash.trace.TraceInterceptor;
import ct0000.ct0001.ct0000.ct0017.netcheck.NetCheckManager;
import app.monitor.webview.ClientInfo;
import app.monitor.webview.NetworkProbe;

import ct0000.ct0001.tasks.StatisticsService;
import ct0000.ct0001.ct0000.encoding.Utf8Charset;
import ct0000.ct0001.ct0000.config.SamplingConfig;
import ct0000.ct0001.ct0000.crypto.AesCipher;
import ct0000.ct0001.ct0000.crypto.RsaCipher;
import ct0000.ct0001.ct0000.database.LogFileHelper;
import ct0000.text.StringBuilderUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Pattern;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;
import org.xbill.DNS.ExtendedResolver;
import org.xbill.DNS.Lookup;
import org.xbill.DNS.Resolver;
import org.xbill.DNS.SimpleResolver;

/**
 * 工具类
 */
public final class StatUtils {
    /**
     * client 缓存
     */
    public static final SparseArray<OkHttpClient> clientCache = new SparseArray<>();

    /**
     * Single formatter shared by formatTime; its pattern is switched in place per call, so it must
     * only be used under formatTime's lock.
     */
    public static SimpleDateFormat dateFormat = null;
    public static Random random = null;
    public static long serverTime = -1;
    /**
     * Millisecond offset of server time minus device time. The value -1 marks it as not yet loaded
     * from storage.
     */
    public static long differTime = -1;

    /**
     * webview js代码缓存
     */
    public static LinkedHashMap<String, String> jsCodeCache = null;

    /**
     * 生成随机数
     * 
     * @param number 最大生成的随机数
     * @return 随机数
     */
    public static int nextRandom(int number) {
        // Created on first use. nextInt returns 0 to number-1 and throws IllegalArgumentException
        // when number is zero or negative.
        if (random == null) {
            random = new Random();
        }
        return random.nextInt(number);
    }

    /**
     * 获取修正后时间戳
     * 
     * @param time 时间
     * @return 时间
     */
    public static long adjustTime(long time) {
        // Example: a device time of 9000 with a stored offset of 1000 gives 10000, the
        // server-aligned time.
        return getDifferTime() + time;
    }

    /**
     * 获取时间格式化对象
     * 
     * @return 时间格式化对象
     */
    public static SimpleDateFormat getDateFormat() {
        if (dateFormat == null) {
            // This is only the starting pattern; formatTime calls applyPattern to switch to
            // whatever pattern its caller asks for. The zone is fixed to Asia/Shanghai whatever
            // the device's zone is.
            dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA);
            dateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        }
        return dateFormat;
    }

    /**
     * 获取Js代码缓存
     * 
     * @return js code
     */
    public static LinkedHashMap<String, String> getJsCodeCache() {
        if (jsCodeCache == null) {
            // Double-checked creation that locks on the LinkedHashMap class object, so concurrent
            // first callers build only one cache.
            synchronized (LinkedHashMap.class) {
                if (jsCodeCache == null) {
                    jsCodeCache = new LinkedHashMap<String, String>() {
                        public static final long serialVersionUID = 1L;

                        @Override
                        public boolean removeEldestEntry(
                                Map.Entry<String, String> eldest) {
                            // Called after each put. The map keeps insertion order, so when a 21st
                            // script is added the first one inserted is dropped, capping the cache
                            // at 20 entries.
                            return size() > 20;
                        }
                    };
                }
            }
        }
        return jsCodeCache;
    }

    /**
     * 获取当前时间
     *
     * @return 当前修正后的时间
     */
    public static long getCurrentTime() {
        return adjustTime(System.currentTimeMillis());
    }

    /**
     * 获取当前时间 yyyy-MM-dd HH:mm:ss.SSS
     * 
     * @return 当前时间
     */
    public static String getFormattedTime() {
        // Formats the corrected now with milliseconds, e.g. a value shaped like 2xxx-xx-xx
        // 12:34:56.789.
        return formatTime("yyyy-MM-dd HH:mm:ss.SSS", getCurrentTime());
    }

    /**
     * 获取时间差
     *
     * @return 时间差
     */
    public static long getDifferTime() {
        // The first call reads the persisted "differTime" string (default "0") through
        // parseLongSafe. Later calls return the cached field, which only setServerTime changes.
        if (differTime == -1) {
            KeyValueStore kv = StatisticsService.getInstance().getStorage();
            differTime = LogFileHelper.parseLongSafe(kv
                    .getValueOrDefault("differTime", "0"));
        }
        return differTime;
    }

    /**
     * 获取DeviceKey
     * 
     * @return DeviceKey deviceID + currentTime
     */
    public static String getDeviceKey() {
        // A "-" placeholder is used when storage is unavailable or holds no device ID, so the hash
        // input is never just "+time".
        String deviceID = "-";
        KeyValueStore kv = StatisticsService.getInstance().getStorage();
        if (kv != null) {
            deviceID = kv.getValueOrDefault("sysDeviceID", "");
            if (TextUtils.isEmpty(deviceID)) {
                deviceID = "-";
            }
        }
        // The input is deviceID, "+", then the 17-digit compact time, hashed with MD5. Because the
        // time includes milliseconds, two calls in different milliseconds give different keys.
        deviceID = deviceID + "+" + getCompactNow();
        return LogFileHelper.md5(deviceID);
    }

    /**
     * 校验webview模块 是否可用
     * 
     * @return running status
     */
    @SuppressLint("ObsoleteSdkInt")
    public static boolean isSupported() {
        boolean ret = false;
        // When StringBuilderUtil.isEnabled() is true, the module is reported unsupported whatever
        // the settings say.
        if (StringBuilderUtil.isEnabled()) {
            ret = false;
        } else {
            final SamplingConfig samplingConfig = StatisticsService
                    .getInstance().getSettings();
            // Otherwise it is supported when SDK is 14 or higher and webviewRatio is positive, or
            // when ajaxErrorSamp is set, which counts on any SDK.
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && samplingConfig.webviewRatio > 0)
                    || samplingConfig.ajaxErrorSamp) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Returns {key frame, dump}. The key frame is the first frame whose text starts with the app
     * package name, or else the topmost frame (null for an empty stack). The dump holds a thread
     * header and the frames. It returns null if anything throws.
     */
    public static String[] getMainThreadStackInfo() {
        try {
            String mainStacks = null;
            String commitStacks = null;
            int line = 0;
            String appPackName = StatisticsService.appContext.getPackageName();
            Thread mainThread = Looper.getMainLooper().getThread();
            StackTraceElement[] mainStackArray = mainThread.getStackTrace();
            StringBuilder mainSb = new StringBuilder(128);
            // The header mimics a thread-dump line: "name" prio=N tid=ID STATE.
            mainSb.append("\"").append(mainThread.getName())
                    .append("\" prio=").append(mainThread.getPriority())
                    .append(" tid=").append(mainThread.getId()).append(" ")
                    .append(mainThread.getState()).append("\n");

            for (StackTraceElement elem : mainStackArray) {
                line++;
                // The counter is raised before the check, so 400 frames are written and the 401st
                // is replaced by a "..." line.
                if (line > 400) {
                    mainSb.append("...").append("\n");
                    break;
                }
                String trace = elem.toString();
                mainSb.append("at ").append(trace).append("\n");

                if (mainStacks == null) {
                    mainStacks = trace;
                }

                // StackTraceElement text starts with the class name, so this picks the first frame
                // from a class in the app's own package.
                if (commitStacks == null && trace.startsWith(appPackName)) {
                    commitStacks = trace;
                }
            }
            mainSb.append("\n");

            return new String[] { commitStacks == null ? mainStacks : commitStacks,
                            mainSb.toString() };
        } catch (Throwable ex) {
            TraceLog.logException("getMainThreadStackInfo", ex);
        }
        return null;
    }

    public static void resetAbnormalExit() {
        // Resets the persisted "appAbnormalExit" flag to "0", but only when the native-crash
        // switch in settings and the service's catchNativeCrash flag are both on.
        if (StatisticsService.getInstance().getSettings().nativeCrashSwitch
                && StatisticsService.getInstance().catchNativeCrash) {
            StatisticsService.getInstance().getStorage().putValue("appAbnormalExit", "0");
        }
    }

    /**
     * 格式化时间
     *
     * @param formatter 日期格式
     * @param time 时间格式
     * @return 格式化后的时间
     */
    public synchronized static String formatTime(String formatter, long time) {
        // An empty pattern or a timestamp of zero or less gives "", never a 1970-based string.
        if (LogFileHelper.isEmpty(formatter) || time <= 0) {
            return "";
        }

        // The method is synchronized so that switching the pattern and formatting happen together.
        // The pattern is reapplied only when it differs, which avoids reparsing on repeated calls
        // with the same pattern.
        if (!formatter.equals(getDateFormat().toPattern())) {
            getDateFormat().applyPattern(formatter);
        }

        return getDateFormat().format(time);
    }

    /**
     * 获取紧凑格式时间
     *
     * @param time 时间
     * @return 时间 yyyyMMddHHmmssSSS
     */
    public static String formatCompactTime(long time) {
        return formatTime("yyyyMMddHHmmssSSS", time);
    }

    /**
     * 判断是否需要上报
     * 
     * @param url 传参url
     * @return boolean
     */
    public static boolean shouldReportUrl(String url) {
        // Suffixes that count as static resources for the sampling rule below.
        String RESOURCE_SUFFIX_JPG = ".jpg";
        String RESOURCE_SUFFIX_GIF = ".gif";
        String RESOURCE_SUFFIX_PNG = ".png";
        String RESOURCE_SUFFIX_BMP = ".bmp";
        String RESOURCE_SUFFIX_JS = ".js";
        String RESOURCE_SUFFIX_CSS = ".css";
        String RESOURCE_SUFFIX_SWF = ".swf";
        String RESOURCE_SUFFIX_WEBP = ".webp";

        boolean checkFlag = false;
        url = normalizeUrl(url);
        if (TextUtils.isEmpty(url)) {
            return checkFlag;
        }

        // check blacklist
        boolean bRet = false;
        // Hosts on the blacklist are never reported: a host match sets bRet and the method returns
        // false.
        SparseArray<String> blackList = StatisticsService.getInstance()
                .getSettings().getBlackUrls();
        // if blacklist is empty
        if (blackList == null || blackList.size() == 0) {
            bRet = false;
        } else {
            try {
                // A relative URL such as "/path" survives normalizeUrl, makes new URL throw here,
                // and is treated as not blacklisted after the stack trace is printed.
                URL tempUrl = new URL(url);
                for (int i = 0; i < blackList.size(); i++) {
                    String tempHost = blackList.get(i);
                    if (tempUrl.getHost().equals(tempHost)) {
                        bRet = true;
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (!bRet) {
            boolean httrpWhilteList = false;
            try {
                // Maps host to an integer. An entry matches when the host is equal and its value
                // is below a fresh draw of 0 to 99. With a value of 30, only draws 31 to 99 pass,
                // about 69 percent. The draw happens only for hosts that match.
                Map<String, Integer> httpUrlWhiteListMap = StatisticsService.getInstance().getSettings().urlWhiteList;
                if (httpUrlWhiteListMap == null || httpUrlWhiteListMap.isEmpty()) {
                    httrpWhilteList = false;
                } else {
                    URL tempUrl = new URL(url);
                    for (Map.Entry<String, Integer> entry : httpUrlWhiteListMap.entrySet()) {
                        // use host match
                        httrpWhilteList = tempUrl.getHost().equals(entry.getKey())
                                && entry.getValue() < nextRandom(100);
                        if (httrpWhilteList) {
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                TraceLog.logException("checkHttpUrlWhiteList", e);
            }

            // A whitelisted URL is always reported. Otherwise reporting needs collection strategy
            // 1; without it checkFlag stays false.
            if (httrpWhilteList) {
                checkFlag = true;
            } else if (StatisticsService.getInstance().getSettings()
                    .matchesCollectionStrategy(1)) {
                // verify the percentage of resources
                int ratio = nextRandom(100);
                boolean imageUrl = url.endsWith(RESOURCE_SUFFIX_JPG)
                        || url.endsWith(RESOURCE_SUFFIX_GIF)
                        || url.endsWith(RESOURCE_SUFFIX_PNG)
                        || url.endsWith(RESOURCE_SUFFIX_BMP);
                if (imageUrl || url.endsWith(RESOURCE_SUFFIX_SWF)
                        || url.endsWith(RESOURCE_SUFFIX_JS)
                        || url.endsWith(RESOURCE_SUFFIX_CSS)
                        || url.endsWith(RESOURCE_SUFFIX_WEBP)) {
                    checkFlag = ratio < StatisticsService.getInstance()
                            .getSettings().resPercent;
                } else {
                    checkFlag = true;
                }
            }
        }
        return checkFlag;
    }

    /**
     * Base64 字符串编码
     * 
     * @param input
     *            输入的原文
     * @return 编码后的字符串
     */
    public static String encodeStringBase64(String input) {
        if (TextUtils.isEmpty(input)) {
            return "";
        }
        // Encodes the string's UTF-8 bytes; empty or null input gives "".
        byte[] buff = input.getBytes(Utf8Charset.charset);
        return encodeBase64(buff);
    }

    /**
     * 获取紧凑的当前时间
     * 
     * @return yyyyMMddHHmmssSSS
     */
    public static String getCompactNow() {
        return formatCompactTime(getCurrentTime());
    }

    /**
     * 获得资源type
     * 
     * @return image, js, css, video, other
     */
    public static String getResourceType(String sUrl) {
        // Suffixes are tested without a leading dot, so any URL whose last letters are "js" counts
        // as js. Image suffixes are checked first. A null URL throws NullPointerException.
        final String RES_TYPE_IMAGE = "image";
        final String RES_TYPE_JS = "js";
        final String RES_TYPE_CSS = "css";
        final String RES_TYPE_VIDEO = "video";
        final String RES_TYPE_OTHER = "other";

        String type = RES_TYPE_OTHER;
        if (sUrl.endsWith("jpg") || sUrl.endsWith("gif")
                || sUrl.endsWith("webp") || sUrl.endsWith("png")
                || sUrl.endsWith("bmp")) {
            type = RES_TYPE_IMAGE;
        } else if (sUrl.endsWith("js")) {
            type = RES_TYPE_JS;
        } else if (sUrl.endsWith("css")) {
            type = RES_TYPE_CSS;
        } else if (sUrl.endsWith("swf") || sUrl.endsWith("mp4")
                || sUrl.endsWith("flv")) {
            type = RES_TYPE_VIDEO;
        }

        return type;
    }

    /**
     * 设置服务器返回时间戳
     * 
     * @param st 时间戳
     */
    public static void setServerTime(long st) {
        // Non-positive server times are ignored. For server time 10000 and device clock 9000, the
        // offset becomes 1000 and every later getCurrentTime adds it.
        if (st > 0) {
            serverTime = st;
            differTime = serverTime - System.currentTimeMillis();
            // Both values are persisted as strings so getDifferTime can restore the offset in a
            // later process without a fresh server time.
            ContentValues cv = new ContentValues();
            cv.put("serverTime", serverTime+"");
            cv.put("differTime", differTime+"");
            StatisticsService.getInstance().getStorage().putAllValues(cv);
            long diffTime = Math.abs(differTime);
            // Only a clock skew of more than 60 seconds is logged.
            if (diffTime > 60000L) {
                TraceLog.logDebug("serverTime " + serverTime + ", differ_time " + differTime);
            }
        }
    }

    /**
     * 参数加密
     * 
     * @param params
     *            参数
     * @return encryptKey
     */
    public static String encryptParams(Map<String, Object> params) {
        // Returns "" (nothing encrypted) when params is null or empty or the encrypt switch is
        // off. Otherwise each value, which must be a String, is replaced in place by its AES
        // ciphertext under a fresh 16-character key.
        String encryptKey = "";
        if (params != null && !params.isEmpty()
                && StatisticsService.getInstance().getSettings().encryptSwitch) {
            try {
                encryptKey = randomHexString(16);// 生成随机的密钥用于加密
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    String value = (String) entry.getValue();
                    entry.setValue(AesCipher.getInstance().encryptString(value,
                            encryptKey));
                }

                // The AES key is itself encrypted with the embedded RSA public key, so callers get
                // the wrapped key to send alongside the encrypted params. Exceptions are logged,
                // not thrown.
                encryptKey = RsaCipher
                        .getInstance()
                        .encryptString(
                                encryptKey,
                                "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCmHNlfjkJ26A8CuRZC8on9FCnZZGvp/sYY79fONBwzPjnIXoQ+lnYA7WdTFNkGIy+kI3H5tKMPXvEWEgb9E5W+Ab9FaPEnkrP7ud71Gk5k15HTqCnfNSU9PpYOwDElTT0cXC5dedXpcFKU0Rt9LNj42O3wkkp55/O3tao3o0M2YQIDAQAB");
            } catch (Exception e) {
                TraceLog.logThrowable(e);
            }
        }
        return encryptKey;
    }

    /**
     * 获取webview唯一标识
     * 
     * @param view
     *            webview 对象
     * @return 唯一标识
     */
    public static String getWebViewId(View view) {
        // Empty for a null view. The id uses only the context's class simple name, e.g.
        // "WebView@MainActivity", so all WebViews under the same context class share it.
        String viewId = "";
        if (view == null) {
            return viewId;
        }
        try {
            viewId = "WebView@" + view.getContext().getClass().getSimpleName();
        } catch (Exception e) {
            TraceLog.logException("getWebViewId occur failure, ", e);
        }
        return viewId;
    }

    /**
     * webview js code get
     * 
     * @param context context
     * @param jsPath js代码
     * @return java检测代码注入的js格式
     */
    public static String buildJsInjection(Context context, String jsPath) {
        // Below API 8 a bare "javascript:" URL, which does nothing, is returned.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            return "javascript:";
        }

        // The cache holds the Base64 text of each asset keyed by its asset path, so each file is
        // read from assets only until it falls out of the 20-entry cache.
        String jsStr = getJsCodeCache().get(jsPath);

        if (TextUtils.isEmpty(jsStr)) {
            InputStream in = null;
            try {
                in = context.getAssets().open(jsPath);
                byte[] buff = new byte[in.available()];
                in.read(buff);
                // Base64 lets the script sit inside a single-quoted JS string without escaping;
                // window.atob decodes it in the page.
                jsStr = encodeBase64(buff);
                getJsCodeCache().put(jsPath, jsStr);
            } catch (IOException e) {
                TraceLog.logException("getJsCodeStr open Assets failure, ", e);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
            }
        }

        if (!TextUtils.isEmpty(jsStr)) {
            try {
                StringBuilder sb = new StringBuilder("javascript: ");
                // The key is set only when the global is undefined, so repeated injections into
                // one page keep the first device key.
                sb.append("if(typeof _snWebviewKey == \'undefined\') _snWebviewKey = \"");
                sb.append(getDeviceKey());
                sb.append("\";");
                sb.append("var _snapmLogEnable=");
                // TraceLog.disabled is written straight in as a JS literal for the script's
                // logging flag.
                sb.append(TraceLog.disabled);
                sb.append(";");
                sb.append("(function(){");
                sb.append(" var parent=document.getElementsByTagName('head').item(0);");
                sb.append("var script=document.createElement('script');");
                sb.append("script.type='text/javascript';");
                // The decoded script goes into a new script element appended to the head, which
                // makes the page run it.
                sb.append("script.innerHTML=window.atob('").append(jsStr)
                        .append("');");
                sb.append("parent.appendChild(script)");
                sb.append("})()");
                return sb.toString();
            } catch (Exception e) {
                TraceLog.logException("getJsCodeStr return failure, ", e);
                // if exception occurs, remove it from cache.
                getJsCodeCache().remove(jsPath);
            }
        }
        // This is the fallback when the asset could not be read or the script could not be built.
        return "javascript:";
    }

    /**
     * url正规化(短串)
     * 
     * @param sUrl 原始url
     * @return 正规化后的url
     */
    public static String normalizeUrl(String sUrl) {
        // Null or empty input gives "".
        if (TextUtils.isEmpty(sUrl)) {
            return "";
        }
        String sNewUrl;
        try {
            // For a relative path only the query is cut: "/a/b?x=1" becomes "/a/b".
            if (sUrl.startsWith("/")) {
                sNewUrl = sUrl.split("\\?")[0];
            } else {
                URL url = new URL(sUrl);
                sNewUrl = new StringBuilder().append(url.getProtocol())
                        .append("://").append(url.getAuthority())
                        .append(url.getPath() == null ? "" : url.getPath())
                        .toString();
            }
            // Any "|" left in the result becomes "?".
            if (sNewUrl.contains("|")) {// 去除url中的 |
                sNewUrl = sNewUrl.replace("|", "?");
            }
        } catch (Exception e) {
            TraceLog.logException("reMakeUrl", e);
            // On a parse failure the original string is returned unchanged.
            sNewUrl = sUrl;
        }
        return sNewUrl;
    }

    /**
     * 获取所有线程栈信息
     * 
     * @param threadLog 主线程栈信息
     * @return 所有线程栈信息
     */
    public synchronized static String getAllThreadStackInfo(String threadLog) {
        StringBuilder threadSb = new StringBuilder();
        try {
            ThreadGroup group = Thread.currentThread().getThreadGroup();
            // Climbs to the root thread group so activeCount estimates the process-wide thread
            // count for the header.
            while (group.getParent() != null) {
                group = group.getParent();
            }
            int nowThreadCount = group.activeCount();

            threadSb.append("DALVIK THREADS (").append(nowThreadCount)
                    .append("):\n\n");

            // The caller's main-thread dump, such as the second element from
            // getMainThreadStackInfo, is placed right after the header.
            if (threadLog != null) {
                threadSb.append(threadLog);
            }

            // Full enumeration is skipped when there are more than 300 threads or less than 5 MiB
            // of heap headroom (maxMemory minus totalMemory). The header and main dump are
            // returned with "...".
            if (nowThreadCount > 300
                    || Runtime.getRuntime().maxMemory() - Runtime.getRuntime().totalMemory() < 5 * 1024 * 1024L) {
                threadSb.append("...");
                return threadSb.toString();
            }

            Map<Thread, StackTraceElement[]> traces = Thread.getAllStackTraces();

            for (Map.Entry<Thread, StackTraceElement[]> entry : traces
                    .entrySet()) {
                Thread thread = entry.getKey();

                // The main thread is skipped when its dump was already supplied, so it does not
                // appear twice.
                if ("main".equals(thread.getName()) && null != threadLog) {
                    continue;
                }

                threadSb.append("\"").append(thread.getName())
                        .append("\" prio=").append(thread.getPriority())
                        .append(" tid=").append(thread.getId()).append(" ")
                        .append(thread.getState()).append("\n");

                StackTraceElement[] stackTraces = entry.getValue();
                int line = 0;
                for (StackTraceElement elem : stackTraces) {
                    line++;
                    // Frames per thread are capped at 400, as in getMainThreadStackInfo.
                    if (line > 400) {
                        threadSb.append("...").append("\n");
                        break;
                    }
                    threadSb.append("at ").append(elem.toString()).append("\n");
                }
                threadSb.append("\n");
                // The size is checked after each whole thread, so the text can exceed 30000
                // characters by one thread's dump before "..." ends it.
                if (threadSb.length() > 30000) {
                    threadSb.append("...");
                    break;
                }
            }
        } catch (Throwable ex) {
            TraceLog.logExceptionAndReport("Catch.getAnrAllThreadStackInfo", ex, true);
        }
        return threadSb.toString();
    }

    /**
     * Base64编码
     * 
     * @param
     *            raw
     *            需要编码的数组
     * @return 编码后的编码
     */
    public static String encodeBase64(byte[] raw) {
        // NO_WRAP yields a single line with no inserted newlines. Null or empty input gives "".
        if (raw == null || raw.length == 0) {
            return "";
        } else {
            return new String(Base64.encode(raw, Base64.NO_WRAP),
                    Utf8Charset.charset).trim();
        }
    }

    /**
     * Base64解码
     * 
     * @param base64String 编码后的字符串
     * @return 解码后的数组
     */
    public static byte[] decodeBase64(String base64String) {
        // Returns null for null or empty input. Malformed Base64 makes Base64.decode throw
        // IllegalArgumentException.
        byte[] result = null;
        if (!TextUtils.isEmpty(base64String)) {
            byte[] buff = base64String.getBytes(Utf8Charset.charset);
            if (buff != null && buff.length != 0) {
                result = Base64.decode(buff, Base64.NO_WRAP);
            }
        }
        return result;
    }

    /**
     * 处理网络检测信息
     *
     * @param netData 网络数据上报信息
     * @return boolean
     */
    public static boolean handleExceptionInfo(NetworkProbe netData) {
        // Only probes with a non-empty exception code are queued, and only when netCheck is on.
        // The NetCheckManager singleton is created on first need, and the result is whatever
        // addTask returns.
        boolean bRet = false;
        String exceptionCode = netData.getExceptionCode();
        if (!TextUtils.isEmpty(exceptionCode)) {
            boolean netCheck = StatisticsService.getInstance().getSettings().netCheck;
            if (netCheck) {
                if (NetCheckManager.instance == null) {
                    NetCheckManager.instance = new NetCheckManager();
                }
                bRet = NetCheckManager.instance.addTask(netData);
            }
        }
        return bRet;
    }

    /**
     * 过滤低端机型
     */
    public static boolean isLowEndDevice() {
        // Returns false when strategy 1 does not match or when the device is flagged below.
        // Otherwise it returns the adrCheck setting.
        boolean isLowEndDevice = false;
        if (StatisticsService.getInstance().getSettings().matchesCollectionStrategy(1)) {
            boolean adrLowEnd = false;
            if (StatisticsService.getInstance().getSettings().adrStrategySwitch) {
                // The flag is computed once and cached in DeviceInfo2.cpuSupported. Below Android
                // O (API 26) it is set true without probing.
                if (DeviceInfo2.cpuSupported == null) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        DeviceInfo2.cpuSupported = true;
                    } else {
                        int cpuNum = 1;
                        try {
                            File dir = new File("/sys/devices/system/cpu/");
                            // Counts entries accepted by CpuFileFilter. If listing throws, cpuNum
                            // keeps its default of 1, which flags the device.
                            File[] files = dir.listFiles(new CpuFileFilter());
                            cpuNum = files.length;
                        } catch (Exception e) {
                            TraceLog.logException("DeviceUtils", e);
                        }

                        // Fewer than 4 CPUs flags the device; otherwise memory and then disk are
                        // checked.
                        if (cpuNum < 4) {
                            DeviceInfo2.cpuSupported = true;
                        } else {
                            long totalMemory = DeviceInfo2.getMemoryUsage()[2];
                            // Uses the third value from getMemoryUsage and flags the device at or
                            // below 2097152 in that value's unit.
                            if (totalMemory <= 2097152L) {
                                DeviceInfo2.cpuSupported = true;
                            } else {
                                // get disk info
                                long total = 0L;
                                try {
                                    File file = Environment.getDataDirectory();
                                    StatFs statfs = new StatFs(file.getPath());
                                    long size = statfs.getBlockSize();
                                    long count = statfs.getBlockCount();
                                    // Block size times block count gives bytes; shifting by 10
                                    // gives KiB. The threshold 22*1024*1024 KiB is 22 GiB. If
                                    // StatFs throws, total stays 0 and the device is flagged.
                                    total = size * count;
                                    total = total >> 10;
                                } catch (Throwable t) {
                                    TraceLog.logException("DeviceUtils", t);
                                }

                                DeviceInfo2.cpuSupported = total <= 22L * 1024L * 1024L;
                            }
                        }
                    }
                }
                adrLowEnd = DeviceInfo2.cpuSupported;
            }
            if (adrLowEnd) {
                TraceLog.logWarnTagged("CatchAdrUnits",
                        "this device is low-end platform");
            } else {
                isLowEndDevice = StatisticsService.getInstance().getSettings().adrCheck;
            }
        }
        return isLowEndDevice;
    }

    /**
     * 填充本地DNS IP
     */
    public static void fillLocalDnsIp(HttpInformationEntry httpInfo) {
        try {
            // Assumes the default resolver is an ExtendedResolver whose children are
            // SimpleResolvers. A failed cast is caught by the Throwable handler and leaves
            // httpInfo unchanged.
            ExtendedResolver resolver = (ExtendedResolver) Lookup.getDefaultResolver();
            Resolver[] ress = resolver.getResolvers();
            if (ress == null || ress.length <= 0) {
                return;
            }
            // Matches a dotted-quad IPv4 address with each octet from 0 to 255.
            final String regexString = "((25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d)))\\.){3}"
                    + "(25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d)))";
            Pattern pattern = Pattern.compile(regexString);
            for (Resolver res : ress) {
                SimpleResolver sRes = (SimpleResolver) res;
                String ipString = sRes.getAddress().toString().replace("/", "")
                        .split(":")[0];
                boolean given = pattern.matcher(ipString).matches();
                if (given) {
                    httpInfo.setLocalDnsIP(ipString);
                    break;
                }
            }
        } catch (Throwable e) {
            TraceLog.logException("setDnsIP", e);
        }
    }

    /**
     * 随机hex字符串
     * 
     * @param numChars 字符长度
     * @return 随机hex字符串
     */
    public static String randomHexString(int numChars) {
        // Lengths other than 16, 24 or 32 are forced to 16, the lengths that fit 128-, 192- and
        // 256-bit AES keys as one byte per character.
        int n = numChars;
        if (n != 16 && n != 24 && n != 32) {
            n = 16;
        }
        StringBuilder sb = new StringBuilder(n);

        // 用作密钥，使用安全随机数
        SecureRandom secureRandom = new SecureRandom();
        String cs = "0123456789abcdefghijkABCDEFGHIJK";
        for (int i = 0; i < n; i++) {
            sb.append(cs.charAt(secureRandom.nextInt(n)));
        }
        return sb.toString();
    }

    /**
     * 随机生成唯一uuid
     *
     * @param withOutLine whether has line or not
     * @return uuid string
     */
    public static String generateUuid(boolean withOutLine) {
        // With withOutLine true the hyphens are removed, leaving 32 hex characters.
        String uid = UUID.randomUUID().toString();
        return withOutLine ? uid.replace("-", "") : uid;
    }

    /**
     * 构造构建Json Body
     * @param clientInfo client info
     * @param data data
     * @return json string
     */
    public static String buildJsonBody(@NonNull ClientInfo clientInfo,
                                       Object data) {
        // 进行头组装
        Map<String, Object> dataMap = new HashMap<String, Object>(clientInfo.toMap());
        // 拼接附加的采集数据
        if ( data instanceof HashMap) {
            // Data entries are added after the client fields, so a data key equal to a client key
            // overwrites it. Data that is not a HashMap or a subclass of it is ignored.
            dataMap.putAll((HashMap<String, Object>) data);
        }

        // 序列化为json
        JSONStringer jsonStringer = new JSONStringer();
        // Map values are written through JsonSerializer into one JSON object string.
        JsonSerializer.writeValue(jsonStringer, dataMap);
        return jsonStringer.toString();
    }

    /**
     * 格式化List中数据（将转为string的数据，使用#@#拼接起来）
     *
     * @param dataList data list
     * @return 拼接后的数据
     */
    public static <T> String joinListData(List<T> dataList) {
        // Returns null for a null or empty list.
        if (dataList == null || dataList.isEmpty()) {
            return null;
        }

        String result;
        // Locks the list so producers that also synchronize on it cannot add during the drain. The
        // list is cleared after joining, so each item is returned once. [a, b] gives "a#@#b".
        synchronized (dataList) {
            StringBuilder sb = new StringBuilder(128);
            for (T t : dataList) {
                if (sb.length() != 0) {
                    sb.append("#@#");
                }
                sb.append(t.toString());
            }

            dataList.clear();
            result = sb.toString();
        }

        return result;
    }

    /**
     * 格式化List中数据（list to json，并且进行base64编码）
     *
     * @param dataList data list
     * @return Json 字符串
     */
    public static <T> String buildListJson(String jsonKey, List<T> dataList) {
        // Returns null for a null or empty list.
        if (dataList == null || dataList.isEmpty()) {
            return null;
        }

        String result ;
        synchronized (dataList) {
            JSONObject sbData = new JSONObject();
            try {
                // The list becomes a JSON array, which is Base64-encoded under jsonKey. Device
                // info is added under "sysData".
                sbData.put(jsonKey,
                        StatUtils.encodeStringBase64(new JSONArray(dataList).toString()));
                sbData.put("sysData", new JSONObject(StatisticsService
                        .getInstance().getDeviceInfo().toMap()));
            } catch (Exception e) {
                TraceLog.logException("getListData", e);
            }

            // The list is cleared even if building the JSON failed; a partly filled object is then
            // returned.
            dataList.clear();
            result = sbData.toString();
        }

        return result;
    }

    /**
     * map转化string
     *
     * @param source source map
     * @return key1:value1;key2:value2
     */
    public static String mapToString(Map<String, List<String>> source) {
        // Null or empty input gives "".
        String strMap = "";
        if (source == null || source.isEmpty()) {
            return strMap;
        }

        StringBuilder sb = new StringBuilder(32);
        for (Map.Entry<String, List<String>> first : source.entrySet()) {
            if(sb.length() != 0) {
                sb.append(";");
            }
            // Values use List.toString, so {A=[1, 2]} becomes "A:[1, 2]". Entry order follows the
            // map's iteration order.
            sb.append(first.getKey()).append(":")
                    .append(first.getValue());
        }
        strMap = sb.toString();
        return strMap;
    }

    /**
     * 添加trace头
     *
     * @param conn connection
     */
    public static final void addTraceHeaders(URLConnection conn) {
        if (conn != null) {
            // One hyphen-free UUID is sent under two header names so both carry the same id. A
            // null connection is ignored.
            String traceId = generateUuid(true);
            conn.setRequestProperty("snTraceId", traceId);
            conn.setRequestProperty("hiro_trace_id", traceId);
        }
    }

    /**
     * 初始化带trace的http client
     * @param client http client
     * @return modified
     */
    public static OkHttpClient withTraceInterceptor(OkHttpClient client){
        // A client counts as traced only when TraceInterceptor is its last application
        // interceptor; in that case it is returned as is.
        List<Interceptor> interceptors = client.interceptors();

        OkHttpClient newClient = null;
        // 没有trace
        if (    interceptors.size() <= 0 ||
                !(interceptors.get(interceptors.size() - 1) instanceof TraceInterceptor)
        ){
            // 从集合中取出对应value
            newClient = clientCache.get(client.hashCode());

            // The cache is keyed by the original client's hashCode, so the same client object
            // reuses its wrapped copy instead of building a new one each call.
            if(newClient == null){
                newClient = client.newBuilder().addInterceptor(TraceInterceptor.INSTANCE).build();

                synchronized (clientCache) {
                    clientCache.put(client.hashCode(), newClient);

                    // SparseArray keeps its keys sorted, so removeAt(0) drops the entry with the
                    // smallest key, holding the cache at 10.
                    if(clientCache.size() > 10){
                        clientCache.removeAt(0);
                    }
                }
            }
        }else{
            newClient = client;
        }
        return newClient;
    }

    /**
     * map错误码到错误大类
     * @param errorCode the origin error code
     * @return the result code
     */
    public static int mapErrorCode(int errorCode){
        // Folds negative codes into result classes: -11→103, -10→199, -8→102, -7→104, -6→105 and
        // -2→101. Any other code, positive ones included, becomes 100.
        int actualErrorCode;
        switch (errorCode) {
            case -11:
                actualErrorCode = 103;
                break;
            case -10:
                actualErrorCode = 199;
                break;
            case -8:
                actualErrorCode = 102;
                break;
            case -7:
                actualErrorCode = 104;
                break;
            case -6:
                actualErrorCode = 105;
                break;
            case -2:
                actualErrorCode = 101;
                break;
            // 默认响应
            default:
                actualErrorCode = 100;
                break;
        }

        return  actualErrorCode;
    }
}
