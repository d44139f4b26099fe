/*
 * Stores DAC report strings that could not be sent in a SQLite table of id and message, so they
 * can be read back, retried and deleted one at a time. addDAC skips a message that is already
 * stored, so each waiting message is kept only once.
 */
package com.zalnera.tvbip.dac;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalnera.tvbip.LocalFactoryBase;

import java.util.ArrayList;

public class DACLocalFactory extends LocalFactoryBase<DACDataBaseItem> {

	public static final String tabName = "Dac_Failed";

	/**
	 * Must run when the database is created; IF NOT EXISTS makes a second call a no-op.
	 */
	public static void createDB(SQLiteDatabase db) {
		String sql = "CREATE TABLE IF NOT EXISTS Dac_Failed (id integer primary key, msg varchar)"; 
		db.execSQL(sql);
	}

	public DACLocalFactory(Context context) {
		super(context);
	}
	
	
	@Override
	protected String getTableName() {
		return "Dac_Failed";
	}

	@Override
	protected String getprimaryKey() {
		return "id";
	}

	@Override
	protected DACDataBaseItem createModel(Cursor cursor) {
		DACDataBaseItem item = new DACDataBaseItem();
		item.setId(cursor.getInt(cursor.getColumnIndex("id")));
		item.setMsg(cursor.getString(cursor.getColumnIndex("msg")));
		return item;
	}

	@Override
	protected void insertRecord(SQLiteDatabase db, DACDataBaseItem item) {
		db.execSQL("insert into " + getTableName()
				+ " (msg) values(?)", new Object[]{item.getMsg()});
	}

	public void removeDAC(int id) {
		deletedRecord(id);
	}

	/**
	 * Looks up the exact msg first; a duplicate message is dropped without any error.
	 */
	public void addDAC(DACDataBaseItem item) {
		DACDataBaseItem dac = findByProperty("msg", item.getMsg());
		if(dac == null) {
			insertRecord(item);
		}
	}

	public DACDataBaseItem getDAC(String msg) {
		return findByProperty("msg", msg);
	}

	public ArrayList<DACDataBaseItem> getDAC() {
		return findRecords();
	}
	
	
}
