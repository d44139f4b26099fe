/*
 * Checks that the wrappers made by SNInstrumentation record HTTP traffic in HttpMonitor's lists.
 * OkHttp clients and HttpURLConnections from it add to sysInfoEntries when a call succeeds and to
 * errorEntries when it fails, and sendQueue posts the recorded data to the collector. Failures
 * come from connecting to a port whose socket was just closed, so the connection is refused. A
 * WebView set up through it gets JavaScript, a bridge and an injected image-timing script. Its JS
 * errors go to ajaxEntries and its load errors to the WebView error queue.
 */
package com.mivaro.statistics.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;
import android.webkit.WebView;

import com.mivaro.statistics.StatisticsTestBase;
import com.mivaro.statistics.beans.HttpInformationEntry;

import app.crash.StatUtils;
import ct0000.ct0001.ct0000.http.HttpMonitor;
import ct0000.ct0001.tasks.StatisticsService;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.SNOkHttpClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SNInstrumentationTest extends StatisticsTestBase {

    @BeforeClass
    public static void traceWithoutNetworkCheck() {
        // Every "{" gets the key, so "netCheck":0 is added to the top-level object and also to the
        // logSampConf element.
        server.collector.setSettings(FULL_COLLECTION.replace("{", "{\"netCheck\":0,"));
    }

    @Test
    public void okHttpCallsAreTracedAndSentAsHttpData() throws Exception {
        OkHttpClient client = SNInstrumentation.build(new OkHttpClient.Builder());
        String url = "http://" + server.address() + "/location/okhttp";
        // The entry is found below by the URL without "?q=1", so the recorded host URL leaves out
        // the query.
        try (Response response = client.newCall(new Request.Builder().url(url + "?q=1").build()).execute()) {
            assertEquals(200, response.code());
            response.body().string();
        }
        HttpInformationEntry entry = awaitEntry(HttpMonitor.sysInfoEntries, url);
        assertEquals("200", entry.getStatusCode());
        assertTrue(entry.getTotalTime() > 0);
        // The server runs on loopback, so the resolved server IP is 127.0.0.1.
        assertEquals("127.0.0.1", entry.serverIP);
        // The interceptor sent the trace id it recorded.
        assertFalse(entry.hiro_trace_id.isEmpty());
        assertTrue(entry.requestHead.contains("snTraceId: " + entry.hiro_trace_id));

        // Counting the payloads before the send lets awaitPayload return the first one posted
        // after it.
        int sent = server.collector.received("sendQueueSysInfo").size();
        StatisticsService.getInstance().sendQueue("sendQueueSysInfo");
        Map<String, String> payload = awaitPayload("sendQueueSysInfo", sent);
        assertTrue(payload.get("http_data").contains("|" + url + "|"));
    }

    @Test
    public void failedCallsOfAnSnOkHttpClientAreFiledAsHttpErrors() throws Exception {
        // Nothing listens on the freed port, so the connect is refused and the call throws.
        String url = "http://127.0.0.1:" + freePort() + "/down";
        try {
            new SNOkHttpClient.Builder().build().newCall(new Request.Builder().url(url).build()).execute();
        } catch (IOException expected) {
            // connection refused
        }
        HttpInformationEntry entry = awaitEntry(HttpMonitor.errorEntries, url);
        // The test expects code 199 for a refused connection, with the exception's class name
        // recorded.
        assertEquals("199", entry.getExceptionCode());
        assertEquals("java.net.ConnectException", entry.exceptionName);
    }

    @Test
    public void urlConnectionsAreTracedThroughOpenConnection() throws Exception {
        String url = "http://" + server.address() + "/location/connection";
        HttpURLConnection connection = (HttpURLConnection) SNInstrumentation.openConnection(new URL(url));
        // A plain http URL gets the traced HttpURLConnection wrapper.
        assertTrue(connection instanceof app.crash.TracedHttpConnection);
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            while (in.read() != -1) {
                // read the whole answer
            }
        }
        connection.disconnect();
        HttpInformationEntry entry = awaitEntry(HttpMonitor.sysInfoEntries, url);
        assertEquals("200", entry.getStatusCode());
        assertFalse(entry.hiro_trace_id.isEmpty());
    }

    @Test
    public void httpsConnectionsAreWrappedAndTheirFailuresFiled() throws Exception {
        String url = "https://127.0.0.1:" + freePort() + "/secure";
        HttpURLConnection connection = (HttpURLConnection) SNInstrumentation.openConnection(new URL(url));
        // An https URL gets the https wrapper instead.
        assertTrue(connection instanceof app.crash.TracedHttpsConnection);
        try {
            connection.getResponseCode();
        } catch (IOException expected) {
            // connection refused
        }
        HttpInformationEntry entry = awaitEntry(HttpMonitor.errorEntries, url);
        assertEquals("java.net.ConnectException", entry.exceptionName);
    }

    @Test
    public void webViewsAreMonitoredThroughTheJsBridgeAndTheirLoadErrorsAreSent() throws Exception {
        WebView webView = new WebView(RuntimeEnvironment.getApplication());
        // The id "web-page" is the one that later shows up in the JS error record and in the
        // error's webviewId.
        SNInstrumentation.setWebViewListener(webView, "web-page", null, null);
        SNInstrumentation.loadUrl(webView, "http://news.example/list");
        ShadowWebView shadow = Shadows.shadowOf(webView);
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        SNJavaScriptBridge bridge = (SNJavaScriptBridge) shadow.getJavascriptInterface("snJsBridge");
        assertNotNull(bridge);

        // With the page's title the image-timing script is injected from the assets.
        shadow.getWebChromeClient().onReceivedTitle(webView, "News");
        // After the title arrives, the last URL loaded is the injected javascript: URL, not the
        // page.
        String script = shadow.getLastLoadedUrl();
        assertTrue(script.startsWith("javascript: if(typeof _snWebviewKey"));
        // The script carries the asset Base64-encoded and decodes it in the page with window.atob.
        assertTrue(script.contains("window.atob('" + StatUtils.encodeBase64(readAsset("imageload.js"))));

        bridge.onCollectJsError("key1", "app.js", "x is undefined", "10", "4", "http://news.example/list", "stack");
        assertTrue(HttpMonitor.ajaxEntries.get(HttpMonitor.ajaxEntries.size() - 1).toString().contains("|key1|web-page|"));

        // Android's WebViewClient error -8 is a timeout; the test expects it to be reported with
        // errorCode 102.
        shadow.getWebViewClient().onReceivedError(webView, -8, "timeout", "http://news.example/list");
        int sent = server.collector.received("sendQueueWebViewError").size();
        StatisticsService.getInstance().sendQueue("sendQueueWebViewError");
        String errors = awaitPayload("sendQueueWebViewError", sent).get("webviewRequestError_data");
        // The error data is JSON whose webviewRequestErrorDataList is a Base64 string, without
        // line wraps, of a UTF-8 JSON array; its first element is this error.
        JSONObject error = new JSONArray(new String(Base64.decode(new JSONObject(errors)
                .getString("webviewRequestErrorDataList"), Base64.NO_WRAP), "UTF-8")).getJSONObject(0);
        assertEquals("102", error.getString("errorCode"));
        assertEquals("web-page", error.getString("webviewId"));

        SNInstrumentation.quitWebView(webView);
        // quitWebView removes the WebView's entry from HttpMonitor.webViewClients.
        assertFalse(HttpMonitor.webViewClients.containsKey(webView));
    }

    /**
     * Polls every 20 ms for up to 10 s and returns the first entry whose host URL equals url;
     * otherwise it throws AssertionError. The list's lock is held while iterating, since the SDK
     * adds to it from other threads.
     */
    private static HttpInformationEntry awaitEntry(List<HttpInformationEntry> entries, String url) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            synchronized (entries) {
                for (HttpInformationEntry entry : entries) {
                    if (url.equals(entry.getRequestHostUrl())) {
                        return entry;
                    }
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no entry for " + url);
    }

    /**
     * Waits until more than "before" payloads have arrived and returns the one at index before.
     * For example, with 3 counted earlier it returns received.get(3), the first one sent after the
     * count. It fails the assertion if none came within 10 s.
     */
    private static Map<String, String> awaitPayload(String queueName, int before) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (server.collector.received(queueName).size() == before && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        List<Map<String, String>> received = server.collector.received(queueName);
        assertTrue(received.size() > before);
        return received.get(before);
    }

    private static byte[] readAsset(String name) throws IOException {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(name)) {
            // available() is taken as the whole asset size; the assertion fails if a single read
            // did not fill the array.
            byte[] content = new byte[in.available()];
            assertEquals(content.length, in.read(content));
            return content;
        }
    }

    private static int freePort() throws IOException {
        // Port 0 lets the system pick a free port, and the socket is closed on return, so nothing
        // is listening there.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
