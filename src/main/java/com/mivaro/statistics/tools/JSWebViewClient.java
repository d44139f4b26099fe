/*
 * Hooks a WebView so that page loads and load failures are reported to the statistics service.
 * initWebView must run first: it stores the report id, turns on JavaScript and DOM storage, and on
 * API 17 and up exposes an SNJavaScriptBridge under the name snJsBridge. onPageStarted clears
 * pageLoaded. onPageFinished then injects the sampling variables and the monitoring script once
 * per page and sets the flag. Both error callbacks build WebViewErrorData records tagged with
 * sourceUrl and pass them to StatUtils.handleExceptionInfo, adding them to HttpMonitor directly
 * only when that returns false.
 */
package com.mivaro.statistics.tools;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.URLUtil;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ct0000.text.StringBuilderUtil;
import ct0000.ct0001.ct0000.config.SamplingConfig;
import app.monitor.webview.WebViewErrorData;
import app.crash.TraceLog;
import app.crash.StatUtils;
import ct0000.ct0001.tasks.StatisticsService;
import ct0000.ct0001.ct0000.http.HttpMonitor;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * 用于重写WebViewClient页面
 */
public class JSWebViewClient extends WebViewClient {

    /**
     * Created only by initWebView, and only when StatUtils.isSupported() holds; otherwise it stays
     * null, and setWebViewListener passes it to the chrome client either way.
     */
    public SNJavaScriptBridge javascriptBridge;

    /**
     * True once the scripts were injected for the current page; onPageStarted resets it, and
     * quitWebView reads it to decide whether the page's quit hook may be called.
     */
    public boolean pageLoaded;

