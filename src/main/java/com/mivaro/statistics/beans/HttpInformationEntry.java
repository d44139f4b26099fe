/*
 * Collects timing, status and diagnostic data for one HTTP request and turns it into a single
 * record whose fields are separated by pipes. Each thread can hold one current entry in a
 * ThreadLocal, so the stages of a request can be recorded from separate calls on the same thread.
 * getEntry creates that entry on first use, setEntry replaces it and removeEntry clears it. Most
 * setters ignore null strings and non-positive timestamps, so a missing value never overwrites an
 * earlier one. setEndTime and setFirstPkgEnd derive durations from startTime. toString resets
 * stage pairs that do not fit together, then writes every field in a fixed order, with the header
 * fields passed through sanitize and several text fields passed to encodeStringBase64.
 */
package com.mivaro.statistics.beans;

import android.text.TextUtils;

import ct0000.ct0001.tasks.StatisticsService;
import app.crash.StatUtils;
import ct0000.ct0001.ct0000.database.LogFileHelper;
import app.device.monitor.DeviceInfo2;
import app.device.monitor.PageTrackManager;
import app.device.monitor.RuntimeInfo;
import app.monitor.webview.ExclusiveData;
import app.monitor.webview.NetworkProbe;

import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpInformationEntry implements NetworkProbe {

    /**
     * Holds at most one entry per thread, from the first getEntry or setEntry call on that thread
     * until removeEntry.
     */
    public static final ThreadLocal<HttpInformationEntry> entryHolder = new ThreadLocal<>();
    /**
     * Set by the constructor from StatUtils.getCurrentTime; firstPkgTime and totalTime are
     * measured from it, so changing it after those setters have run leaves them relative to the
     * old value.
     */
    public long startTime;
    public String requestHostUrl = "";
    public String networkType;
    public long firstPkgTime;
    /**
     * Stays zero until setEndTime receives an end later than startTime; isEnd treats any positive
     * value as a finished request.
     */
    public long totalTime;
    public String responseLength = "";
    public String statusCode = "";
    public String responseHead = "";
    public String pageUrl;
    //网络请求各阶段起始时间
    public long dnsStart = 0;
    /**
     * Each stage is a start/end pair that stays 0 until its setter gets a positive value; toString
     * resets both halves to 0 when the start is 0 or later than the end.
     */
    public long dnsEnd = 0;
    public long redirectStart = 0;
    public long redirectEnd = 0;
    public long connectStart = 0;
    public long connectEnd = 0;
    public long secureConnStart = 0;
    public long secureConnEnd = 0;
    public long sendStart = 0;
    public long sendEnd = 0;
    public long firstPkgStart = 0;
    public long firstPkgEnd = 0;
    public long remainingPkgStart = 0;
    public long remainingPkgEnd = 0;

    public String requestHead = "";
    public String exceptionCode = "";
    /**
     * Stays -1 until setMaaFast runs; unlike the other setters, setMaaFast accepts any value,
     * including 0 and negatives.
     */
    public int maaFast = -1;
    public String exceptionName = "";
    public String exceptionInfo = "";

    public String pingValue = "";
    public String dnsValue = "";
    public String traceRouteValue = "";
    /**
     * Holds extra trace-route notes; setTraceRouteValue also stores the route under the key
     * tracert, and toString writes the whole object through encodeStringBase64.
     */
    public JSONObject traceRouteOther = new JSONObject();
    public String hiro_trace_id = "";
    public String serverIP = "";
    public String localDnsIP = "";


    public String clientId;

    public boolean addToHttpList = false;//自定义监控设置是否添加进http监控

    /**
     * 拼接时用时分割字符,所以对字符串进行替换处理.
     */
    public static String sanitize(String s) {
        // A null input gives an empty string, so the record never contains the word null for these
        // fields.
        if (s == null) {
            return "";
        }

        // 最长为600字符,超过部分截取
        if (s.length() > 600) {
            // A 700-character string becomes its first 600 characters plus three dots, 603 in all;
            // truncation runs before the replacements, and each replacement swaps one character
            // for one, so the length does not change after this point.
            s = s.substring(0, 600) + "...";
        }

        // |被用作分隔符,所以替换为空格
        if (s.contains("|")) {
            s = s.replace("|", " ");
        }

        // \n被用作分隔符,所以替换为;
        s = s.replace("\n", ";");

        return s;
    }

    /**
     * 添加trace路由的备注
     */
    public void addTraceRouteOther(String key, Object value) {
        // Null keys or values are dropped silently, as is any JSONException from put.
        if (key != null && value != null) {
            try {
                traceRouteOther.put(key, value);
            } catch (JSONException e) {
            }
        }
    }

    /**
     * 获取当前线程的Entry
     *
     * @return return Entry for this thread
     */
    public static HttpInformationEntry getEntry() {
        HttpInformationEntry entry = entryHolder.get();
        // Creates the entry lazily, so the constructor's snapshot of page, client id and start
        // time is taken at the first getEntry call on this thread.
        if (entry == null) {
            entry = new HttpInformationEntry();
            entryHolder.set(entry);
        }
        return entry;
    }

    /**
     * 检查当前线程的Entry是否存在.
     */
    public static boolean hasEntry() {
        // Lets callers test for an entry without creating one as a side effect.
        return (entryHolder.get() != null);
    }

    /**
     * 删除当前线程的Entry.
     */
    public static void removeEntry() {
        entryHolder.remove();
    }

    public static void setEntry(HttpInformationEntry entry) {
        // A null argument is ignored and the current entry stays in place; only removeEntry clears
        // it.
        if (entry != null) {
            entryHolder.set(entry);
        }
    }

    public HttpInformationEntry() {
        if ("WIFI".equals(DeviceInfo2.getNetworkType(StatisticsService.appContext))) {
            networkType = DeviceInfo2.getWifiRssi(StatisticsService.appContext);
        } else {
            networkType = RuntimeInfo.processName;
        }

        PageTrackManager manager = PageTrackManager.instance;
        PageTrackManager.PageInfo page = manager.currentPage;
        // Empty when no page is current; otherwise the display name of the alias that resolveAlias
        // returns for the current page.
        pageUrl = page == null ? "" : manager.resolveAlias(page).displayName;

        clientId = ExclusiveData.toEncodedJson();

        startTime = StatUtils.getCurrentTime();
    }

    @Override
    public boolean ignoreInterval() {
        return false;
    }


    public URL getHostUrl() {
        URL url = null;
        // Returns null when java.net.URL rejects requestHostUrl, because the exception is
        // swallowed here.
        try {
            url = new URL(requestHostUrl);
        } catch (Exception e) {
            // ignore
        }

        return url;
    }

    @Override
    public String getRequestHostUrl() {
        return requestHostUrl;
    }

    public long getRedirectStart() {
        return redirectStart;
    }

    public long getSendEnd() {
        return sendEnd;
    }

    public long getSendStart() {
        return sendStart;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getMaaFast() {
        return maaFast;
    }

    public boolean isEnd() {
        return totalTime > 0;
    }

    @Override
    public String getExceptionCode() {
        return exceptionCode;
    }

    public boolean isException() {
        try {
            // A status that is missing or not a number stays 0, so such a request counts as an
            // exception. For example, 302 with an empty exceptionCode is not an exception, while
            // 404, or 200 with a non-empty exception code, is.
            int code = 0;
            try {
                code = Integer.parseInt(statusCode);
            } catch (Exception e) {
            }
            //判断http错误
            if (code >= 200 && code < 400 && !LogFileHelper.isNotEmpty(exceptionCode)) {
                return false;
            }
            return true;
        } catch (Exception e) {
        }
        // Reached only if something inside the outer try throws.
        return false;
    }

    public boolean isAddToErrorList() {
        // Depends only on the service settings, not on anything recorded in this entry.
        return StatisticsService.getInstance().getSettings().isHttpErrorSampling();
    }

    /**
     * 用户自定义添加，直接添加入库，如果是正常网络请求，要进行域名过滤
     */
    public boolean isAddToHttpList() {
        // An entry flagged through setAddToHttpList is kept whatever its host; otherwise
        // StatUtils.shouldReportUrl decides from the normalized host URL.
        return addToHttpList || StatUtils.shouldReportUrl(requestHostUrl);
    }

    public void setAddToHttpList(boolean b) {
        this.addToHttpList = b;
    }

    public void setConnectEnd(long l) {
        if (l > 0) {
            connectEnd = l;
        }
    }

    public void setConnectStart(long l) {
        if (l > 0) {
            connectStart = l;
        }
    }

    public void setDnsEnd(long l) {
        if (l > 0) {
            dnsEnd = l;
        }
    }

    public void setDnsStart(long l) {
        if (l > 0) {
            dnsStart = l;
        }
    }

    @Override
    public void setDnsValue(String value) {
        if (value != null) {
            dnsValue = value;
        }
    }

    @Override
    public String getDnsValue() {
        return dnsValue;
    }

    public void setEndTime(long l) {
        // Stores a duration, not the end time. With startTime 1000 and l 1350, totalTime becomes
        // 350; an end at or before startTime leaves totalTime unchanged.
        if (l > 0 && l > startTime) {
            totalTime = l - startTime;
        }
    }

    public void setExceptionCode(String str) {
        if (str != null) {
            exceptionCode = str;
        }
    }

    public void setExceptionInfo(String str) {
        if (str != null) {
            exceptionInfo = str;
        }
    }

    public void setExceptionName(String str) {
        if (str != null) {
            exceptionName = str;
        }
    }

    public void setFirstPkgEnd(long l) {
        if (l > 0) {
            firstPkgEnd = l;
            // Stores the absolute time in firstPkgEnd and also the time to first packet measured
            // from startTime, which only happens when the end falls after the start.
            if (l > startTime) {
                firstPkgTime = l - startTime;
            }
        }
    }

    public void setFirstPkgStart(long l) {
        if (l > 0) {
            firstPkgStart = l;
        }
    }

    public void setHiro_trace_id(String str) {
        if (str != null) {
            hiro_trace_id = str;
        }
    }

    public void setLocalDnsIP(String str) {
        if (str != null) {
            localDnsIP = str;
        }
    }

    public void setMaaFast(int i) {
        maaFast = i;
    }

    public void setPageUrl(String str) {
        if (str != null) {
            pageUrl = str;
        }
    }

    public String getPageUrl() {
        return pageUrl;
    }

    @Override
    public void setPingValue(String value) {
        if (value != null) {
            pingValue = value;
        }
    }

    @Override
    public String getPingValue() {
        return pingValue;
    }

    public void setRedirectEnd(long l) {
        if (l > 0) {
            redirectEnd = l;
        }
    }

    public void setRedirectStart(long l) {
        if (l > 0) {
            redirectStart = l;
        }
    }

    public void setRemainingPkgEnd(long l) {
        if (l > 0) {
            remainingPkgEnd = l;
        }
    }

    public void setRemainingPkgStart(long l) {
        if (l > 0) {
            remainingPkgStart = l;
        }
    }

    public void setRequestHead(String str) {
        // Unlike most setters, this one lets null through, and sanitize turns it into an empty
        // string, so null clears an earlier value.
        requestHead = sanitize(str);
    }

    public void setRequestHostUrl(String url) {
        // Stores the URL after StatUtils.normalizeUrl, which is the form isAddToHttpList and
        // getHostUrl later read.
        requestHostUrl = StatUtils.normalizeUrl(url);
    }

    public void setResponseHead(String str) {
        responseHead = sanitize(str);
    }

    public void setResponseLength(long l) {
        if (l > 0) {
            // Left as an empty string for zero or negative lengths.
            responseLength = String.valueOf(l);
        }
    }

    public void setSecureConnEnd(long l) {
        if (l > 0) {
            secureConnEnd = l;
        }
    }

    public void setSecureConnStart(long l) {
        if (l > 0) {
            secureConnStart = l;
        }
    }

    public void setSendEnd(long l) {
        if (l > 0) {
            sendEnd = l;
        }
    }

    public void setSendStart(long l) {
        if (l > 0) {
            sendStart = l;
        }
    }

    public void setServerIP(String str) {
        if (str != null) {
            serverIP = str;
        }
    }

    public void setStartTime(long l) {
        if (l > 0) {
            startTime = l;
        }
    }

    public void setStatusCode(String str) {
        if (str != null) {
            statusCode = str;
        }
    }

    @Override
    public void setTraceRouteValue(String value) {
        if (value != null) {
            traceRouteValue = value;
            try {
                // An empty value is stored in traceRouteValue but not put under tracert, so an
                // earlier tracert note remains in traceRouteOther.
                if (!TextUtils.isEmpty(traceRouteValue)) {
                    traceRouteOther.put("tracert", traceRouteValue);
                }
            } catch (JSONException e) {
            }
        }
    }

    public String getTraceRouteValue() {
        return traceRouteValue;
    }

    public long getTotalTime() {
        return totalTime;
    }

    public String getStatusCode() {
        return statusCode;
    }

    /**
     * 格式化数据.
     */
    @Override
    public String toString() {
        // Mutates the entry before writing it: a stage whose start is 0 or later than its end is
        // written as 0 and 0 and stays reset afterwards. For example, dnsStart 120 with dnsEnd 0
        // becomes 0 and 0.
        if (dnsStart == 0 || dnsStart > dnsEnd) {
            dnsStart = dnsEnd = 0;
        }

        if (redirectStart == 0 || redirectStart > redirectEnd) {
            redirectStart = redirectEnd = 0;
        }

        if (connectStart == 0 || connectStart > connectEnd) {
            connectStart = connectEnd = 0;
        }

        if (secureConnStart == 0 || secureConnStart > secureConnEnd) {
            secureConnStart = secureConnEnd = 0;
        }

        if (sendStart == 0 || sendStart > sendEnd) {
            sendStart = sendEnd = 0;
        }

        if (firstPkgStart == 0 || firstPkgStart > firstPkgEnd) {
            firstPkgStart = firstPkgEnd = 0;
        }

        if (remainingPkgStart == 0 || remainingPkgStart > remainingPkgEnd) {
            remainingPkgStart = remainingPkgEnd = 0;
        }

        // Fixed field order: start time, host URL, network type, status, first-packet time, total
        // time, length, response head, exception code, maaFast, exception name, encoded exception
        // info, the fourteen stage times, then encoded request head, ping, DNS and trace-route
        // notes, trace id and page URL.
        StringBuilder sb = new StringBuilder().append(StatUtils.formatCompactTime(startTime)).append("|").append(requestHostUrl).append("|")
                .append(networkType).append("|").append(statusCode).append("|").append(firstPkgTime).append("|")
                .append(totalTime).append("|").append(responseLength).append("|").append(responseHead).append("|")
                .append(exceptionCode).append("|").append(maaFast).append("|").append(exceptionName).append("|")
                .append(StatUtils.encodeStringBase64(exceptionInfo)).append("|")
                .append(dnsStart).append("|").append(dnsEnd).append("|")
                .append(redirectStart).append("|").append(redirectEnd).append("|")
                .append(connectStart).append("|").append(connectEnd).append("|")
                .append(secureConnStart).append("|").append(secureConnEnd).append("|")
                .append(sendStart).append("|").append(sendEnd).append("|")
                .append(firstPkgStart).append("|").append(firstPkgEnd).append("|")
                .append(remainingPkgStart).append("|").append(remainingPkgEnd).append("|")
                .append(StatUtils.encodeStringBase64(requestHead)).append("|")
                .append(StatUtils.encodeStringBase64(pingValue)).append("|")
                .append(StatUtils.encodeStringBase64(dnsValue)).append("|")
                .append(StatUtils.encodeStringBase64(traceRouteOther.toString())).append("|")
                .append(LogFileHelper.nullToEmpty(hiro_trace_id)).append("|")
                .append(LogFileHelper.nullToEmpty(pageUrl)).append("|");
        // A serverTime of -1 is replaced with the local current time, and this write to the shared
        // static field stays in place for every later entry.
        if (StatUtils.serverTime == -1) {
            StatUtils.serverTime = StatUtils.getCurrentTime();
        }
        // Writes the last segment as serverTime_startTime_differTime, followed by server IP, local
        // DNS IP and client id, with no trailing separator.
        sb.append(StatUtils.serverTime).append("_").append(startTime).append("_").append(StatUtils.getDifferTime())
                .append("|").append(serverIP).append("|").append(localDnsIP)
                .append("|").append(clientId);
        return sb.toString();
    }
}
