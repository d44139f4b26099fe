/*
 * Parses a schedule answer with Gson and checks the fields whose JSON keys differ from their Java
 * names. It also checks the highlight kind flags and the two picture URL forms derived from one
 * slot URL. video builds a HighlightVideo with only props set, so the flag parsing can be tested
 * alone.
 */
package com.ixraren.tvsports.home.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VipScheduleResultTest {

    private static VipScheduleResult.HighlightVideo video(String props) {
        VipScheduleResult.HighlightVideo video = new VipScheduleResult.HighlightVideo();
        video.props = props;
        return video;
    }

    @Test
    public void parsesTheScheduleWithItsHighlights() {
        String answer = "{\"server_time\":\"1597752000\",\"sections\":{\"2020-08-18\":[{\"id\":\"e1\","
                + "\"title\":\"A vs B\",\"date\":20200818,\"homeTeamid\":\"t1\","
                + "\"streams\":{\"hd\":{\"channel_id\":\"c1\",\"position\":\"0\"}},"
                + "\"epgcata\":{\"epgcata_id\":\"9\"},\"channel_after\":[{\"title\":\"Replay\","
                + "\"sloturl\":\"http://img/cp120/a.jpg\",\"channel_id\":\"h1\",\"props\":\"1,4\"}]}]}}";

        VipScheduleResult schedule = new Gson().fromJson(answer, VipScheduleResult.class);

        assertEquals("1597752000", schedule.getServerTime());
        // Sections are a map from date string to a list of games. The JSON keys homeTeamid,
        // streams, epgcata_id and channel_after land in homeTeamId, stream, epgCataId and
        // channelAfter.
        VipScheduleResult.GameInfo game = schedule.getGamesInfo().get("2020-08-18").get(0);
        assertEquals("e1", game.epgId);
        // date is read as the number 20200818, unlike server_time, which stays a string.
        assertEquals(20200818, game.date);
        assertEquals("t1", game.homeTeamId);
        assertEquals("c1", game.stream.get("hd").channelId);
        assertEquals("9", game.epgcata.epgCataId);
        VipScheduleResult.HighlightVideo replay = game.channelAfter.get(0);
        assertEquals("h1", replay.channelId);
        // props "1,4" holds both kinds at once, so both flags are true.
        assertTrue(replay.isFullMatch());
        assertTrue(replay.isEssenceMatch());
        assertEquals("http://img/a.jpg", replay.getPic());
        assertEquals("http://img/cp308/a.jpg", replay.getTVPic());
    }

    @Test
    public void highlightKindsAreWholeTokens() {
        // Kinds are whole tokens split on commas or spaces: "4 1" contains 1, while "14" and "21"
        // do not, and "42" does not contain 4.
        assertTrue(video("4 1").isFullMatch());
        assertFalse(video("14").isFullMatch());
        assertFalse(video("21").isFullMatch());
        assertTrue(video("4").isEssenceMatch());
        assertFalse(video("42").isEssenceMatch());
    }
}
