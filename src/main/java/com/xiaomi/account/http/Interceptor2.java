/*
 * A call that turns one Request2 into a Response2, or throws IOException.
 */
package com.xiaomi.account.http;

import java.io.IOException;

public interface Interceptor2 {
	Response2 execute(Request2 request2) throws IOException;
}
