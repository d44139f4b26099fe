/*
 * Checks CinemaLog's two outputs. With a host CustomLog set, each line goes to it with the tag
 * prefixed by <CINEMA_LOG>, until TOGGLE is turned off. With no host logger, lines go to the
 * Android log.
 */
package com.sn.ott.cinema.utils;

import static org.junit.Assert.assertEquals;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CinemaLogTest {

    /**
     * The logger and the toggle are static, so each test restores them; otherwise a host logger or
     * a false TOGGLE would leak into the next test.
     */
    @After
    public void restoreLogging() {
        CinemaLog.initCustomLog(null);
        CinemaLog.TOGGLE = true;
    }

    @Test
    public void hostLoggerGetsTheLinesUntilLoggingIsOff() {
        final List<String> lines = new ArrayList<>();
        CinemaLog.initCustomLog(new CinemaLog.CustomLog() {
            @Override
            public void d(String tag, String msg) {
                lines.add("d " + tag + " " + msg);
            }

            @Override
            public void e(String tag, String msg) {
                lines.add("e " + tag + " " + msg);
            }
        });

        CinemaLog.e("Hall", "opened");
        CinemaLog.d(this, "playing");
        CinemaLog.TOGGLE = false;
        CinemaLog.e("Hall", "closed");

        // A tag given as an object becomes the prefix plus the object's getClass() text. The line
        // logged after TOGGLE went false is absent.
        assertEquals(Arrays.asList("e <CINEMA_LOG>Hall opened",
                "d <CINEMA_LOG>" + getClass() + " playing"), lines);
    }

    @Test
    public void withoutHostLoggerWritesToAndroidLog() {
        CinemaLog.d(this, "playing");

        // Here the object tag becomes the prefix plus the simple class name, and the d call is
        // expected at ERROR level.
        ShadowLog.LogItem item = ShadowLog.getLogsForTag("<CINEMA_LOG>CinemaLogTest").get(0);
        assertEquals(Log.ERROR, item.type);
        assertEquals("playing", item.msg);
    }
}
