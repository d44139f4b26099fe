/*
 * Performs one blocking HTTP exchange described by a RequestConfig and packs the outcome into an
 * HttpResult instead of throwing. The connection comes from ReportBridge and is set up with
 * method, timeouts, headers and an optional body before the status is read; only a 200 response
 * has its body collected. Any Exception along the way is captured in the result, and streams and
 * connection are released in the finally block on every path.
 */
package com.mivaro.dnscache.net;

import android.text.TextUtils;

import com.mivaro.dnscache.resolver2.HttpDnsUtils;
import com.mivaro.dnscache.resolver2.ReportBridge;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public final class HttpRequester {

    /**
     * Any Exception ends in a returned result: status and body on 200, status only on other codes,
     * exception details on failure; each result carries the measured wait time.
     */
    public final HttpResult request(RequestConfig requestConfig) {
        InputStream in = null;
        OutputStream out = null;
        HttpURLConnection urlConnection = null;
        HttpResult result = null;
        long startMillis = 0;
        try {
            URL url = new URL(requestConfig.getUrl());
            urlConnection = (HttpURLConnection) ReportBridge.openConnection(url);

            urlConnection.setRequestMethod(requestConfig.getMethod());
            // Redirects are not followed, so a 3xx answer comes back as a non-200 result without a
            // body.
            urlConnection.setInstanceFollowRedirects(false);

            // For POST, output is enabled so the body write below can open the request stream.
            if (HttpRequester.HTTP_POST.equalsIgnoreCase(requestConfig.getMethod())) {
                urlConnection.setRequestMethod(HttpRequester.HTTP_POST);
                urlConnection.setDoOutput(true);
            }
            // Only HTTPS URLs whose host passes isIpAddress get HostVerifier; named hosts keep the
            // default verification.
            if (url.getProtocol().equalsIgnoreCase(HttpRequester.HTTPS) && HttpDnsUtils.isIpAddress(url.getHost())) {
                ((HttpsURLConnection) urlConnection).setHostnameVerifier(new HostVerifier(this));
            }
            urlConnection.setInstanceFollowRedirects(false);
            // -1 is RequestConfig's unset marker and maps to the 20000 ms default; any other
            // value, including 0, goes to the connection unchanged.
            if (requestConfig.getConnectTimeout() == -1) {
                urlConnection.setConnectTimeout(HttpRequester.HTTP_DEFAULT_TIMEOUT);
            } else {
                urlConnection.setConnectTimeout(requestConfig.getConnectTimeout());
            }
            if (requestConfig.getReadTimeout() == -1) {
                urlConnection.setReadTimeout(HttpRequester.HTTP_DEFAULT_TIMEOUT);
            } else {
                urlConnection.setReadTimeout(requestConfig.getReadTimeout());
            }
            // Set before the caller's headers, so a caller entry with the same name replaces it.
            urlConnection.setRequestProperty("sn_page_source", "maahttpdns");
            if (requestConfig.getHeaders() != null) {
                // Keys and values are cast to String; a non-String entry throws
                // ClassCastException, which the catch below turns into a failed result.
                Iterator ri = requestConfig.getHeaders().entrySet().iterator();
                while (ri.hasNext()) {
                    Map.Entry rEntry = (Map.Entry) ri.next();
                    HttpDnsUtils.debugWithTag(HttpDnsUtils.logTag, "head: " + (String) rEntry.getKey() + "  -  " + (String) rEntry.getValue());
                    urlConnection.setRequestProperty((String) rEntry.getKey(), (String) rEntry.getValue());
                }
            }
            // A null or empty body sends nothing; otherwise it is written as UTF-8 before the
            // response is requested.
            if (!TextUtils.isEmpty(requestConfig.getBody())) {
                out = urlConnection.getOutputStream();
                out.write(requestConfig.getBody().getBytes("UTF-8"));
                out.flush();
            }
            // Timing wraps only getResponseCode, so costMillis excludes the body upload and the
            // reading of the response body.
            startMillis = System.currentTimeMillis();
            int code = urlConnection.getResponseCode();
            long costMillis = System.currentTimeMillis() - startMillis;
            // Only 200 counts as success; other 2xx codes are handled like errors and get no body.
            if (code == HttpURLConnection.HTTP_OK) {
                in = urlConnection.getInputStream();
                // The reader uses the platform default charset, and readLine drops line breaks, so
                // a multi-line body is joined into one string.
                BufferedReader bReader = new BufferedReader(new InputStreamReader(in));
                String tempLine;
                StringBuffer resultBuffer = new StringBuffer();
                while ((tempLine = bReader.readLine()) != null) {
                    resultBuffer.append(tempLine);
                }
                result = new HttpResult().setStatusCode(HttpURLConnection.HTTP_OK).
                        setBody(resultBuffer.toString()).setCostMillis(costMillis);
            } else {
                HttpDnsUtils.error("Network request statusCode: " + String.valueOf(code));
                result = new HttpResult().setStatusCode(code).setCostMillis(costMillis);
            }
        } catch (Exception e) {
            long costMillis = System.currentTimeMillis() - startMillis;
            // The exception is recorded rather than rethrown, so failure appears as a result with
            // status left at 0 and the exception fields set.
            result = new HttpResult().setException(e).setCostMillis(costMillis);
            HttpDnsUtils.errorWithTag("Network", "request failure: " + String.valueOf(e));
        } finally {
            // Close failures are ignored so cleanup cannot replace the result already built.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    // empty
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    // empty
                }
            }
            // Runs after success and after a captured exception alike, releasing the connection.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return result;
    }

    private static final String HTTPS = "https";
    /**
     * Connect and read timeout in milliseconds, used when a config leaves a timeout at -1.
     */
    private static final int HTTP_DEFAULT_TIMEOUT = 20000;

    public static final String HTTP_POST = "POST";

}
