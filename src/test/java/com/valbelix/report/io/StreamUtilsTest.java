/*
 * Checks that StreamUtils reads a whole stream, as text and as bytes, when the stream is longer
 * than one read buffer.
 */
package com.valbelix.report.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StreamUtilsTest {

    @Test
    public void readsAStreamLongerThanItsBufferToTheEnd() throws Exception {
        char[] chars = new char[5000];
        Arrays.fill(chars, 'a');
        // A distinct last character makes the check fail if the final chunk is dropped or
        // repeated.
        chars[4999] = 'z';
        String text = new String(chars);

        assertEquals(text, StreamUtils.readString(StreamUtils.openStream(text.getBytes())));
        assertArrayEquals(text.getBytes(), StreamUtils.readBytes(StreamUtils.openStream(text.getBytes())));
    }
}
