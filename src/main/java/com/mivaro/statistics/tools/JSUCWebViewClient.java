/*
 * Configures a com.uc.webview.export WebView for monitoring and collects its load results and
 * errors. init enables JavaScript and DOM storage and creates the SNJavaScriptBridge, registering
 * it as "snJsBridge" on API 17 and above; below that, the chrome clients carry bridge calls
 * through prompt(). onPageStarted clears pageLoadFinished, and onPageFinished sets it after
 * injecting the monitoring script once per load. When collection is ready and webviewErrorSamp is
 * on, each error callback fills a WebViewErrorData and hands it to HttpMonitor.addWebViewData,
 * unless StatUtils.handleExceptionInfo returns true.
 */
package com.mivaro.statistics.tools;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.uc.webview.export.WebResourceError;
import com.uc.webview.export.WebResourceRequest;
import com.uc.webview.export.WebResourceResponse;
import com.uc.webview.export.WebSettings;
import com.uc.webview.export.WebView;
import com.uc.webview.export.WebViewClient;

import ct0000.text.StringBuilderUtil;
import ct0000.ct0001.ct0000.config.SamplingConfig;
import ct0000.ct0001.tasks.StatisticsService;
import ct0000.ct0001.ct0000.http.HttpMonitor;
import app.monitor.webview.WebViewErrorData;
import app.crash.TraceLog;
import app.crash.StatUtils;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * 提供java与Js数据通知的接口实现，以及提供WebView的基本配置
 */
public class JSUCWebViewClient extends WebViewClient {

	/**
	 * Null until init passes the isSupported check; getBridge returns it as it is, so callers must
	 * handle null.
	 */
	public SNJavaScriptBridge bridge;
	public String webViewId;
	/**
	 * Guards onPageFinished so that sn_webview.js is injected at most once between two
	 * onPageStarted calls.
	 */
	public boolean pageLoadFinished;

	public SNJavaScriptBridge getBridge() {
		return bridge;
	}

