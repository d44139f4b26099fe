/*
 * Checks LiveParamMap's chained setters and typed getters. String fields come back as set and a
 * null one as empty. Times may be given as text or as epoch milliseconds, and for a time set twice
 * the last value wins.
 */
package com.sn.ott.cinema.hall;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LiveParamMapTest {

    private static final long KICK_OFF =
            new GregorianCalendar(2020, Calendar.AUGUST, 18, 20, 0, 0).getTimeInMillis();

    @Test
    public void buildsTheParamsOfALivePlay() {
        // The start time is given as text and is expected to equal KICK_OFF, which
        // GregorianCalendar builds in the default time zone.
        LiveParamMap map = new LiveParamMap().cid("300151").sid("77").mid("m9").title("Final")
                .competitionId(null).startTime("2020-08-18 20:00:00").endTime(KICK_OFF + 7200000L)
                .currentTime(KICK_OFF + 60000L);

        assertEquals("300151", map.getCid());
        assertEquals("77", map.getSid());
        assertEquals("m9", map.getMid());
        assertEquals("Final", map.getTitle());
        assertEquals("", map.getCompetitionId());
        assertEquals(KICK_OFF, map.getStartTime());
        assertEquals(KICK_OFF + 7200000L, map.getEndTime());
        assertEquals(KICK_OFF + 60000L, map.getCurrentTime());
    }

    @Test
    public void readsTimesByTheirRules() {
        LiveParamMap map = new LiveParamMap().startTime("2020-08-18 20:00:00").startTime(42L)
                .endTime("tonight").currentTime("");

        assertEquals(42L, map.getStartTime());
        // Text that is not a date-time gives -1, while an empty string gives 0, as does a time
        // never set.
        assertEquals(-1L, map.getEndTime());
        assertEquals(0L, map.getCurrentTime());
        assertEquals(0L, new LiveParamMap().getStartTime());
    }
}
