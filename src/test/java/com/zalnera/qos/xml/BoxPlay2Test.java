/*
 * Checks BoxPlay2's lookups. getItem picks an item by its ft from either the file list or the
 * stream list, depending on channel.vt. getDt falls back to the first entry of dtList. The start
 * and end times come from the channel's point items, chosen by type.
 */
package com.zalnera.qos.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BoxPlay2Test {

    /**
     * Helpers that build entries with just the fields these tests set.
     */
    private static BoxPlay2.Channel.Item item(int ft) {
        BoxPlay2.Channel.Item item = new BoxPlay2.Channel.Item();
        item.ft = ft;
        return item;
    }

    private static BoxPlay2.Dt dt(int ft) {
        BoxPlay2.Dt dt = new BoxPlay2.Dt();
        dt.ft = ft;
        return dt;
    }

    private static BoxPlay2.Channel.Point.Item point(String type, int time) {
        BoxPlay2.Channel.Point.Item point = new BoxPlay2.Channel.Point.Item();
        point.type = type;
        point.time = time;
        return point;
    }

    @Test
    public void picksTheItemOfAFormatFromTheVodFilesOrTheLiveStreams() {
        BoxPlay2 play = new BoxPlay2();
        play.channel = new BoxPlay2.Channel();
        play.channel.file = new BoxPlay2.Channel.File();
        play.channel.stream = new BoxPlay2.Channel.Stream();
        BoxPlay2.Channel.Item fileHd = item(BoxPlay2.FT_HD);
        BoxPlay2.Channel.Item streamHd = item(BoxPlay2.FT_HD);
        play.channel.file.itemList.add(item(BoxPlay2.FT_LOW));
        play.channel.file.itemList.add(fileHd);
        play.channel.stream.itemList.add(streamHd);

        // With VT_PPVOD the HD item comes from the file list; there is no BD item there, so that
        // lookup gives null.
        play.channel.vt = BoxPlay2.Channel.VT_PPVOD;
        assertSame(fileHd, play.getItem(BoxPlay2.FT_HD));
        assertNull(play.getItem(BoxPlay2.FT_BD));
        // With the other vt constant the stream list is searched instead, and any other vt, such
        // as "1", gives null.
        play.channel.vt = BoxPlay2.Channel.VT_ZALNERA2;
        assertSame(streamHd, play.getItem(BoxPlay2.FT_HD));
        play.channel.vt = "1";
        assertNull(play.getItem(BoxPlay2.FT_HD));
    }

    @Test
    public void fallsBackToTheFirstDtForAFormatItLacks() {
        BoxPlay2 play = new BoxPlay2();
        // With an empty dtList there is nothing to fall back on, so the result is null.
        assertNull(play.getDt(BoxPlay2.FT_HD));

        BoxPlay2.Dt hd = dt(BoxPlay2.FT_HD);
        BoxPlay2.Dt dvd = dt(BoxPlay2.FT_DVD);
        play.dtList.add(hd);
        play.dtList.add(dvd);
        assertSame(dvd, play.getDt(BoxPlay2.FT_DVD));
        // There is no BD entry, so the first entry, hd, is given.
        assertSame(hd, play.getDt(BoxPlay2.FT_BD));
    }

    @Test
    public void readsTheProgramTimesFromTheChannelPoints() {
        BoxPlay2 play = new BoxPlay2();
        // With no channel at all the start time is 0 rather than a failure.
        assertEquals(0, play.getStartTime());

        play.channel = new BoxPlay2.Channel();
        play.channel.point = new BoxPlay2.Channel.Point();
        // The end item is added first, so the times must be matched by type, not by position.
        play.channel.point.itemList.add(point(BoxPlay2.Channel.Point.Item.END_TYPE, 5400));
        play.channel.point.itemList.add(point(BoxPlay2.Channel.Point.Item.START_TYPE, 120));
        assertEquals(120, play.getStartTime());
        assertEquals(5400, play.getEndTime());
    }
}
