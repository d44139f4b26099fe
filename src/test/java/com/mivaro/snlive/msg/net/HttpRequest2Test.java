/*
 * Checks that HttpRequest2's getUrl appends the params as a query string. Values are encoded so "a
 * b&c" reads back intact, empty values are left out, and the URL is unchanged when no params are
 * set.
 */
package com.mivaro.snlive.msg.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HttpRequest2Test {

    @Test
    public void buildsTheQueryFromTheNonEmptyParams() {
        Map<String, String> params = new LinkedHashMap<>();
        // The space and the ampersand must be encoded, or the query would split into extra
        // parameters.
        params.put("appId", "a b&c");
        params.put("roomId", "");
        params.put("type", "1");

        Uri uri = Uri.parse(new HttpRequest2.HttpRequestBuilder()
                .setUrl("http://127.0.0.1/config").setParams(params).build().getUrl());

        assertEquals("/config", uri.getPath());
        assertEquals("a b&c", uri.getQueryParameter("appId"));
        assertEquals("1", uri.getQueryParameter("type"));
        // The empty roomId is left out, so getQueryParameter finds nothing.
        assertNull(uri.getQueryParameter("roomId"));
        assertEquals("http://127.0.0.1/config", new HttpRequest2.HttpRequestBuilder()
                .setUrl("http://127.0.0.1/config").build().getUrl());
    }
}
