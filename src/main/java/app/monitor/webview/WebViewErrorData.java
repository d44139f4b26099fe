/*
 * Holds one WebView error report as public string fields and also acts as its NetworkProbe. Probe
 * code reads the page URL and error code through the getters and saves ping, DNS and traceroute
 * results through the setters. toJson then writes those results, passed through
 * StatUtils.encodeStringBase64, alongside the other fields. Most optional fields start as "",
 * while logTime, webViewId, webViewKey, pageUrl and errorType start as null.
 */
package app.monitor.webview;

import android.text.TextUtils;

import app.crash.StatUtils;
import app.crash.TraceLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WebView页面外部获取到的错误信息数据
 */

public class WebViewErrorData implements NetworkProbe {

    //*************业务参数***************************************
    public String logTime;
    public String webViewId;
    public String webViewKey;
    public String pageUrl;
    public String errorType;
    /**
     * Starting at "" instead of null keeps these keys present in toJson output even when they are
     * never set.
     */
    public String pageName = "";
    public String errorName = "";
    public String errorCode = "";
    public String errorDetail = "";
    public String resourceUrl = "";
    public String resourceType = "";
    public String method = "";
    public String reqHeaders = "";
    public String respHeaders = "";
    public String statusCode = "";
    public String mimeType = "";
    public String contentLength = "";

    /**
     * Start empty and are filled through the setters below; they are kept raw here and passed
     * through encodeStringBase64 only inside toJson.
     */
    public String pingValue = "";
    public String dnsValue = "";
    public String tracerouteValue = "";

    /**
     * Several JSON keys differ from the field names: "webviewId", "webviewKey", "methods" and
     * "mimetype". In org.json, putting a null value removes the key, so unset null fields such as
     * logTime are left out. If a JSONException occurs, filling stops at that key and the partial
     * object is returned.
     */
    public JSONObject toJson() {
        JSONObject data = new JSONObject();
        try {
            data.put("logTime", logTime);
            data.put("webviewId", webViewId);
            data.put("webviewKey", webViewKey);
            data.put("pageName", pageName);
            data.put("pageUrl", pageUrl);
            data.put("errorName", errorName);
            data.put("errorCode", errorCode);
            data.put("errorDetail", errorDetail);
            data.put("resourceUrl", resourceUrl);
            data.put("resourceType", resourceType);
            data.put("errorType", errorType);
            data.put("methods", method);
            data.put("reqHeaders", reqHeaders);
            data.put("respHeaders", respHeaders);
            data.put("statusCode", statusCode);
            data.put("mimetype", mimeType);
            data.put("contentLength", contentLength);
            data.put("pingValue", StatUtils.encodeStringBase64(pingValue));
            data.put("dnsValue", StatUtils.encodeStringBase64(dnsValue));
            data.put("tracerouteValue", StatUtils.encodeStringBase64(tracerouteValue));
            // Calls ExclusiveData.toEncodedJson when serializing, so the value reflects the moment
            // toJson runs rather than when the error was recorded.
            data.put("exclusive", ExclusiveData.toEncodedJson());
        } catch (JSONException e) {
            TraceLog.logError("WebViewErrorData get JsonData happen exception: " + e);
        }
        return data;
    }

    @Override
    public String getDnsValue() {
        return dnsValue;
    }

    /**
     * errorCode takes priority, and statusCode is used only when errorCode is null or empty; for
     * example, errorCode "" with statusCode "404" returns "404".
     */
    @Override
    public String getExceptionCode() {
        if (TextUtils.isEmpty(errorCode)) {
            return statusCode;
        }
        return errorCode;
    }

    @Override
    public String getPingValue() {
        return pingValue;
    }

    /**
     * Returns the full page URL as stored, without extracting a host from it.
     */
    @Override
    public String getRequestHostUrl() {
        return pageUrl;
    }

    @Override
    public boolean ignoreInterval() {
        return false;
    }

    @Override
    public void setDnsValue(String value) {
        dnsValue = value;
    }

    @Override
    public void setPingValue(String value) {
        pingValue = value;
    }

    @Override
    public void setTraceRouteValue(String value) {
        tracerouteValue = value;
    }

    /**
     * Unlike toJson, this prints logTime as "createTime", reqHeaders as "rqsHeaders" and
     * respHeaders as "rpsHeaders", and shows the probe values raw.
     */
    @Override
    public String toString() {
        return "WebViewErrorData{" +
                "createTime='" + logTime + '\'' +
                ", webViewId='" + webViewId + '\'' +
                ", webViewKey='" + webViewKey + '\'' +
                ", pageUrl='" + pageUrl + '\'' +
                ", pageName='" + pageName + '\'' +
                ", errorName='" + errorName + '\'' +
                ", errorCode='" + errorCode + '\'' +
                ", errorDetail='" + errorDetail + '\'' +
                ", resourceUrl='" + resourceUrl + '\'' +
                ", errorType='" + errorType + '\'' +
                ", resourceType='" + resourceType + '\'' +
                ", method='" + method + '\'' +
                ", rqsHeaders='" + reqHeaders + '\'' +
                ", rpsHeaders='" + respHeaders + '\'' +
                ", statusCode='" + statusCode + '\'' +
                ", mimeType='" + mimeType + '\'' +
                ", contentLength='" + contentLength + '\'' +
                ", pingValue='" + pingValue + '\'' +
                ", dnsValue='" + dnsValue + '\'' +
                ", tracerouteValue='" + tracerouteValue + '\'' +
                '}';
    }


}
