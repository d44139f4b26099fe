/*
 * Static replacements for app call sites that attach tracing to outgoing HTTP work. OkHttp3
 * clients get MaaProxySelector, TraceInterceptor and SNEventListener.FACTORY; URLConnection and
 * OkUrlFactory connections get an HttpMonitor entry, trace headers and a traced wrapper; WebView
 * loads first get a proxy set through MAAService. setWebViewListener installs JSWebViewClient and
 * JSWebChromeClient and registers the client in HttpMonitor.webViewClients, which quitWebView
 * later reads and clears. Wherever StringBuilderUtil.isEnabled() is checked and true, the plain
 * call runs without any of this.
 */
package com.mivaro.statistics.tools;

import android.text.TextUtils;
import android.webkit.WebView;

import app.crash.trace.TraceInterceptor;

import com.squareup.okhttp.OkUrlFactory;
import com.mivaro.statistics.MAAService;
import com.mivaro.statistics.agent.annotation.ReplaceCallSite;
import com.mivaro.statistics.beans.HttpInformationEntry;

import app.crash.MaaProxySelector;
import app.crash.TracedHttpConnection;
import app.crash.TracedHttpsConnection;
import app.crash.StatUtils;
import ct0000.text.StringBuilderUtil;
import ct0000.ct0001.tasks.StatisticsService;
import ct0000.ct0001.ct0000.database.LogFileHelper;
import ct0000.ct0001.ct0000.http.HttpMonitor;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.Call;
import okhttp3.Dns;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.SNOkHttpClient;

public class SNInstrumentation {
    public static final String HTTP_HEADER_PAGE = "sn_page_source";
    public static final String HTTP_HEADER_HOST = "cloudyTraceHeaderHost";

    @Deprecated
    public static OkHttpClient.Builder newBuilder3(Dns dns) {
        return new OkHttpClient.Builder()
                .dns(dns == null ? Dns.SYSTEM : dns)
                .proxySelector(MaaProxySelector.INSTANCE)
                .addInterceptor(TraceInterceptor.INSTANCE)
                .eventListenerFactory(SNEventListener.FACTORY);
    }

    @Deprecated
    public static OkHttpClient.Builder newBuilder3() {
        return newBuilder3(null);
    }

    public static OkHttpClient initOKHttpClient3() {
        OkHttpClient.Builder builder3 = new OkHttpClient.Builder();
        return build(builder3);
    }

    /**
     * 替换okhttp3.OkHttpClient.Builder.build()
     */
    public static OkHttpClient build(OkHttpClient.Builder builder) {
        // Removing the interceptor before adding it again means a builder that is built twice
        // still has only one TraceInterceptor in its chain.
        if (builder.interceptors().contains(TraceInterceptor.INSTANCE)) {
            builder.interceptors().remove(TraceInterceptor.INSTANCE);
        }
        // eventListenerFactory replaces any factory already set on the builder.
        return builder
                .proxySelector(MaaProxySelector.INSTANCE)
                .addInterceptor(TraceInterceptor.INSTANCE)
                .eventListenerFactory(SNEventListener.FACTORY)
                .build();
    }

    public static HttpURLConnection wrapConnection(URLConnection connection, HttpInformationEntry entry) {
        // Anything that is not an HttpsURLConnection is cast to HttpURLConnection, so callers must
        // pass an HTTP or HTTPS connection.
        return connection instanceof HttpsURLConnection ? new TracedHttpsConnection((HttpsURLConnection) connection, entry) : new TracedHttpConnection((HttpURLConnection) connection, entry);
    }

    @ReplaceCallSite
    public static URLConnection openConnection(URL url) throws IOException {
        return openConnection(url, null);
    }

    @ReplaceCallSite
    public static URLConnection openConnection(URL url, Proxy proxy) throws IOException {
        // The entry is null when the monitor does not track the URL; the connection is then
        // returned without a wrapper.
        HttpInformationEntry entry = HttpMonitor.startHttpEntry(url.toString());
        URLConnection aConnection =
                MAAService.getURLConnectionByMaa(url, proxy, entry);
        StatUtils.addTraceHeaders(aConnection);
        // A connection that MAAService reports as its own is not wrapped; it only gets the
        // snTraceType header when its entry is flagged for the HTTP list.
        if (MAAService.isMAAUseConn(aConnection)) {
            if (entry != null && entry.isAddToHttpList()) {
                aConnection.setRequestProperty("snTraceType", "SDK");
            }
        } else {
            // For a plain connection, a positive maaFast is reset to -1 before wrapping.
            if (entry != null && entry.getMaaFast() > 0) {
                entry.setMaaFast(-1);
            }
            if (entry != null) {
                aConnection = wrapConnection(aConnection, entry);
            }
        }
        return aConnection;
    }

