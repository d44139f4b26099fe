/*
 * Checks DACWatch timing on Robolectric's shadow clock. Time counts only while the watch is
 * started, pauses are left out, and stop freezes the total. A watch built with a start time runs
 * from that time until its duration is first read.
 */
package com.zalnera.tvbip.dac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DACWatchTest {

    /**
     * Moves SystemClock forward without any real waiting.
     */
    private static void advance(long millis) {
        ShadowSystemClock.advanceBy(millis, TimeUnit.MILLISECONDS);
    }

    @Test
    public void timesAnEventLeavingOutItsPauses() {
        DACWatch watch = new DACWatch();
        watch.start();
        advance(300);
        watch.pause();
        advance(5000);
        watch.start();
        advance(200);
        watch.pause();
        advance(5000);
        watch.start();
        advance(100);
        watch.stop(true);
        advance(1000);

        // Only the running spans count, 300 + 200 + 100 = 600; the 5000 ms pauses and the 1000 ms
        // after stop are left out. num counts the three starts.
        assertEquals(600, watch.getDuration());
        assertTrue(watch.isSucceed());
        assertEquals(3, watch.num);
    }

    @Test
    public void stopsOnAskingAndKeepsTheTimeBeforeAPause() {
        DACWatch running = new DACWatch(SystemClock.elapsedRealtime());
        advance(120);
        assertEquals(120, running.getDuration());
        assertFalse(running.isSucceed());
        advance(1000);
        // The first getDuration stopped the watch at 120, so later time is not added.
        assertEquals(120, running.getDuration());

        DACWatch paused = new DACWatch();
        paused.start();
        advance(40);
        paused.pause();
        advance(1000);
        paused.stop(true);
        assertEquals(40, paused.getDuration());

        DACWatch idle = new DACWatch();
        idle.stop(true);
        // A stop with no start gives 0 and does not count as success.
        assertEquals(0, idle.getDuration());
        assertFalse(idle.isSucceed());
    }
}
