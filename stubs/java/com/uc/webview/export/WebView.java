/*
 * Stand-in for the WebView of the closed UC browser core (com.uc.webview.export). It renders
 * nothing and runs no script: loadUrl takes a page address as the current page, loaded at once
 * (progress 100), and ignores "javascript:" addresses. Only the members the project calls.
 */
package com.uc.webview.export;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

public class WebView extends FrameLayout {
    private final WebSettings settings = new WebSettings();
    private final Map<String, Object> javascriptInterfaces = new HashMap<>();
    private WebViewClient webViewClient;
    private WebChromeClient webChromeClient;
    private String url;
    private String originalUrl;
    private int progress;

    public WebView(Context context) {
        super(context);
    }

    public WebSettings getSettings() {
        return settings;
    }

    public void addJavascriptInterface(Object object, String name) {
        javascriptInterfaces.put(name, object);
    }

    public void removeJavascriptInterface(String name) {
        javascriptInterfaces.remove(name);
    }

    public void setWebViewClient(WebViewClient client) {
        webViewClient = client;
    }

    public void setWebChromeClient(WebChromeClient client) {
        webChromeClient = client;
    }

    public void loadUrl(String url) {
        loadUrl(url, null);
    }

    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        if (url == null || url.startsWith("javascript:")) {
            return;
        }
        if (originalUrl == null) {
            originalUrl = url;
        }
        this.url = url;
        progress = 100;
    }

    public int getProgress() {
        return progress;
    }

    public String getUrl() {
        return url;
    }

    public String getOriginalUrl() {
        return originalUrl;
    }
}
