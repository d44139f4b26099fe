/*
 * Defines vip_schedule. VipScheduleDatabase writes exactly these sixteen keys.
 */
package com.ixraren.tvsports.schema;

import android.provider.BaseColumns;

import com.ixraren.tvsports.db.Column;
import com.sn.ott.support.db.SQLiteTable;

public final class VipScheduleTable implements BaseColumns {

    /**
     * startTime and endTime are INTEGER, so the "endTime > now" filter compares numbers. Scores,
     * livePay and lookBackPay are TEXT.
     */
    public static final SQLiteTable TABLE = new SQLiteTable("vip_schedule")
            .addColumn("id", Column.DataType.TEXT)
            .addColumn("title", Column.DataType.TEXT)
            .addColumn("homeTeamName", Column.DataType.TEXT)
            .addColumn("homeTeamLogo", Column.DataType.TEXT)
            .addColumn("homeTeamScore", Column.DataType.TEXT)
            .addColumn("guestTeamName", Column.DataType.TEXT)
            .addColumn("guestTeamLogo", Column.DataType.TEXT)
            .addColumn("guestTeamScore", Column.DataType.TEXT)
            .addColumn("commentator", Column.DataType.TEXT)
            .addColumn("livePay", Column.DataType.TEXT)
            .addColumn("lookBackPay", Column.DataType.TEXT)
            .addColumn("startTime", Column.DataType.INTEGER)
            .addColumn("endTime", Column.DataType.INTEGER)
            .addColumn("round", Column.DataType.TEXT)
            .addColumn("category", Column.DataType.TEXT)
            .addColumn("json", Column.DataType.TEXT);
}
