/*
 * Describes one HTTP request made for DNS work: URL, method, body, header list, token and request
 * id, with the provider to call back set at construction.
 */
package com.mivaro.dnscache.model;

import com.mivaro.dnscache.resolver.DnsProvider;

import java.util.List;

public final class DnsRequest {
    public String url = "";
    public String method = "";
    public String body = "";
    public List headers = null;
    public String token = "";
    public String requestId = "";
    public DnsProvider callback;

    public DnsRequest(DnsProvider callback) {
        this.callback = callback;
    }

    /**
     * Wraps a single text string.
     */
    public static final class Label {
        public String text = "";

        public Label(String text) {
            this.text = text;
        }
    }
}
