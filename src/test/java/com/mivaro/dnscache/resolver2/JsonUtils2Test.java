/*
 * Tests JsonUtils2 in both directions. parseJsonList turns a JSON array of objects into a list of
 * maps: booleans stay Boolean, arrays become String arrays holding each element's JSON text, and
 * strings are kept as they are. An element that is not an object throws JSONException.
 * toJsonString writes a list of objects as an array of objects whose values are strings, and gives
 * null for a null list.
 */
package com.mivaro.dnscache.resolver2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.mivaro.dnscache.model.SdkInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class JsonUtils2Test {

    @Test
    public void parsesAConfigListIntoMapsWithArraysAsStrings() throws Exception {
        Map item = (Map) JsonUtils2.parseJsonList("[{\"HttpDnsStart\":true,"
                + "\"HttpDnsDomain\":[\"a.example\",\"b.example\"],"
                + "\"mainDnsList\":[{\"type\":3,\"percent\":100}],"
                + "\"commonConfig\":\"{\\\"upload_time\\\":5}\"}]").get(0);

        assertEquals(Boolean.TRUE, item.get("HttpDnsStart"));
        assertArrayEquals(new String[]{"a.example", "b.example"}, (String[]) item.get("HttpDnsDomain"));
        // An object inside an array becomes its compact JSON text, not a nested map.
        assertArrayEquals(new String[]{"{\"type\":3,\"percent\":100}"}, (String[]) item.get("mainDnsList"));
        // The commonConfig value holds escaped JSON but comes back as a plain string, not parsed.
        assertEquals("{\"upload_time\":5}", item.get("commonConfig"));
    }

    @Test(expected = JSONException.class)
    public void rejectsAListOfNonObjects() throws Exception {
        JsonUtils2.parseJsonList("[\"a.example\"]");
    }

    @Test
    public void writesPublicFieldsAsStrings() throws Exception {
        JSONArray body = new JSONArray(JsonUtils2.toJsonString(
                Arrays.asList(new SdkInfo("tvsports"), new SdkInfo(null))));

        assertEquals(2, body.length());
        assertEquals("tvsports", body.getJSONObject(0).getString("appName"));
        // "V2.1" comes from SdkInfo itself, not from the constructor argument.
        assertEquals("V2.1", body.getJSONObject(0).getString("version"));
        // A null appName is written as an empty string.
        assertEquals("", body.getJSONObject(1).getString("appName"));
        assertNull(JsonUtils2.toJsonString(null));
    }
}
