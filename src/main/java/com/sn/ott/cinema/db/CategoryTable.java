/*
 * Holds the category table's column names and the SQLiteTable schema that DbOpenHelper.onCreate
 * creates. CategoryDatabase uses the same names for its selections, sort orders and ContentValues
 * keys.
 */
package com.sn.ott.cinema.db;

import android.provider.BaseColumns;

public final class CategoryTable implements BaseColumns {

    private CategoryTable() {
    }

    public static final String TABLE_NAME = "category";
    public static final String ID = "id";
    public static final String RANK = "rank";
    public static final String BACKUP_ID = "backup_id";
    public static final String BACKUP_TITLE = "backup_title";
    public static final String PROGRAM_TITLE = "program_title";
    public static final String CAROUSEL_ID = "carousel_id";
    public static final String TITLE = "title";

    /**
     * Only rank is INTEGER, so ordering by rank is numeric; ids and titles are stored as TEXT.
     */
    public static final SQLiteTable TABLE = new SQLiteTable(TABLE_NAME)
        .addColumn(ID, Column.DataType.TEXT)
        .addColumn(TITLE, Column.DataType.TEXT)
        .addColumn(RANK, Column.DataType.INTEGER)
        .addColumn(BACKUP_ID, Column.DataType.TEXT)
        .addColumn(PROGRAM_TITLE, Column.DataType.TEXT)
        .addColumn(CAROUSEL_ID, Column.DataType.TEXT)
        .addColumn(BACKUP_TITLE, Column.DataType.TEXT);
}
