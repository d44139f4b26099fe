/*
 * Holds the settings for one HttpRequester call; only the URL is fixed at construction, and every
 * other field has a default that the requester reads.
 */
package com.mivaro.dnscache.net;

import java.util.Map;

public final class RequestConfig {
    public RequestConfig(String url) {
        this.url = url;
    }

    private String url;
    /**
     * Passed as is to setRequestMethod; POST also turns on output for the body.
     */
    private String method = "GET";
    private String contentType = null;
    /**
     * null means no extra headers; entries must map String to String or the request fails.
     */
    private Map headers = null;
    /**
     * -1 for either timeout means the requester's 20000 ms default is used.
     */
    private int connectTimeout = -1;
    private int readTimeout = -1;
    /**
     * null or empty means no request body is written.
     */
    private String body = null;

    public final String getUrl() {
        return url;
    }

    public final String getMethod() {
        return method;
    }

    public final void setMethod(String method) {
        this.method = method;
    }

    public final Map getHeaders() {
        return headers;
    }

    public final void setHeaders(Map headers) {
        this.headers = headers;
    }

    public final int getConnectTimeout() {
        return connectTimeout;
    }

    public final void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public final int getReadTimeout() {
        return readTimeout;
    }

    public final void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public final String getBody() {
        return body;
    }

    public final void setBody(String body) {
        this.body = body;
    }
}
