/*
 * Checks that ProgramModel.from reads one schedule row from a Cursor. A MatrixCursor with all
 * sixteen columns and one row is built. Each getter is then expected to return its column's value:
 * ints for id and rank, longs for the two times, and strings for the rest.
 */
package com.sn.ott.cinema.model;

import static org.junit.Assert.assertEquals;

import android.database.MatrixCursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProgramModelTest {

    @Test
    public void readsAScheduleRow() {
        MatrixCursor cursor = new MatrixCursor(new String[]{"id", "channel_id", "category_id",
                "category_title", "category_rank", "content_display_title", "content_id", "content_title",
                "content_vt", "duration", "hidden", "seq_num", "start_time", "end_time",
                "backup_program_id", "backup_program_title"});
        // Numeric-looking values such as duration and seq_num are given as strings and are
        // expected back as strings.
        cursor.addRow(new Object[]{3, "123", "c1", "Sports 1", 2, "A vs B", "900", "Final", "3", "7200",
                "0", "5", 1597752000000L, 1597759200000L, "b", "Loop"});
        // A fresh cursor sits before its first row, so it must be moved onto the row before from
        // reads it.
        cursor.moveToFirst();

        ProgramModel program = ProgramModel.from(cursor);
        // The cursor is closed before the asserts, so the getters are expected to work without it.
        cursor.close();

        assertEquals(3, program.getId());
        assertEquals("123", program.getChannelId());
        assertEquals("c1", program.getCategoryId());
        assertEquals("Sports 1", program.getCategoryTitle());
        assertEquals(2, program.getCategoryRank());
        assertEquals("A vs B", program.getContentDisplayTitle());
        assertEquals("900", program.getContentId());
        assertEquals("Final", program.getContentTitle());
        assertEquals("3", program.getContentVt());
        assertEquals("7200", program.getDuration());
        assertEquals("0", program.getHidden());
        assertEquals("5", program.getSeqNum());
        assertEquals(1597752000000L, program.getStartTime());
        assertEquals(1597759200000L, program.getEndTime());
        assertEquals("b", program.getBackupProgramId());
        assertEquals("Loop", program.getBackupProgramTitle());
    }
}