    @ReplaceCallSite
    public static HttpURLConnection open(OkUrlFactory okUrlFactory, URL url) {
        HttpURLConnection result = null;
        // Returns null when the factory, its client or the URL is null.
        if (null != okUrlFactory
                && null != okUrlFactory.client() && null != url) {
            if (StringBuilderUtil.isEnabled()) {
                result = okUrlFactory.open(url);
            } else {
                // Started before the connection is opened, so the entry's timing begins ahead of
                // it.
                final HttpInformationEntry entry = HttpMonitor
                        .startHttpEntry(url.toString());

                result = okUrlFactory.open(url);

                StatUtils.addTraceHeaders(result);

                if (entry != null) {
                    result = wrapConnection(result, entry);
                }
            }
        }
        return result;
    }

    @ReplaceCallSite(methodName = "newCall")
    public static Call newCall3(OkHttpClient client, Request request) {
        Call result;
        // An SNOkHttpClient is used as it is, with no interceptor added.
        if (client instanceof SNOkHttpClient) {
            result = client.newCall(request);
        } else {
            try {
                // If withTraceInterceptor succeeds but MAAService.newCall throws, the fallback
                // below uses the traced client, because client has already been reassigned.
                client = StatUtils.withTraceInterceptor(client);
                result = MAAService.newCall(client, request);
            } catch (Exception e) {
                result = client.newCall(request);
            }
        }
        return result;
    }

    public static void loadDataWithBaseURL(WebView webView, String baseUrl,
                                           String data, String mimeType, String encoding, String historyUrl) {

        if (StringBuilderUtil.isEnabled()) {
            webView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        } else {
            // The proxy is set from the URL about to load, before the WebView issues the request.
            MAAService.setProxyForWebView(webView, baseUrl);
            webView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        }
    }

    public static void postUrl(WebView webView, String url, byte[] postData) {
        if (StringBuilderUtil.isEnabled()) {
            webView.postUrl(url, postData);
        } else {
            MAAService.setProxyForWebView(webView, url);
            webView.postUrl(url, postData);
        }
    }

    public static void loadUrl(WebView webView, String url, Map<String, String> additionalHttpHeaders) {
        if (StringBuilderUtil.isEnabled()) {
            webView.loadUrl(url, additionalHttpHeaders);
        } else {
            MAAService.setProxyForWebView(webView, url);
            webView.loadUrl(url, additionalHttpHeaders);
        }
    }

    public static void loadUrl(WebView webView, String url) {
        if (StringBuilderUtil.isEnabled()) {
            webView.loadUrl(url);
        } else {
            MAAService.setProxyForWebView(webView, url);
            webView.loadUrl(url);
        }

    }

    public static WebView setWebViewListener(WebView webView, String sourceUrl, JSWebViewClient jsWebViewClient, JSWebChromeClient jsWebChromeClient) {
        if (webView != null) {
            // A null or empty sourceUrl is replaced by an id taken from the WebView.
            if (TextUtils.isEmpty(sourceUrl)) {
                sourceUrl = StatUtils.getWebViewId(webView);
            }

            if (jsWebViewClient == null) {
                jsWebViewClient = new JSWebViewClient();
            }

            if (jsWebChromeClient == null) {
                jsWebChromeClient = new JSWebChromeClient();
            }

            //传入客户端集成的页面的URL
            jsWebViewClient.initWebView(webView, sourceUrl);
            //添加动态监听
            webView.setWebViewClient(jsWebViewClient);
            // setBridge below depends on initWebView having run above, since that call creates the
            // bridge; when tracking is not supported the bridge is null.
            webView.setWebChromeClient(jsWebChromeClient);
            //jsWebChromeClient使用WebView初始化时生成的SNJavaScriptBridge替换原有的Bridge
            jsWebChromeClient.setBridge(jsWebViewClient.getJavascriptBridge());

            // Registration depends on the readiness flag passed through LogFileHelper.not; the map
            // is locked while writing, and quitWebView removes entries under the same lock.
            if (!LogFileHelper.not(StatisticsService.getInstance().isReadyToCollect())) {
                synchronized (HttpMonitor.webViewClients) {
                    HttpMonitor.webViewClients.put(webView, jsWebViewClient);
                }
            }
        }

        // A null WebView is returned as is, with nothing installed.
        return webView;
    }

    public static void quitWebView(WebView webView) {
        if (!StringBuilderUtil.isEnabled()) {
            //判断是否初始化过, 将不报的过滤掉
            JSWebViewClient webViewClient = HttpMonitor.webViewClients.get(webView);
            // Only WebViews registered by setWebViewListener are handled.
            if (webViewClient != null) {
                if (StatUtils.isSupported() && webViewClient.getPageLoaded()) {
                    // The page's quitWebView function is called only when it is defined and only
                    // after the monitoring scripts were injected for the current page.
                    webView.loadUrl("javascript:if(typeof quitWebView==\"function\")quitWebView()");
                }
                synchronized (HttpMonitor.webViewClients) {
                    HttpMonitor.webViewClients.remove(webView);
                }
            }
        }
    }

} // EOF Class
