/*
 * Checks Base642.encode against Android's Base64 with NO_WRAP, padding included, and checks its
 * offset and length arguments.
 */
package com.xiaomi.account.util;

import static org.junit.Assert.assertEquals;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Base642Test {

    @Test
    public void encodesLikeAndroidBase64WithPadding() {
        byte[] data = {0, 1, 2, (byte) 0xfb, (byte) 0xff};
        // Lengths 0 to 5 cover the empty input and both padding cases.
        for (int length = 0; length <= data.length; length++) {
            String expected = Base64.encodeToString(data, 0, length, Base64.NO_WRAP);
            assertEquals(expected, new String(Base642.encode(data, 0, length)));
        }
    }

    @Test
    public void encodesAPartOfTheArray() {
        byte[] data = "xxMan".getBytes();
        // Offset 2 with length 3 takes the bytes of Man.
        assertEquals("TWFu", new String(Base642.encode(data, 2, 3)));
    }
}
