/*
 * WsUrlValidator accepts only status 200 with a JSON body whose data object has a non-empty wsUrl.
 * It rejects a non-200 status even with a URL, an empty wsUrl, data given as a string, wsUrl at
 * the top level, and a body that is not JSON.
 */
package com.mivaro.snlive.msg;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mivaro.snlive.msg.net.HttpResponse2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WsUrlValidatorTest {

    /**
     * Builds an HttpResponse2 with only a status and a body and returns the validator's verdict.
     */
    private static boolean validate(int status, String body) {
        return new WsUrlValidator().validate(new HttpResponse2.HttpResponseBuilder()
                .setStatusCode(status).setBody(body).build());
    }

    @Test
    public void acceptsASuccessfulReplyWithAWsUrl() {
        assertTrue(validate(200, "{\"data\":{\"wsUrl\":\"ws://127.0.0.1/chat\",\"heartbeatInterval\":10}}"));
    }

    @Test
    public void rejectsFailedMalformedOrUrlLessReplies() {
        assertFalse(validate(500, "{\"data\":{\"wsUrl\":\"ws://127.0.0.1/chat\"}}"));
        assertFalse(validate(200, "{\"data\":{\"wsUrl\":\"\"}}"));
        assertFalse(validate(200, "{\"data\":\"ws://127.0.0.1/chat\"}"));
        assertFalse(validate(200, "{\"wsUrl\":\"ws://127.0.0.1/chat\"}"));
        assertFalse(validate(200, "<html>"));
    }
}
