/*
 * Defines rank_striker per competition, with snake_case keys like rank_assists.
 */
package com.ixraren.tvsports.schema;

import android.provider.BaseColumns;

import com.ixraren.tvsports.db.Column;
import com.sn.ott.support.db.SQLiteTable;

public final class RankStrikerTable implements BaseColumns {

    /**
     * rank is INTEGER for numeric ordering and score is TEXT. data_time is INTEGER to hold a
     * timestamp.
     */
    public static final SQLiteTable TABLE = new SQLiteTable("rank_striker")
            .addColumn("competition_id", Column.DataType.TEXT)
            .addColumn("team_id", Column.DataType.TEXT)
            .addColumn("rank", Column.DataType.INTEGER)
            .addColumn("player_id", Column.DataType.TEXT)
            .addColumn("team_name", Column.DataType.TEXT)
            .addColumn("team_logo", Column.DataType.TEXT)
            .addColumn("name", Column.DataType.TEXT)
            .addColumn("score", Column.DataType.TEXT)
            .addColumn("logo", Column.DataType.TEXT)
            .addColumn("data_time", Column.DataType.INTEGER);
}
