/*
 * Defines home_category. CategoryDatabase writes these columns by name and sorts on the INTEGER
 * c_index.
 */
package com.ixraren.tvsports.schema;

import android.provider.BaseColumns;

import com.ixraren.tvsports.db.Column;
import com.sn.ott.support.db.SQLiteTable;

public final class HomeCategoryTable implements BaseColumns {

    public static final SQLiteTable TABLE = new SQLiteTable("home_category")
            .addColumn("id", Column.DataType.TEXT)
            .addColumn("name", Column.DataType.TEXT)
            .addColumn("c_index", Column.DataType.INTEGER)
            .addColumn("type", Column.DataType.TEXT)
            .addColumn("page_bg", Column.DataType.TEXT)
            .addColumn("tab_icon", Column.DataType.TEXT)
            .addColumn("tab_focus_icon", Column.DataType.TEXT);
}