    /**
     * Written into each error report as webViewId.
     */
    public String sourceUrl;
    /**
     * Description 初始化WebView，若有设置Js监听器，需要调用该方法
     *
     * @param webView   WebView
     * @param sourceUrl 上报的URL，与WebviewId相同
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public void initWebView(WebView webView, String sourceUrl) {
        // Stored before the support check, so error reports carry the id even when the script
        // setup is skipped.
        this.sourceUrl = sourceUrl;

        if (StatUtils.isSupported()) {
            try {
                WebSettings webSettings = webView.getSettings();
                webSettings.setJavaScriptEnabled(true);
                webSettings.setDomStorageEnabled(true);
                // The bridge is created before the API check, so below API 17 it exists but is not
                // exposed; onPageFinished injects a separate script for those devices instead.
                javascriptBridge = new SNJavaScriptBridge(sourceUrl);

                if (Build.VERSION.SDK_INT >= 17) {
                    webView.addJavascriptInterface(javascriptBridge, "snJsBridge");
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    // Remove possible security holes by removing unused interfaces
                    webView.removeJavascriptInterface("searchBoxJavaBridge_");
                    webView.removeJavascriptInterface("accessibility");
                    webView.removeJavascriptInterface("accessibilityTraversal");
                }
            } catch (Exception e) {
                // Any failure is logged and swallowed, which can leave the bridge null or
                // unexposed while the WebView still works.
                TraceLog.logException("JSWebViewClient init failure, ", e);
            }
        } else {
            TraceLog.logDebug("No need collect webview, so not execute init");
        }
    }

    public SNJavaScriptBridge getJavascriptBridge() {
        return javascriptBridge;
    }

    public boolean getPageLoaded() {
        return pageLoaded;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // When StringBuilderUtil.isEnabled() returns true, nothing is logged or injected and only
        // the default handling runs.
        if (!StringBuilderUtil.isEnabled()) {
            TraceLog.logDebug("onPageFinished..." + " time: " + StatUtils.getCurrentTime() + ", getProgress: " + view.getProgress() + ", url: " + url);
            // Injection needs full progress, a page not yet handled and an http or https URL; for
            // example, a file: URL, or a second onPageFinished for the same page at progress 100,
            // is skipped.
            if (StatUtils.isSupported() && view.getProgress() == 100 && !pageLoaded && URLUtil.isNetworkUrl(url)) {
                SamplingConfig settings = StatisticsService.getInstance().getSettings();
                if (settings != null) {
                    // Defines the sampling globals before the monitoring script runs; with
                    // webviewLatency 3000 and webviewRatio 50 the loaded URL is javascript: var
                    // _sn_webviewLatency=3000,_sn_perfpercent=50;. With no settings the variables
                    // are left undefined, but the scripts below are still injected.
                    view.loadUrl(StringBuilderUtil
                            .newBuilder("javascript: var _sn_webviewLatency=").append(settings.webviewLatency).append(",_sn_perfpercent=")
                            .append(settings.webviewRatio).append(";").toString());
                }

                //对于4.2以下的机型，需要单独注入js
                if (Build.VERSION.SDK_INT < 17) {
                    view.loadUrl(StatUtils.buildJsInjection(view.getContext(), "addJavascriptInterface.js"));
                }
                // Loaded last, so it runs after the variables and, on older devices, after the
                // bridge script.
                view.loadUrl(StatUtils.buildJsInjection(view.getContext(), "sn_webview.js"));

                // Set only after injection, so further onPageFinished calls for the same page do
                // not inject the scripts a second time.
                pageLoaded = true;
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (!StringBuilderUtil.isEnabled()) {
            long now = StatUtils.getCurrentTime();
            // Clearing the flag lets the next onPageFinished inject again for the new page.
            pageLoaded = false;
            TraceLog.logDebug("onPageStarted..." + " [" + now + "] url :" + url);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        TraceLog.logDebug("onReceivedError..." + "errorCode: " + errorCode + "\n description: " + description + "\n failingUrl: " + failingUrl);

        // A report is built only when collection is ready and the webviewErrorSamp sampling flag
        // is on.
        if (StatisticsService.getInstance().isReadyToCollect() && StatisticsService.getInstance().getSettings().webviewErrorSamp) {
            try {
                WebViewErrorData webViewErrorData = new WebViewErrorData();
                webViewErrorData.logTime = StatUtils.getCompactNow();
                webViewErrorData.webViewId = sourceUrl;
                webViewErrorData.webViewKey = StatUtils.getDeviceKey();
                // errorCode holds the mapped code, while errorDetail keeps the raw WebView code
                // together with the description.
                webViewErrorData.errorCode = String.valueOf(StatUtils.mapErrorCode(errorCode));
                webViewErrorData.errorName = description;
                webViewErrorData.errorDetail = "错误码:" + errorCode + ", 错误名称:" + description;
                // The class name of the WebView's Context, such as its Activity, serves as the
                // page name.
                webViewErrorData.pageName = view.getContext().getClass().getCanonicalName();
                webViewErrorData.pageUrl = failingUrl;

                // A report handed to the network check is added by it once the probe is done.
                if (!StatUtils.handleExceptionInfo(webViewErrorData)) {
                    HttpMonitor.addWebViewData(webViewErrorData);
                }
            } catch (Exception e) {
                TraceLog.logException("JSWebViewClient onReceiveError happen Exception: ", e);
            }
        }
        // Default handling runs after reporting, whether or not a report was made.
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request,
                                    WebResourceResponse errorResponse) {
        // Reports are collected only on API 23 (M) and up; below that only the default handling
        // runs.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            super.onReceivedHttpError(view, request, errorResponse);
        } else {
            if (StatisticsService.getInstance().isReadyToCollect() && StatisticsService.getInstance().getSettings().webviewErrorSamp) {
                try {
                    String requestUrl = request.getUrl().toString();
                    String errorType = "";
                    String resourceType = "";

                    // A failure counts as a page error when either WebView URL is unknown or the
                    // request URL equals the current or original URL; anything else, such as a
                    // failing image on a loaded page, is a resource error.
                    if (view.getOriginalUrl() == null || view.getUrl() == null
                            || view.getUrl().equals(requestUrl) || view.getOriginalUrl().equals(requestUrl)) {
                        errorType = "page";
                    } else {
                        errorType = "resource";
                        // The type comes from the normalized URL; when it is empty, resourceUrl
                        // below is left empty as well.
                        resourceType = StatUtils.getResourceType(StatUtils.normalizeUrl(requestUrl));
                    }

                    WebViewErrorData webViewErrorData = new WebViewErrorData();
                    webViewErrorData.logTime = StatUtils.getCompactNow();
                    webViewErrorData.webViewId = sourceUrl;
                    webViewErrorData.webViewKey = StatUtils.getDeviceKey();
                    webViewErrorData.pageUrl = view.getUrl();
                    webViewErrorData.pageName = view.getContext().getClass().getCanonicalName();
                    webViewErrorData.method = request.getMethod();
                    // The request and response header maps are stored as JSON object strings.
                    webViewErrorData.reqHeaders = new JSONObject(request.getRequestHeaders()).toString();
                    webViewErrorData.respHeaders = new JSONObject(errorResponse.getResponseHeaders()).toString();
                    webViewErrorData.statusCode = String.valueOf(errorResponse.getStatusCode());
                    webViewErrorData.errorName = errorResponse.getReasonPhrase();
                    webViewErrorData.mimeType = errorResponse.getMimeType();
                    webViewErrorData.errorType = errorType;
                    webViewErrorData.resourceType = resourceType;
                    webViewErrorData.resourceUrl = TextUtils.isEmpty(resourceType) ? "" : StatUtils.normalizeUrl(requestUrl);

                    int contentLength = 0;

                    try {
                        InputStream inputStream = errorResponse.getData();
                        if (inputStream != null) {
                            // available() gives the bytes readable without blocking at this point,
                            // not a declared length; the value stays 0 when there is no stream or
                            // reading it fails.
                            contentLength = inputStream.available();
                        }
                    } catch (IOException e) {
                        TraceLog.logError("JSWebViewClient get http content length happen exception: " + e);
                    }
                    webViewErrorData.contentLength = String.valueOf(contentLength);

                    if (!StatUtils.handleExceptionInfo(webViewErrorData)) {
                        HttpMonitor.addWebViewData(webViewErrorData);
                    }
                } catch (Exception e) {
                    TraceLog.logError("JSWebViewClient onReceiveHttpError happen Exception: " + e);
                }
            }
            super.onReceivedHttpError(view, request, errorResponse);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return super.shouldOverrideUrlLoading(view, url);
    }
} // EOF class
