/*
 * Fluent request builder base: setters store the URL and signature verifier and return self(), so
 * chained calls keep the subclass type. build() first lets applyTo() copy builder state into the
 * held RequestBuilder, then passes the built request to the client to execute.
 */
package com.ju.lib.datacommunication.network.http.builder;

import com.ju.lib.datacommunication.network.http.core.HiClient;
import com.ju.lib.datacommunication.network.http.core.HiRequest;
import com.ju.lib.datacommunication.network.http.core.HiResponse;
import com.ju.lib.datacommunication.network.http.core.signature.SignatureVerifier;

public abstract class BaseBuilder<T extends BaseBuilder<?>> {

    private HiClient client;
    /**
     * One RequestBuilder per builder, kept across calls: the verifier is set on it right away,
     * while the URL is copied in only when build() runs.
     */
    private final HiRequest.RequestBuilder request = new HiRequest.RequestBuilder();
    String url;

    public BaseBuilder(final HiClient client) {
        this.client = client;
    }

    public T setUrl(final String url) {
        this.url = url;
        return self();
    }

    public T setSignatureVerifier(SignatureVerifier signatureVerifier) {
        this.request.signatureVerifier(signatureVerifier);
        return self();
    }

    void applyTo(HiRequest.RequestBuilder requestBuilder) {
        requestBuilder.url(url);
    }

    abstract T self();

    /**
     * Build a hiResponse;
     *
     * @return hiResponse
     */
    public HiResponse build() {
        // applyTo must run before request.build(), otherwise the URL set through setUrl would
        // never reach the request.
        applyTo(request);
        return client.execute(request.build());
    }
}
