/*
 * Checks Request2.Builder. A well-formed URL gives a request that keeps both the parsed URI and
 * the URL text, with redirects followed by default. A malformed URL is rejected as soon as it is
 * set.
 */
package com.xiaomi.account.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Request2Test {

    @Test
    public void takesAUrlAndRejectsAMalformedOne() {
        Request2 request = new Request2.Builder().setUrl("http://127.0.0.1:8080/pass/login?sid=tv").build();
        assertEquals("/pass/login", request.uri.getPath());
        assertEquals("http://127.0.0.1:8080/pass/login?sid=tv", request.urlString);
        assertTrue(request.followRedirects);

        try {
            // The space makes the URL malformed, so setUrl itself throws, before build is reached.
            new Request2.Builder().setUrl("http://host/a b");
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("unexpected url: http://host/a b", e.getMessage());
        }
    }
}
