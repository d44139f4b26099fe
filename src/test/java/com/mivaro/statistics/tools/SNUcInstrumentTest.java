/*
 * Checks SNUcInstrument's monitoring of a UC WebView. Setting the listener and loading a URL
 * registers a JSUCWebViewClient in mWebViewClientList, which takes the page callbacks and owns the
 * JS bridge. The page timing, resource and ajax data pushed to the bridge under one key become one
 * PageTimingData in runEntries when onSaveResult runs. An ajax call that failed with 500 is also
 * filed in busiEntries. A load error becomes a JSON object in webViewQueue, and quitWebView drops
 * the client.
 */
package com.mivaro.statistics.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.mivaro.statistics.StatisticsTestBase;
import com.uc.webview.export.WebResourceError;
import com.uc.webview.export.WebResourceRequest;
import com.uc.webview.export.WebView;

import app.monitor.webview.PageTimingData;
import ct0000.ct0001.ct0000.http.HttpMonitor;

import java.util.Collections;
import java.util.Map;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SNUcInstrumentTest extends StatisticsTestBase {

    @BeforeClass
    public static void collectWebViewsWithoutNetworkCheck() {
        // As in the other class, every "{" gets "netCheck":0, including the logSampConf element.
        server.collector.setSettings(FULL_COLLECTION.replace("{", "{\"netCheck\":0,"));
    }

    @Test
    public void pageScriptDataAndLoadErrorsOfAMonitoredUcWebViewAreCollected() throws Exception {
        WebView webView = new WebView(RuntimeEnvironment.getApplication());
        SNUcInstrument.setWebViewListener(webView, "uc-page", null, null);
        SNUcInstrument.loadUrl(webView, "http://news.example/list");
        JSUCWebViewClient client = SNUcInstrument.mWebViewClientList.get(webView);
        client.onPageFinished(webView, "http://news.example/list");
        assertTrue(client.isPageLoadFinished());

        // What sn_webview.js hands to the bridge for one page.
        SNJavaScriptBridge bridge = client.getBridge();
        String key = "key1";
        // The page data has 22 pipe-separated fields, 0 to 21, which reappear in order after the
        // WebView id.
        bridge.onPushPageData(key, "http://news.example/list?a=1", "0|1|2|3|4|5|6|7|8|9|10|11|12|13|14|15|16|17|18|19|20|21");
        // Two resources are joined by "$^$"; each has a name, a type, 14 numbers and a protocol.
        bridge.onPushResData(key, "http://news.example/list", "a.js|script|1|2|3|4|5|6|7|8|9|10|11|12|13|14|h2$^$b.png|img|1|2|3|4|5|6|7|8|9|10|11|12|13|14|h2");
        // The ajax record's sixth field, 500, is its status; the URL keeps its query here.
        bridge.onPushAjaxData(key, "http://news.example/list", "http://api.example/q?x=1|GET|1|2|1|500|10", true);
        // onSaveResult gathers everything pushed under the key into the PageTimingData read next.
        bridge.onSaveResult(key);

        PageTimingData page = HttpMonitor.runEntries.get(HttpMonitor.runEntries.size() - 1);
        assertTrue(page.toString().startsWith("wv_pageTiming_data#!#"));
        assertTrue(page.pageTiming.toString().endsWith("|uc-page|0|1|2|3|4|5|6|7|8|9|10|11|12|13|14|15|16|17|18|19|20|21"));
        // refer is the URL without the "?a=1" that the page data was pushed with.
        assertEquals("http://news.example/list", page.pageTiming.refer);
        assertEquals(2, page.resourceTimings.size());
        assertEquals("b.png", page.resourceTimings.get(1).segment0);
        // The ajax record's URL is stored without its "?x=1" query.
        assertEquals("http://api.example/q", page.ajaxRecords.get(0).reqUrl);
        // The ajax call failed with 500, so it is an ajax error too.
        assertEquals("500", HttpMonitor.busiEntries.get(HttpMonitor.busiEntries.size() - 1).httpStatusCode);

        // The test expects error -2 to be recorded with errorCode 101 and its description as
        // errorName.
        client.onReceivedError(webView, request("http://news.example/list"), new WebResourceError(-2, "host lookup"));
        JSONObject error = HttpMonitor.webViewQueue.get(HttpMonitor.webViewQueue.size() - 1);
        assertEquals("101", error.getString("errorCode"));
        assertEquals("http://news.example/list", error.getString("pageUrl"));
        assertEquals("host lookup", error.getString("errorName"));

        SNUcInstrument.quitWebView(webView);
        assertFalse(SNUcInstrument.mWebViewClientList.containsKey(webView));
    }

    private static WebResourceRequest request(final String url) {
        // A request with only a URL, GET and no headers is all that onReceivedError is given in
        // this test.
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse(url);
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }
}
