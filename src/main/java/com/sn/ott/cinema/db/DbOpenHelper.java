/*
 * Opens the app's SQLite file and, when the file is first created, builds the category, program
 * and error-tips tables from their SQLiteTable definitions.
 */
package com.sn.ott.cinema.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbOpenHelper extends SQLiteOpenHelper {

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases, and onUpgrade
     * leaves the tables as they are.
     */
    private static final int DB_VERSION = 1;
    private static final String DB_NAME = "ott.sports.cinema.db";

    public DbOpenHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        CategoryTable.TABLE.create(db);
        ProgramTable.TABLE.create(db);
        ErrorTipsTable.TABLE.create(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
