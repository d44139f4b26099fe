/*
 * Holds the outcome of one fetch made by HttpRetryClient: URL, status code, status message and
 * body text, filled in through HttpResponseBuilder and read through getters. A response built
 * without a status keeps code 0.
 */
package com.mivaro.snlive.msg.net;

public class HttpResponse2 {
    private String body;
    private int statusCode;
    private String message;
    private String url;

    public HttpResponse2(HttpResponse2.HttpResponseBuilder builder) {
        this.body = builder.body;
        this.statusCode = builder.statusCode;
        this.message = builder.message;
        this.url = builder.url;
    }

    public String getBody() {
        return this.body;
    }

    public String getUrl() {
        return this.url;
    }

    /**
     * True for any 2xx code: 200 and 204 pass, while 304 and the 0 left by a failed fetch do not.
     */
    public boolean isSuccess() {
        return statusCode >= 200 && statusCode < 300;
    }


    public static class HttpResponseBuilder {
        private String body;
        private int statusCode;
        private String message;
        private String url;

        public HttpResponse2.HttpResponseBuilder setBody(String body) {
            this.body = body;
            return this;
        }

        public HttpResponse2.HttpResponseBuilder setStatusCode(int statusCode) {
            this.statusCode = statusCode;
            return this;
        }

        public HttpResponse2.HttpResponseBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public HttpResponse2.HttpResponseBuilder setUrl(String url) {
            this.url = url;
            return this;
        }

        public HttpResponse2 build() {
            return new HttpResponse2(this);
        }
    }
}
