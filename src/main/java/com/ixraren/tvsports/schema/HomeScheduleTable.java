/*
 * Defines home_schedule with four TEXT columns, created by DbOpenHelper.
 */
package com.ixraren.tvsports.schema;

import android.provider.BaseColumns;

import com.ixraren.tvsports.db.Column;
import com.sn.ott.support.db.SQLiteTable;

public final class HomeScheduleTable implements BaseColumns {

    public static final SQLiteTable TABLE = new SQLiteTable("home_schedule")
            .addColumn("id", Column.DataType.TEXT)
            .addColumn("category_id", Column.DataType.TEXT)
            .addColumn("block_id", Column.DataType.TEXT)
            .addColumn("action_json", Column.DataType.TEXT);
}
