/*
 * Network hooks the statistics code can call around URLConnection, OkHttp and WebView requests. In
 * the bodies shown, each hook either does nothing, returns a fixed value (false, null or
 * WHITE_DEFAULT), or opens the connection or call in the standard way without the
 * HttpInformationEntry. The class keeps no state, so calls may come in any order.
 */
package com.mivaro.statistics;

import android.content.Context;
import android.webkit.WebView;

import com.squareup.okhttp.OkUrlFactory;
import com.mivaro.statistics.beans.HttpInformationEntry;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class MAAService {

    /**
     * Speed-up codes for getMaaSpeedUp, which as written always returns WHITE_DEFAULT.
     */
    public static final int WHITE_DEFAULT = -1;
    public static final int WHITE_FAST = 1;
    public static final int WHITE_NFAST = 0;

    public static boolean isMAAUse() {
        return false;
    }

    public static boolean isMAAUseConn(URLConnection conn) {
        return false;
    }

    public static Proxy getMaaFastProxy() {
        return null;
    }

    public static Proxy getMaaProxy(URI uri) {
        return null;
    }

    public static void setMaaFastByProxy(HttpInformationEntry entry, boolean fast) {

    }

    public static URLConnection getURLConnectionByMaa(URL url, Proxy proxy, HttpInformationEntry entry) throws IOException {
        // A null proxy opens through URL.openConnection() with default proxy selection; otherwise
        // the given proxy is used.
        if (proxy == null) return url.openConnection();
        else return url.openConnection(proxy);
    }

    public static void setMaaFast(HttpInformationEntry entry) {

    }

    public static HttpURLConnection getURLConnectionByMaa(OkUrlFactory okUrlFactory, URL url, HttpInformationEntry entry) {
        return okUrlFactory.open(url);
    }

    public static void setProxyForWebView(WebView webView, String keyUrl) {

    }

    public static void setProxyForWebView(com.uc.webview.export.WebView webView, String keyUrl) {

    }

    public static void statHttp(String url, String method, long code) {

    }

    public static int getMaaSpeedUp(URL url) {
        return WHITE_DEFAULT;
    }

    public static void setNetworkType(String type) {

    }

    public static void networkChange(String netType) {

    }

    public static void tryCheckHttpMaaByException(HttpInformationEntry entry) {

    }

    public static Call newCall(OkHttpClient okHttpClient, Request request, boolean isHttpRetry) {
        // isHttpRetry true returns null, so callers passing true must handle a null Call; false
        // builds an ordinary call from the client.
        if (isHttpRetry) return null;
        else return okHttpClient.newCall(request);

    }

    public static Call newCall(OkHttpClient okHttpClient, Request request) {
        return newCall(okHttpClient, request, false);
    }

    public static Call newCronetCall(OkHttpClient okHttpClient, Request request, boolean isHttpRetry) {
        return null;
    }

    public static void setWebViewFaster(boolean isWebViewFaster) {

    }

    public static void configMaa(Context context, CloudytraceStatisticsProcessor.Build build) {

    }

    public static void pause()
    {

    }

    public static void resume()
    {

    }
}