	/**
	 * 1：设置WebView的客户端基本配置 
	 * 2：使能javaScript 
	 * 3：创建Java与JS交互的接口对象 
	 * 4：将交互对象加入到WebView上下文中
	 * 
	 * @param webView：WebView对象
	 */
	@SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
	public void init(WebView webView, String webViewId) {
		this.webViewId = webViewId;
        // webViewId is stored even when returning here, so error reports still carry it while no
        // bridge exists.
        if(!StatUtils.isSupported()) {
        	TraceLog.logDebug("No need collect webview, so not execute init");
        	return;
        }
		
		try {
			WebSettings webSettings = webView.getSettings();
			
			webSettings.setJavaScriptEnabled(true);
			webSettings.setDomStorageEnabled(true);
			bridge = new SNJavaScriptBridge(webViewId);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				webView.addJavascriptInterface(bridge, "snJsBridge");
			}
			
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				// removeJavascriptInterface exists only from API 11, hence the gate; each of the
				// three names is removed here.
				webView.removeJavascriptInterface("searchBoxJavaBridge_");
				webView.removeJavascriptInterface("accessibility");
				webView.removeJavascriptInterface("accessibilityTraversal");
			}
		} catch (Exception e) {
			TraceLog.logError(
                    StringBuilderUtil.newBuilder("JSUcWebViewClient init failure, ")
                            .append(e.getMessage())
                            .toString());
		}
	}
	
	public boolean isPageLoadFinished() {
		return pageLoadFinished;
	}

	@Override
	public void onPageFinished(WebView webView, String url) {
		super.onPageFinished(webView, url);
		// When StringBuilderUtil.isEnabled() is true this callback does nothing, and onPageStarted
		// likewise skips resetting pageLoadFinished.
		if(StringBuilderUtil.isEnabled()) {
			return;
		}
		long finishTime = StatUtils.getCurrentTime();
		TraceLog.logDebug("onPageFinished... time: "
				+ finishTime + ", getProgress: "
				+ webView.getProgress() + ", url: " + url);
		if(StatUtils.isSupported()) {
			// Injection runs only at progress 100, for the first finish since the last start, and
			// only for http or https URLs, so file:, data: or about: pages get none.
			if (webView.getProgress() == 100 && !pageLoadFinished) {
				if(URLUtil.isNetworkUrl(url)) {
					SamplingConfig settings = StatisticsService.getInstance().getSettings();
					if(settings != null) {
						// Defines two page globals before sn_webview.js is loaded: with
						// webviewLatency 3000 and webviewRatio 50 the URL is "javascript: var
						// _sn_webviewLatency=3000,_sn_perfpercent=50;". If settings is null, the
						// script is still injected without them.
						webView.loadUrl(StringBuilderUtil.newBuilder("javascript: var _sn_webviewLatency=")
								.append(settings.webviewLatency).append(",_sn_perfpercent=")
								.append(settings.webviewRatio).append(";").toString());
					}
					if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
						webView.loadUrl(StatUtils.buildJsInjection(webView.getContext(), "addJavascriptInterface.js"));
					}
					webView.loadUrl(StatUtils.buildJsInjection(webView.getContext(), "sn_webview.js"));
					pageLoadFinished = true;
				}
			}
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onPageStarted(WebView webView, String url, Bitmap favicon) {
		super.onPageStarted(webView, url, favicon);
		if (StringBuilderUtil.isEnabled()) {
			return;
		}
		long startTime = StatUtils.getCurrentTime();
		pageLoadFinished = false;
		TraceLog.logDebug("onPageStarted... ["+startTime+"] url :"+url);
	}

	@Override
	public void onReceivedError(WebView view, WebResourceRequest request,
			WebResourceError error) {
		if (StatisticsService.getInstance().isReadyToCollect()) {
			// 获取采集开关
			if (StatisticsService.getInstance().getSettings().webviewErrorSamp) {
				try {
					WebViewErrorData webViewErrorData = new WebViewErrorData();
					webViewErrorData.logTime = StatUtils.getCompactNow();
					webViewErrorData.webViewId = this.webViewId;
					webViewErrorData.webViewKey = StatUtils.getDeviceKey();
					// errorCode holds the code as mapped by StatUtils.mapErrorCode, while
					// errorDetail keeps the raw WebView code and its description.
					webViewErrorData.errorCode = String.valueOf(StatUtils
							.mapErrorCode(error.getErrorCode()));
					webViewErrorData.errorName = error.getDescription().toString();
					webViewErrorData.errorDetail = "错误码:" + error.getErrorCode()
							+ ", 错误名称:" + error.getDescription().toString();
					webViewErrorData.pageName = view.getContext().getClass()
							.getCanonicalName();
					webViewErrorData.pageUrl = request.getUrl().toString();
					if (!StatUtils.handleExceptionInfo(webViewErrorData)) {
						HttpMonitor.addWebViewData(webViewErrorData);
					}
				} catch (Exception e) {
					TraceLog.logError("JSUCWebViewClient onReceiveError happen Exception: " + e);
				}
			}
		}
		// The base handler runs whether or not the error was recorded.
		super.onReceivedError(view, request, error);
	}

	@Override
	public void onReceivedHttpError(WebView view, WebResourceRequest request,
			WebResourceResponse response) {
		if (StatisticsService.getInstance().isReadyToCollect()) {
			// 获取采集开关
			if (StatisticsService.getInstance().getSettings().webviewErrorSamp) {
				try {
					String errorTYpe;
					String objType;
					String requestUrl;
					requestUrl = request.getUrl().toString();
					// The error counts as the page's own when either the current or the original
					// URL is unknown or equals the request URL; otherwise it is a resource, typed
					// from the normalized URL.
					if (view.getOriginalUrl() == null || view.getUrl() == null
							|| (view.getUrl().equals(requestUrl))
							|| (view.getOriginalUrl().equals(requestUrl))) {
						errorTYpe = "page";
						objType = "";
					}else {
						errorTYpe = "resource";
						String normalUrl = StatUtils
								.normalizeUrl(requestUrl);
						objType = StatUtils.getResourceType(normalUrl);							
					}

					WebViewErrorData webViewErrorData = new WebViewErrorData();
					webViewErrorData.logTime = StatUtils.getCompactNow();
					webViewErrorData.webViewId = this.webViewId;
					webViewErrorData.webViewKey = StatUtils.getDeviceKey();
					// pageUrl is the page being shown, not the failing request; for resources the
					// request appears only in resourceUrl.
					webViewErrorData.pageUrl = view.getUrl();
					webViewErrorData.pageName = view.getContext().getClass()
							.getCanonicalName();
					webViewErrorData.method = request.getMethod();
					webViewErrorData.reqHeaders = new JSONObject(
							request.getRequestHeaders()).toString();
					webViewErrorData.respHeaders = new JSONObject(
							response.getResponseHeaders()).toString();
					webViewErrorData.statusCode = String.valueOf(response
							.getStatusCode());
					webViewErrorData.errorName = response.getReasonPhrase();
					webViewErrorData.mimeType = response.getMimeType();
					webViewErrorData.errorType = errorTYpe;
					webViewErrorData.resourceType = objType;
					// resourceUrl is empty for page errors, and also for any resource whose type
					// comes back empty.
					webViewErrorData.resourceUrl = TextUtils
							.isEmpty(objType) ? "" : StatUtils
							.normalizeUrl(requestUrl);
					int contentLength = 0;
					try {
						InputStream content = response.getData();
						if (content != null) {
							// available() gives the bytes readable without blocking, which may be
							// less than the body size; no stream or an IOException leaves 0.
							contentLength = content.available();
						}
					} catch (IOException e) {
						TraceLog.logError(
								"JSUCWebViewClient get http content length happen exception: " + e);
					}					
					webViewErrorData.contentLength = String.valueOf(contentLength);
					if (!StatUtils.handleExceptionInfo(webViewErrorData)) {
						HttpMonitor.addWebViewData(webViewErrorData);
					}
				} catch (Exception e) {
					TraceLog.logError(
							"JSUCWebViewClient onReceiveHttpError happen Exception: " + e);
				}
			}
		}
		super.onReceivedHttpError(view, request, response);
	}
}
