/*
 * Tests RawParseBody. parseBody takes a frame's "msg" value: JSON text in it comes back as a
 * JSONObject, other text as the string itself, and a missing msg as null. parseType reads "type",
 * then "Type", and gives "" when neither is present; "type" wins when both are.
 */
package com.mivaro.snlive.chat.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RawParseBodyTest {

    private final RawParseBody parser = new RawParseBody();

    @Test
    public void takesTheBodyFromMsgAndTheTypeFromTheBody() throws Exception {
        // msg holds JSON encoded inside a string, which parseBody turns into an object.
        JSONObject frame = new JSONObject("{\"qos\":1,\"msgId\":\"m1\",\"msg\":\"{\\\"type\\\":\\\"chat\\\",\\\"text\\\":\\\"hi\\\"}\"}");

        JSONObject body = (JSONObject) parser.parseBody(frame, null);

        assertEquals("hi", body.getString("text"));
        assertEquals("chat", parser.parseType(body));
    }

    @Test
    public void keepsPlainBodiesAndReadsEitherTypeKey() throws Exception {
        assertEquals("plain text", parser.parseBody(new JSONObject("{\"msg\":\"plain text\"}"), null));
        assertNull(parser.parseBody(new JSONObject("{\"qos\":0}"), null));
        assertEquals("bb", parser.parseType(new JSONObject("{\"Type\":\"bb\"}")));
        assertEquals("a", parser.parseType(new JSONObject("{\"type\":\"a\",\"Type\":\"b\"}")));
        assertEquals("", parser.parseType(new JSONObject("{}")));
    }
}
