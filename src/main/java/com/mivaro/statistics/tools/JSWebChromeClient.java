/*
 * Routes prompt() calls from an android.webkit WebView to SNJavaScriptBridge on devices below API
 * 17, and injects monitoring scripts when a page title arrives. It matches the UC-based chrome
 * client apart from the WebView classes and the log prefix. From API 17 every prompt takes the
 * default path.
 */
package com.mivaro.statistics.tools;

import android.os.Build;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import ct0000.text.StringBuilderUtil;
import app.monitor.webview.EventType;
import app.crash.TraceLog;
import app.crash.StatUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class JSWebChromeClient extends WebChromeClient{
	public SNJavaScriptBridge bridge;
	/**
	 * Without setBridge, bridge stays null and even tagged prompts get the default handling.
	 */
	public void setBridge(SNJavaScriptBridge bridge){
		this.bridge = bridge;
	}
	@Override
	public boolean onJsPrompt(WebView paramWebView, String paramString1,
			final String paramString2, String paramString3,
			JsPromptResult paramJsPromptResult) {
		boolean finished = false;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {// 该版本以上不再使用该方式
			finished = super.onJsPrompt(paramWebView, paramString1, paramString2, paramString3, paramJsPromptResult);
		} else {
			try {
				// A message that is not JSON, or that lacks "tag", throws JSONException and is
				// handed to the default prompt handling, so ordinary page prompts still work.
				JSONObject paramObj = new JSONObject(paramString2);
				String tag = paramObj.getString("tag");
				if("snJsBridge".equals(tag)) {
					// Dispatch uses the key "mothedName", matched against EventType constant
					// names; an unmatched name runs no bridge method yet is still confirmed.
					String methodName = paramObj.getString("mothedName");
					if (bridge == null){
						finished = super.onJsPrompt(paramWebView, paramString1, paramString2, paramString3, paramJsPromptResult);
					}else{
						if(EventType.onPushPageData.name().equals(methodName)) {
							String webviewKey = paramObj.getString("webviewKey");
							String pageUrl = paramObj.getString("pageUrl");
							String timingData = paramObj.getString("timingData");
							bridge.onPushPageData(webviewKey, pageUrl, timingData);
						} else if(EventType.onPushResData.name().equals(methodName)) {
							String webviewKey = paramObj.getString("webviewKey");
							String pageUrl = paramObj.getString("pageUrl");
							String timingData = paramObj.getString("timingData");
							bridge.onPushResData(webviewKey, pageUrl, timingData);
						} else if(EventType.onSaveResult.name().equals(methodName)) {
							String webviewKey = paramObj.getString("webviewKey");
							bridge.onSaveResult(webviewKey);
						} else if(EventType.onCollectJsError.name().equals(methodName)) {
							String webviewKey = paramObj.getString("webviewKey");
							String filename = paramObj.getString("filename");
							String msg = paramObj.getString("msg");
							String lineno = paramObj.getString("lineno");
							String colno = paramObj.getString("colno");
							String href = paramObj.getString("href");
							String stacks = paramObj.getString("stacks");
							bridge.onCollectJsError(webviewKey, filename, msg, lineno, colno, href, stacks);
						} else if(EventType.logDebug.name().equals(methodName)) {
							String debug = paramObj.getString("debug");
							bridge.logDebug(debug);
						} else if(EventType.onPushAjaxData.name().equals(methodName)) {
							String webviewKey = paramObj.getString("webviewKey");
							String pageUrl = paramObj.getString("pageUrl");
							String timingData = paramObj.getString("timingData");
							// isSampling must be a JSON boolean or the string "true" or "false";
							// other values throw, and the prompt falls back to default handling.
							boolean isSampling = paramObj.getBoolean("isSampling");
							bridge.onPushAjaxData(webviewKey, pageUrl, timingData, isSampling);
						}
						// confirm() completes the prompt and true marks it handled, so the page
						// sees no dialog.
						paramJsPromptResult.confirm();
						finished = true;
					}
				} else {
					finished = super.onJsPrompt(paramWebView, paramString1, paramString2, paramString3, paramJsPromptResult);
				}
			} catch(JSONException e) {
				// If any key the chosen method needs is missing, the exception arrives before the
				// bridge call, so nothing is forwarded.
				TraceLog.logError(
						StringBuilderUtil.newBuilder("JSWebChromeClient onJsPrompt:JSONException, ").append(e.getMessage()).toString());
				finished = super.onJsPrompt(paramWebView, paramString1, paramString2, paramString3, paramJsPromptResult);
			} catch(Exception e) {
				TraceLog.logError(
						StringBuilderUtil.newBuilder("JSWebChromeClient onJsPrompt:Exception, ").append(e.getMessage()).toString());
				finished = super.onJsPrompt(paramWebView, paramString1, paramString2, paramString3, paramJsPromptResult);
			}
		}
		return finished;
	}
	
	@Override
	public void onReceivedTitle(WebView view, String title) {
		super.onReceivedTitle(view, title);
		long startTime = StatUtils.getCurrentTime();
		TraceLog.logDebug(StringBuilderUtil.newBuilder("onReceivedTitle time: ").append(startTime).toString());
		if(StatUtils.isSupported()) {
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
				// Below API 17, addJavascriptInterface.js is loaded ahead of imageload.js. Both
				// URLs come from StatUtils.buildJsInjection, and both are skipped when
				// StatUtils.isSupported() is false.
				view.loadUrl(StatUtils.buildJsInjection(view.getContext(), "addJavascriptInterface.js"));
			}
			view.loadUrl(StatUtils.buildJsInjection(view.getContext(), "imageload.js"));
		}
	}
}
