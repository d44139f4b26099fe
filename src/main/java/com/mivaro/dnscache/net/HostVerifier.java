/*
 * Checks host names for HTTPS requests that HttpRequester sends to an IP-literal URL host; an
 * empty or null host name fails at once, and any other is passed to the platform's default
 * verifier with the session.
 */
package com.mivaro.dnscache.net;

import android.text.TextUtils;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

final class HostVerifier implements HostnameVerifier {
    HostVerifier(HttpRequester requester) {
        this.requester = requester;
    }

    @Override
    public final boolean verify(String hostname, SSLSession session) {
        if (TextUtils.isEmpty(hostname)) {
            return false;
        }
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }

    final HttpRequester requester;
}
