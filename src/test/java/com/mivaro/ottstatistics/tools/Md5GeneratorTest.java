/*
 * Calls generateToken 50 times, alternating a device string and null. Every token must be 32
 * lowercase hex characters and all 50 must differ. So the token changes between calls even for the
 * same input, and a null input is accepted.
 */
package com.mivaro.ottstatistics.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Md5GeneratorTest {

    @Test
    public void givesANewLowercaseHexMd5TokenEachCall() {
        Set<String> tokens = new HashSet<>();
        for (int i = 0; i < 50; i++) {
            String token = Md5Generator.generateToken(i % 2 == 0 ? "device" : null);
            assertTrue(token, token.matches("[0-9a-f]{32}"));
            tokens.add(token);
        }
        assertEquals(50, tokens.size());
    }
}
