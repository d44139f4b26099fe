/*
 * Opens and creates the local SQLite file at schema version 1, and leaves creating the tables to
 * DACLocalFactory.
 */
package com.zalnera.tvbip;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalnera.tvbip.dac.DACLocalFactory;

public class LocalOpenHelper extends SQLiteOpenHelper {

	/**
	 * SQLiteOpenHelper calls onUpgrade when this is higher than the version stored in an existing
	 * file.
	 */
	private static final int DATABASE_VERSION = 1;

	private static final String DATABASE_NAME = "pptv_dackey.db";

	public LocalOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file does not exist yet.
		DACLocalFactory.createDB(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
