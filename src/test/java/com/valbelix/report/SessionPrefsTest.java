/*
 * Checks SessionPrefs' typed storage. String, boolean, float and long values read back as put, and
 * a missing key gives the default. An int comes back as a long and a double as text.
 */
package com.valbelix.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SessionPrefsTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void keepsSessionValuesOfEachType() {
        SessionPrefs.putSessionValue(app, "vvid", "v-1");
        SessionPrefs.putSessionValue(app, "live", true);
        SessionPrefs.putSessionValue(app, "rate", 1.5f);
        SessionPrefs.putSessionValue(app, "start", 1234567890123L);

        assertEquals("v-1", SessionPrefs.getSessionValue(app, "vvid", ""));
        assertEquals(true, SessionPrefs.getSessionValue(app, "live", false));
        assertEquals(1.5f, SessionPrefs.getSessionValue(app, "rate", 0f));
        assertEquals(1234567890123L, SessionPrefs.getSessionValue(app, "start", 0L));
        assertEquals("none", SessionPrefs.getSessionValue(app, "missing", "none"));
    }

    @Test
    public void integersComeBackAsLongsAndOtherTypesAsText() {
        SessionPrefs.putSessionValue(app, "count", 3);
        SessionPrefs.putSessionValue(app, "ratio", 0.25d);

        // The int 3 is read back as 3L, even with an int default.
        assertEquals(3L, SessionPrefs.getSessionValue(app, "count", 0));
        assertEquals("0.25", SessionPrefs.getSessionValue(app, "ratio", ""));
        // Asked with a double default, the stored double gives null rather than its text or the
        // default.
        assertNull(SessionPrefs.getSessionValue(app, "ratio", 0.5d));
    }
}
