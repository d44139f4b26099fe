/*
 * Opens the app's SQLite file at schema version 1 and, when the file is first created, builds each
 * cache table from its SQLiteTable definition in the schema classes.
 */
package com.ixraren.tvsports.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixraren.tvsports.schema.AuxiliaryTable;
import com.ixraren.tvsports.schema.SupplementaryTable;
import com.ixraren.tvsports.schema.RankAssistsTable;
import com.ixraren.tvsports.schema.HomeBlockTable;
import com.ixraren.tvsports.schema.HomeCategoryTable;
import com.ixraren.tvsports.schema.RankIntegralTable;
import com.ixraren.tvsports.schema.HomeScheduleTable;
import com.ixraren.tvsports.schema.RankStrikerTable;
import com.ixraren.tvsports.schema.VipScheduleTable;

public class DbOpenHelper extends SQLiteOpenHelper {

    public DbOpenHelper(Context context) {
        super(context, "ott.sports.home.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Creates nine tables in one pass: three for the home page, three for rankings and three
        // for schedules. A table missing from this list is not created when the database file is
        // first made.
        HomeBlockTable.TABLE.create(db);
        HomeCategoryTable.TABLE.create(db);
        HomeScheduleTable.TABLE.create(db);
        //rank
        RankIntegralTable.TABLE.create(db);
        RankAssistsTable.TABLE.create(db);
        RankStrikerTable.TABLE.create(db);
        //schedule
        VipScheduleTable.TABLE.create(db);
        SupplementaryTable.TABLE.create(db);
        AuxiliaryTable.TABLE.create(db);
    }

    /**
     * SQLiteOpenHelper calls this only when the version passed to the constructor rises above the
     * stored one, so while the version stays 1 it is not reached.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

}
