/*
 * Builds a ConnectConfig with only a URL and a cookie. Both must come back unchanged from their
 * own getters, while retry intervals default to 0, 1, 4, 10 and the timeout to 10.
 */
package com.mivaro.snlive.chat;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ConnectConfigTest {

    @Test
    public void buildKeepsUrlAndCookieApartAndFillsDefaults() {
        ConnectConfig config = new ConnectConfig.ConnectConfigBuilder()
                .setUrl("ws://127.0.0.1/chat").setCookie("sid=1").build();

        assertEquals("ws://127.0.0.1/chat", config.getUrl());
        assertEquals("sid=1", config.getCookie());
        assertEquals(Arrays.asList(0, 1, 4, 10), config.getRetryIntervals());
        assertEquals(10, config.getTimeout());
    }
}
