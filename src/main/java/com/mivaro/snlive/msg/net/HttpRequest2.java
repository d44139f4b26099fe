/*
 * Describes one GET request for HttpRetryClient: the target URL, the waits between attempts,
 * whether retry rounds repeat, and an optional check on the response. Requests are made only
 * through HttpRequestBuilder, whose build() folds any query parameters into the URL, so the
 * request itself carries no parameter map.
 */
package com.mivaro.snlive.msg.net;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HttpRequest2 {
    private String url;
    /**
     * Waits in seconds: HttpRetryClient multiplies an entry by 1000 before sleeping, and the size
     * of the list sets how many attempts make up one round.
     */
    private List<Integer> retryDelays;
    private HttpRequest2.ResponseValidator validator;
    /**
     * When true, a round that ends in failure starts over after a 60-second pause instead of
     * reporting the failure.
     */
    private boolean repeatRetry;

    public HttpRequest2(HttpRequest2.HttpRequestBuilder builder) {
        this.url = builder.url;
        this.retryDelays = builder.retryDelays;
        this.repeatRetry = builder.repeatRetry;
        this.validator = builder.validator;
    }


    public String getUrl() {
        return this.url;
    }

    public List<Integer> getRetryDelays() {
        return this.retryDelays;
    }

    public HttpRequest2.ResponseValidator getValidator() {
        return this.validator;
    }


    public boolean isRepeatRetry() {
        return this.repeatRetry;
    }

    /**
     * Runs only after a 2xx status; returning false makes HttpRetryClient treat the attempt as
     * failed and retry.
     */
    public interface ResponseValidator {
        boolean validate(HttpResponse2 response);
    }

    public static class HttpRequestBuilder {
        private String url;
        private List<Integer> retryDelays;
        private HttpRequest2.ResponseValidator validator;
        private boolean repeatRetry;
        Map<String, String> params;

        public HttpRequest2.HttpRequestBuilder setUrl(String url) {
            this.url = url;
            return this;
        }

        public HttpRequest2.HttpRequestBuilder setParams(Map<String, String> value) {
            params = value;
            return this;
        }

        public HttpRequest2.HttpRequestBuilder setRetryDelays(List<Integer> retryDelays) {
            this.retryDelays = retryDelays;
            return this;
        }

        public HttpRequest2.HttpRequestBuilder setRepeatRetry(boolean repeatRetry) {
            this.repeatRetry = repeatRetry;
            return this;
        }

        public HttpRequest2.HttpRequestBuilder setValidator(HttpRequest2.ResponseValidator validator) {
            this.validator = validator;
            return this;
        }

        public HttpRequest2 build() {
            if (params != null && params.size() > 0) {
                StringBuffer requestUrl = new StringBuffer(url);
                requestUrl.append("?");
                try{
                    Iterator<Map.Entry<String, String>> it = params.entrySet().iterator();
                    boolean first = true;
                    while (it.hasNext()) {
                        Map.Entry<String, String> entry = it.next();
                        if(!first){
                            requestUrl.append("&");
                        }
                        String value=entry.getValue();
                        // An entry whose value is null or empty adds neither its key nor a value.
                        if(TextUtils.isEmpty(value)){
                            first = false;
                            continue;
                        }
                        requestUrl.append(entry.getKey()).append("=").append(URLEncoder.encode(value));
                        first = false;
                    }
                }catch(Exception e){
                    ThrowableExtension.printStackTrace(e);
                }
                // Assigned after the try, so if encoding throws partway the URL keeps whatever was
                // appended before the exception.
                url = requestUrl.toString();
            }
            return new HttpRequest2(this);
        }
    }


}
