/*
 * Checks HashUtils. md5Hex trims its input and gives lower-case hex, and null for null. md5Short
 * gives the sixteen hex characters that follow the first eight, and an empty string for null.
 */
package com.valbelix.report.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HashUtilsTest {

    @Test
    public void hashesATrimmedKeyToLowerCaseMd5Hex() {
        // The padded input is expected to hash the same as plain abc.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", HashUtils.md5Hex(" abc\n"));
        assertNull(HashUtils.md5Hex(null));
    }

    @Test
    public void shortHashIsTheMiddleOfTheMd5Hex() {
        // md5("device-0") = 20edbf80 20159cffc50c2446 5473e182: a negative byte and a zero-led one
        assertEquals("20159cffc50c2446", HashUtils.md5Short("device-0"));
        assertEquals("", HashUtils.md5Short(null));
    }
}
