/*
 * Adds header collection to the base builder and replaces how builder state is copied into the
 * request when build() runs.
 */
package com.ju.lib.datacommunication.network.http.builder;

import com.ju.lib.datacommunication.network.http.core.HiClient;
import com.ju.lib.datacommunication.network.http.core.HiRequest;

import java.util.HashMap;
import java.util.Map;

public abstract class HeaderBuilder<T extends HeaderBuilder<?>> extends BaseBuilder<T> {

    /**
     * Headers accumulate over calls; a repeated key keeps the last value, since HashMap.put and
     * putAll overwrite.
     */
    private Map<String, String> headers = new HashMap<>();

    public HeaderBuilder(final HiClient client) {
        super(client);
    }


    public T addHeaders(Map<String, String> headers) {
        this.headers.putAll(headers);
        return self();
    }

    public T addHeader(String key, String value) {
        headers.put(key, value);
        return self();
    }

    @Override
    void applyTo(HiRequest.RequestBuilder requestBuilder) {
        // Does not call the base applyTo; it runs init() on the request builder first, then sets
        // the URL and the collected headers together.
        requestBuilder.init();
        requestBuilder.url(url, headers);
    }
}
