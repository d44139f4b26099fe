/*
 * Declares the program table's column names and schema. DbOpenHelper.onCreate creates the table,
 * and ProgramDatabase uses the names in its selections, sort orders and ContentValues keys. Each
 * row carries the id, title and rank of its category, so programs can be looked up by category
 * without joining the category table.
 */
package com.sn.ott.cinema.db;

import android.provider.BaseColumns;

public final class ProgramTable implements BaseColumns {

    private ProgramTable() {
    }

    public static final String TABLE_NAME = "program";
    /**
     * This id is INTEGER, unlike the TEXT id of the category table.
     */
    public static final String ID = "id";
    public static final String CHANNEL_ID = "channel_id";
    public static final String CATEGORY_ID = "category_id";
    public static final String CATEGORY_TITLE = "category_title";
    public static final String CATEGORY_RANK = "category_rank";
    public static final String DISPLAY_TITLE = "content_display_title";
    public static final String CONTENT_ID = "content_id";
    public static final String CONTENT_TITLE = "content_title";
    public static final String CONTENT_VT = "content_vt";
    public static final String DURATION = "duration";
    public static final String HIDDEN = "hidden";
    public static final String NUM = "seq_num";

    /**
     * Holds epoch milliseconds, compared directly with System.currentTimeMillis() in
     * ProgramDatabase's time-window queries.
     */
    public static final String START_TIME = "start_time";
    public static final String END_TIME = "end_time";

    public static final String BACKUP_PROGRAM_ID = "backup_program_id";
    public static final String BACKUP_PROGRAM_TITLE = "backup_program_title";


    /**
     * duration, hidden and seq_num are TEXT, so any ordering on them would be textual, putting
     * "10" before "9".
     */
    public static final SQLiteTable TABLE = new SQLiteTable(TABLE_NAME)
            .addColumn(ID, Column.DataType.INTEGER)
            .addColumn(CHANNEL_ID, Column.DataType.TEXT)
            .addColumn(CATEGORY_ID, Column.DataType.TEXT)
            .addColumn(CATEGORY_TITLE, Column.DataType.TEXT)
            .addColumn(CATEGORY_RANK, Column.DataType.INTEGER)
            .addColumn(DISPLAY_TITLE, Column.DataType.TEXT)
            .addColumn(CONTENT_ID, Column.DataType.TEXT)
            .addColumn(CONTENT_TITLE, Column.DataType.TEXT)
            .addColumn(CONTENT_VT, Column.DataType.TEXT)
            .addColumn(DURATION, Column.DataType.TEXT)
            .addColumn(HIDDEN, Column.DataType.TEXT)
            .addColumn(NUM, Column.DataType.TEXT)
            .addColumn(START_TIME, Column.DataType.INTEGER)
            .addColumn(END_TIME, Column.DataType.INTEGER)
            .addColumn(BACKUP_PROGRAM_ID, Column.DataType.TEXT)
            .addColumn(BACKUP_PROGRAM_TITLE, Column.DataType.TEXT);
}
