/*
 * Per-call settings. Retry count and network come from Builder. The connect and read timeouts come
 * from the class-wide defaults at the moment build runs, and the write and call timeouts are fixed
 * at 15000.
 */
package com.xiaomi.account.http;

import android.net.Network;

public class RequestConfig {
	private static volatile long defaultConnectTimeout  =  10000L;
	private static volatile long defaultReadTimeout     =  5000L;
	
    public final int retryCount;
    public final Network network;

    public final long connectTimeout;
    public final long readTimeout;
    public final long writeTimeout;
    public final long callTimeout;

    private RequestConfig(Builder builder) {
        retryCount = builder.retryCount;
        network = builder.network;

        connectTimeout = defaultConnectTimeout;
        readTimeout = defaultReadTimeout;
        writeTimeout = 15000;
        callTimeout = 15000;
    }

    public static class Builder {
        /**
         * Builder has no setters, so every config built here has a retry count of -1 and a null
         * network.
         */
        int retryCount = -1;
        Network network;


        public RequestConfig build() {
            return new RequestConfig(this);
        }
    }
}
