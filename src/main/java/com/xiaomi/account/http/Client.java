/*
 * newCall builds a default RequestConfig and passes it to the subclass's createCall, which
 * supplies the Interceptor2.
 */
package com.xiaomi.account.http;

public abstract class Client {
    
	public Interceptor2 newCall() {
        return createCall(new RequestConfig.Builder().build());
    }

    public abstract Interceptor2 createCall(RequestConfig requestConfig);
}
