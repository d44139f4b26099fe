/*
 * Describes one HTTP request. Builder collects the URI, headers and redirect flag, and build
 * copies them into final fields. The URL's string form is taken from the parsed URI, not from the
 * text passed to setUrl.
 */
package com.xiaomi.account.http;

import android.support.annotation.Nullable;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

public class Request2 {
	public final String urlString;
	public final URI uri;
	public final Map<String, String> headers;
	public final Map<String, String> params;
	public final boolean followRedirects;

	private Request2(Builder builder) {
		uri = builder.uri;
		// setUrl must be called before build: with uri still null, this toString throws
		// NullPointerException.
		urlString = builder.uri.toString();
		headers = builder.headers;
		params = builder.params;
		followRedirects = builder.followRedirects;
	}
	
    public static class Builder {
        URI uri;
        Map<String, String> headers;
        Map<String, String> params;
        /**
         * Redirects are followed unless setFollowRedirects(false) is called.
         */
        boolean followRedirects = true;

        public Builder setUrl(String url) {
            try {
				this.uri = new URI(url);
			} catch (URISyntaxException e) {
				// A malformed URL becomes an unchecked IllegalArgumentException, so callers of
				// setUrl need no throws clause.
				throw new IllegalArgumentException("unexpected url: " + url);
			}
            return this;
        }
        
        public Builder setHeaders(@Nullable Map<String, String> headers) {
            // The map is stored by reference and may be null.
            this.headers = headers;
            return this;
        }
        
        public Builder setFollowRedirects(boolean followRedirects) {
            this.followRedirects = followRedirects;
            return this;
        }

        public Request2 build() {
            return new Request2(this);
        }
    }
    
}
