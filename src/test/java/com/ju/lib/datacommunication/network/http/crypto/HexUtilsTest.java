/*
 * Checks pairwise hex decoding: upper and lower case are both accepted, bytes above 0x7f come back
 * negative as Java bytes, and an odd digit count gets a leading zero.
 */
package com.ju.lib.datacommunication.network.http.crypto;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HexUtilsTest {

    @Test
    public void decodesPairsAndPadsAnOddLengthOnTheLeft() {
        assertArrayEquals(new byte[] {0x00, 0x7f, (byte) 0x80, (byte) 0xff}, HexUtils.hexToBytes("007f80fF"));
        // "abc" is read as "0abc", giving 0x0a and 0xbc.
        assertArrayEquals(new byte[] {0x0a, (byte) 0xbc}, HexUtils.hexToBytes("abc"));
    }

    /**
     * A character outside 0-9 and a-f, upper or lower case, raises NumberFormatException.
     */
    @Test(expected = NumberFormatException.class)
    public void rejectsANonHexDigit() {
        HexUtils.hexToBytes("0g");
    }
}
