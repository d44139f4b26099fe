/*
 * Defines rank_integral, keyed per competition. Unlike the assists and striker tables its names
 * are camelCase, so writers must use teamId and competitionId, not snake_case.
 */
package com.ixraren.tvsports.schema;

import android.provider.BaseColumns;

import com.ixraren.tvsports.db.Column;
import com.sn.ott.support.db.SQLiteTable;

public final class RankIntegralTable implements BaseColumns {

    /**
     * rank and lostGoals are INTEGER. The other counters are TEXT and would compare as strings if
     * sorted, so "10" would come before "9".
     */
    public static final SQLiteTable TABLE = new SQLiteTable("rank_integral")
            .addColumn("teamId", Column.DataType.TEXT)
            .addColumn("competitionId", Column.DataType.TEXT)
            .addColumn("rank", Column.DataType.INTEGER)
            .addColumn("score", Column.DataType.TEXT)
            .addColumn("teamName", Column.DataType.TEXT)
            .addColumn("teamLogo", Column.DataType.TEXT)
            .addColumn("win", Column.DataType.TEXT)
            .addColumn("dram", Column.DataType.TEXT)
            .addColumn("lose", Column.DataType.TEXT)
            .addColumn("matchNum", Column.DataType.TEXT)
            .addColumn("lostGoals", Column.DataType.INTEGER)
            .addColumn("winGoals", Column.DataType.TEXT)
            .addColumn("data_time", Column.DataType.INTEGER);
}
