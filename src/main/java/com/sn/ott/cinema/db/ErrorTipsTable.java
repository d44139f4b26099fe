/*
 * Names the errorTips table and its three TEXT columns, code, tips and content, and defines the
 * schema that DbOpenHelper creates from them.
 */
package com.sn.ott.cinema.db;

import android.provider.BaseColumns;

public final class ErrorTipsTable implements BaseColumns {

    private ErrorTipsTable() {
    }

    public static final String TABLE_NAME = "errorTips";
    public static final String CODE = "code";
    public static final String TIPS = "tips";
    public static final String CONTENT = "content";

    public static final SQLiteTable TABLE = new SQLiteTable(TABLE_NAME)
            .addColumn(CODE, Column.DataType.TEXT)
            .addColumn(CONTENT, Column.DataType.TEXT)
            .addColumn(TIPS, Column.DataType.TEXT);
}
