/*
 * Checks that Gson maps a carousel schedule answer onto CarouselResult. The nesting runs from
 * responseData through server and cataLinkCarousels, then carousels, then programs. Each program
 * is read as a ProgramModel from camel-case JSON keys.
 */
package com.sn.ott.cinema.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.sn.ott.cinema.model.ProgramModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CarouselResultTest {

    @Test
    public void parsesTheCarouselSchedule() {
        // Only one link, one carousel and one program are present, so each get(0) below reaches
        // the single entry.
        String answer = "{\"responseCode\":\"0\",\"responseData\":{\"server\":{\"currentTime\":1597752000123},"
                + "\"cataLinkCarousels\":[{\"id\":\"L\",\"carousels\":[{\"id\":\"c1\",\"title\":\"Sports 1\","
                + "\"rank\":1,\"backupProgram\":{\"id\":\"b\",\"title\":\"Loop\"},\"programs\":["
                + "{\"channelId\":\"123\",\"contentDisplayTitle\":\"A vs B\",\"contentTitle\":\"Final\","
                + "\"contentVt\":\"4\",\"startTime\":1597752000000,\"endTime\":1597759200000}]}]}]}}";

        CarouselResult result = new Gson().fromJson(answer, CarouselResult.class);

        // currentTime needs a long field, since 1597752000123 is past the int range.
        assertEquals(1597752000123L, result.responseData.server.currentTime);
        CarouselResult.Channel channel = result.responseData.cataLinkCarousels.get(0).carousels.get(0);
        assertEquals(1, channel.rank);
        assertEquals("Loop", channel.backupProgram.title);
        ProgramModel program = channel.programs.get(0);
        assertEquals("123", program.getChannelId());
        assertEquals("A vs B", program.getContentDisplayTitle());
        assertEquals(1597759200000L, program.getEndTime());
        // With contentVt "4" the program is expected to report isLive true and isVod false.
        assertTrue(program.isLive());
        assertFalse(program.isVod());
    }
}
