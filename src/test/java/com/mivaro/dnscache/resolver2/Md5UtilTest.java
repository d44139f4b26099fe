/*
 * Checks Md5Util.md5 against the known MD5 of "abc". Its hex includes a byte below 0x10 (the
 * "01"), so every byte must be written as two lowercase digits.
 */
package com.mivaro.dnscache.resolver2;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Md5UtilTest {

    @Test
    public void hashesToLowercaseHexKeepingLeadingZeros() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Util.md5("abc"));
    }
}
