/*
 * Checks that Program.clone gives a distinct object carrying the same url, start offset, source
 * type and vvid.
 */
package com.ixraren.protocols.iplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProgramTest {

    @Test
    public void cloneIsTheSamePlayUnderItsOwnObject() {
        Program program = new Program();
        program.url = "300151";
        program.startOffset = 90;
        program.setSourceType(Program.OTHER);
        program.videoParams = new HashMap<>();

        Program copy = program.clone();

        assertNotSame(program, copy);
        assertEquals("300151", copy.url);
        assertEquals(90, copy.startOffset);
        assertEquals(Program.OTHER, copy.getSourceType());
        assertEquals(program.vvid, copy.vvid);
        // The copy is shallow: videoParams is the same map instance, so a change made through
        // either Program shows in both.
        assertSame(program.videoParams, copy.videoParams);
        // A newly built Program gets a different vvid, so matching vvids come from copying and not
        // from a shared default.
        assertNotEquals(program.vvid, new Program().vvid);
    }
}
