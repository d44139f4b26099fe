/*
 * Defines rank_assists, which AssistsDatabase fills and filters on competition_id.
 */
package com.ixraren.tvsports.schema;

import android.provider.BaseColumns;

import com.ixraren.tvsports.db.Column;
import com.sn.ott.support.db.SQLiteTable;

public final class RankAssistsTable implements BaseColumns {

    /**
     * rank is INTEGER, so "rank ASC" orders 2 before 10, while assists is kept as TEXT. data_time
     * holds the millisecond timestamp set at insert.
     */
    public static final SQLiteTable TABLE = new SQLiteTable("rank_assists")
            .addColumn("competition_id", Column.DataType.TEXT)
            .addColumn("team_id", Column.DataType.TEXT)
            .addColumn("assists", Column.DataType.TEXT)
            .addColumn("rank", Column.DataType.INTEGER)
            .addColumn("player_id", Column.DataType.TEXT)
            .addColumn("team_name", Column.DataType.TEXT)
            .addColumn("team_logo", Column.DataType.TEXT)
            .addColumn("player_name", Column.DataType.TEXT)
            .addColumn("player_logo", Column.DataType.TEXT)
            .addColumn("data_time", Column.DataType.INTEGER);
}
