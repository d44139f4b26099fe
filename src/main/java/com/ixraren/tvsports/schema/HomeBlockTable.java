/*
 * Defines the home_block table through the SQLiteTable builder, with one addColumn per field.
 * DbOpenHelper creates it, and BlockDatabase writes it and filters it by these exact names.
 */
package com.ixraren.tvsports.schema;

import android.provider.BaseColumns;

import com.ixraren.tvsports.db.Column;
import com.sn.ott.support.db.SQLiteTable;

public final class HomeBlockTable implements BaseColumns {

    /**
     * b_index is INTEGER, so it sorts numerically in loaderByCategory. style and content_type are
     * INTEGER too, and the rest are TEXT.
     */
    public static final SQLiteTable TABLE = new SQLiteTable("home_block")
            .addColumn("id", Column.DataType.TEXT)
            .addColumn("category_id", Column.DataType.TEXT)
            .addColumn("category_name", Column.DataType.TEXT)
            .addColumn("name", Column.DataType.TEXT)
            .addColumn("b_index", Column.DataType.INTEGER)
            .addColumn("style", Column.DataType.INTEGER)
            .addColumn("screen_id", Column.DataType.TEXT)
            .addColumn("screen_name", Column.DataType.TEXT)
            .addColumn("element_id", Column.DataType.TEXT)
            .addColumn("element_bg", Column.DataType.TEXT)
            .addColumn("element_fg", Column.DataType.TEXT)
            .addColumn("element_title", Column.DataType.TEXT)
            .addColumn("corner_mask", Column.DataType.TEXT)
            .addColumn("element_subTitle", Column.DataType.TEXT)
            .addColumn("content_type", Column.DataType.INTEGER)
            .addColumn("content_id", Column.DataType.TEXT)
            .addColumn("content_json", Column.DataType.TEXT)
            .addColumn("action_json", Column.DataType.TEXT);
}
