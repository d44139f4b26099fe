/*
 * Checks ParseHelper.getType. For a ParseItem, the type is read from rawString once and kept, and
 * a "Type" key with a capital T is accepted. For a raw string, an empty or missing type gives
 * "unknown", and text that is not JSON gives null.
 */
package com.mivaro.snlive.chat.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParseHelperTest {

    @Test
    public void typesAnItemFromItsRawStringOnce() {
        ParseItem<Object> item = new ParseItem<>();
        item.rawString = "{\"Type\":\"gift\"}";
        assertEquals("gift", ParseHelper.getType(item));

        item.rawString = "{\"type\":\"chat\"}";
        // Still "gift": the item keeps the type read the first time, so the new rawString is
        // ignored.
        assertEquals("gift", ParseHelper.getType(item));
    }

    @Test
    public void fallsBackToUnknownOrNull() {
        assertEquals("unknown", ParseHelper.getType("{\"type\":\"\"}"));
        assertEquals("unknown", ParseHelper.getType("{\"text\":\"hi\"}"));
        assertNull(ParseHelper.getType("not json"));
    }
}
