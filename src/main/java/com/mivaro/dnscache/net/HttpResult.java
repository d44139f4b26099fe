/*
 * Carries the outcome of one HTTP exchange; its setters return this so HttpRequester can chain
 * them. Defaults show what was never set: status 0, null body, cost -1.
 */
package com.mivaro.dnscache.net;

import java.io.IOException;

public final class HttpResult {
    private int statusCode = 0;
    private String body;
    private boolean ioError = false;
    private String exceptionClass;
    private String exceptionMessage;
    private long costMillis = -1;

    public final int getStatusCode() {
        return statusCode;
    }

    public final HttpResult setStatusCode(int statusCode) {
        this.statusCode = statusCode;
        return this;
    }

    public final String getBody() {
        return body;
    }

    public final HttpResult setBody(String body) {
        this.body = body;
        return this;
    }

    public final String getExceptionClass() {
        return exceptionClass;
    }

    public final HttpResult setException(Throwable exception) {
        // True for IOException and its subclasses, such as socket timeouts and unknown hosts;
        // other exceptions leave it false.
        if (exception instanceof IOException) {
            this.ioError = true;
        }
        // getCanonicalName returns null for anonymous or local classes, so exceptionClass can be
        // null even after a failure.
        this.exceptionClass = exception.getClass().getCanonicalName();
        this.exceptionMessage = exception.getMessage();
        return this;
    }

    public final boolean isIoError() {
        return ioError;
    }

    public final String getExceptionMessage() {
        return exceptionMessage;
    }

    public final long getCostMillis() {
        return costMillis;
    }

    public final HttpResult setCostMillis(long costMillis) {
        this.costMillis = costMillis;
        return this;
    }
}
