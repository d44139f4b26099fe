package ct0000.ct0001.ct0000.http;

import android.text.TextUtils;
import android.webkit.WebView;

import com.mivaro.statistics.beans.HttpInformationEntry;
import com.mivaro.statistics.tools.JSWebViewClient;

import app.crash.StatUtils;
import app.crash.TraceLog;
import app.monitor.webview.BusinessError;
import app.monitor.webview.PageTimingData;
import app.monitor.webview.PerfRecord;
import app.monitor.webview.WebViewErrorData;
import ct0000.text.StringBuilderUtil;
import ct0000.ct0001.tasks.StatisticsService;

import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Collects the HTTP entries of traced requests and the records of monitored WebViews until their
 * queues are sent. Each list is locked on itself, as StatUtils.joinListData expects.
 */
public class HttpMonitor {
    /**
     * Sent as http_data with the sys-info queue.
     */
    public static final List<HttpInformationEntry> sysInfoEntries = Collections.synchronizedList(new ArrayList<HttpInformationEntry>());
    /**
     * Sent as httpError_data.
     */
    public static final List<HttpInformationEntry> errorEntries = Collections.synchronizedList(new ArrayList<HttpInformationEntry>());
    /**
     * WebView JS errors, sent as wv_jserror_data.
     */
    public static final List<PerfRecord> ajaxEntries = Collections.synchronizedList(new ArrayList<PerfRecord>());
    /**
     * WebView ajax errors, sent as ajaxError_data.
     */
    public static final List<BusinessError> busiEntries = Collections.synchronizedList(new ArrayList<BusinessError>());
    /**
     * WebView page timings, sent as wv_webview_data.
     */
    public static final List<PageTimingData> runEntries = Collections.synchronizedList(new ArrayList<PageTimingData>());
    /**
     * WebView load errors as JSON, sent as webviewRequestError_data.
     */
    public static final List<JSONObject> webViewQueue = Collections.synchronizedList(new ArrayList<JSONObject>());
    /**
     * Weak keys, so a WebView that is never quit can still be collected.
     */
    public static final Map<WebView, JSWebViewClient> webViewClients = new WeakHashMap<>();
    /**
     * Entries of OkHttp calls in flight, keyed by the Call's hash code.
     */
    public static final Map<Integer, HttpInformationEntry> pendingEntries = new ConcurrentHashMap<>();

    private static final int HTTP_QUEUE_LIMIT = 50;
    private static final int WEBVIEW_ERROR_LIMIT = 20;

    /**
     * A new entry for a request that starts now, or null while collection is off. The request
     * side, host URL included, is filled in by the caller's tracer.
     */
    public static HttpInformationEntry startHttpEntry(String url) {
        if (StringBuilderUtil.isEnabled() || TextUtils.isEmpty(url)) {
            return null;
        }
        return new HttpInformationEntry();
    }

    /**
     * Ends the entry. A failed request whose network check is accepted is recorded by the check
     * once its probes are done; every other entry that passes the URL filter is recorded at once.
     */
    public static void finishHttpEntry(HttpInformationEntry entry, Exception exception) {
        if (entry == null) {
            return;
        }
        pendingEntries.values().remove(entry);
        entry.setEndTime(StatUtils.getCurrentTime());
        if (exception != null) {
            entry.setExceptionCode(exceptionCode(exception));
            entry.setExceptionName(exception.getClass().getName());
            entry.setExceptionInfo(TraceLog.stackTraceOf(exception));
        }
        if (!entry.isAddToHttpList()) {
            return;
        }
        // The URL filter samples static resources at random: once passed, the entry stays in.
        entry.setAddToHttpList(true);
        if (entry.isException() && entry.isAddToErrorList() && StatUtils.handleExceptionInfo(entry)) {
            return;
        }
        recordHttpEntry(entry);
    }

    /**
     * Files an entry that passes the URL filter under the HTTP data, and a failed one also under
     * the HTTP errors when error sampling is on.
     */
    public static void recordHttpEntry(HttpInformationEntry entry) {
        if (StringBuilderUtil.isEnabled() || !entry.isAddToHttpList()) {
            return;
        }
        TraceLog.logVerboseTagged("HttpMonitor", entry.toString());
        sysInfoEntries.add(entry);
        if (entry.isException() && entry.isAddToErrorList()) {
            errorEntries.add(entry);
            if (errorEntries.size() > HTTP_QUEUE_LIMIT) {
                StatisticsService.getInstance().sendQueue("sendQueueHttpAllError");
            }
        }
        if (sysInfoEntries.size() > HTTP_QUEUE_LIMIT) {
            StatisticsService.getInstance().sendQueue("sendQueueSysInfo");
        }
    }

    public static void addWebViewData(WebViewErrorData data) {
        if (StringBuilderUtil.isEnabled() || data == null) {
            return;
        }
        TraceLog.logVerboseTagged("HttpMonitor", data.toString());
        webViewQueue.add(data.toJson());
        if (webViewQueue.size() > WEBVIEW_ERROR_LIMIT) {
            StatisticsService.getInstance().sendQueue("sendQueueWebViewError");
        }
    }

    /**
     * The URL recorded for a request. A request sent to an address on behalf of a host names the
     * host in the cloudyTraceHeaderHost header; the key then carries that host.
     */
    public static String buildUrlKey(URL url, String hostHeader) {
        if (TextUtils.isEmpty(hostHeader)) {
            return url.toString();
        }
        return url.getProtocol() + "://" + hostHeader + url.getFile();
    }

    /**
     * The codes of LocationResultHandler: 101 unknown host, 103 read timeout, 199 other I/O
     * errors, 198 anything else.
     */
    private static String exceptionCode(Exception exception) {
        if (exception instanceof UnknownHostException) {
            return "101";
        } else if (exception instanceof SocketTimeoutException) {
            return "103";
        } else if (exception instanceof java.io.IOException) {
            return "199";
        }
        return "198";
    }
}
