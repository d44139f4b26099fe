/*
 * Serves two SQLite tables through Android's ContentProvider interface, choosing key_value or
 * remain_data from the URI path by the match codes 0 and 1 set up in onCreate. Writes are
 * synchronized on the provider and, when they touch rows, notify observers on the table's content
 * URI with a number appended. Failures are logged rather than thrown. A URI that matches neither
 * path leaves the method's default result: null for insert and query, -1 for delete and update.
 */
package com.mivaro.statistics.contentprovider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import ct0000.ct0001.ct0000.database.LogFileHelper;
import ct0000.ct0001.ct0000.database.StatisticDatabaseHelper;
import app.crash.TraceLog;

public class StatisticContentProvider extends ContentProvider {
	public UriMatcher uriMatcher;
	public StatisticDatabaseHelper dbHelper;

	@Override
	public boolean onCreate() {
		boolean created = true;
		try {
			Context context = getContext();
			uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
			// match code 0: key_value table, 1: remain_data table
			uriMatcher.addURI(LogFileHelper.getAuthority(context), 
					"key_value", 0);
			uriMatcher.addURI(LogFileHelper.getAuthority(context), 
					"remain_data", 1);
			dbHelper = new StatisticDatabaseHelper(context);
		} catch(Exception e) {
			// False is the only sign of failure; uriMatcher or dbHelper may be left null, so later
			// calls fail inside their try blocks and only log.
			created = false;
			TraceLog.logException("StatisticContentProvider.onCreate", e);
		}		
		
		return created;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		Uri newUri = null;
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			long rowId = 0;
			switch(uriMatcher.match(uri)) {
			case 0:
				// CONFLICT_REPLACE removes a row that clashes on a unique key before inserting, so
				// re-inserting a key overwrites it; a failure returns -1 and only logs a warning.
				rowId = db.insertWithOnConflict("key_value", null, 
						values, SQLiteDatabase.CONFLICT_REPLACE);
				if(rowId > 0) {
					// The new row id goes on the end of the table's content URI, e.g. row 42 gives
					// that URI plus /42, which is both returned and announced.
					newUri = ContentUris.appendId(LogFileHelper.KeyValueColumns.getContentUri().buildUpon(), rowId).build();
					getContext().getContentResolver().notifyChange(newUri, null);
				} else
					TraceLog.logWarn("Error: Failed to insert row into " + uri);
				break;
				
			case 1:
				rowId = db.insertWithOnConflict("remain_data", null, 
						values, SQLiteDatabase.CONFLICT_REPLACE);
				if(rowId > 0) {
					newUri = ContentUris.appendId(LogFileHelper.RemainDataColumns.getContentUri().buildUpon(), rowId).build();
					getContext().getContentResolver().notifyChange(newUri, null);
				} else
					TraceLog.logWarn("Error: Failed to insert row into " + uri);
				break;
			}
		} catch(Exception e) {
			TraceLog.logException("StatisticContentProvider.insert", e);
		}
		return newUri;
	}
	
	@Override
	public synchronized int bulkInsert(Uri uri, ContentValues[] values) {
		int handleCount = 0;
		// Unlike the other methods, a failure to open the database here is not caught and reaches
		// the caller.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			// Each row passes through insert, which runs inside this transaction on the database
			// the helper has already opened; the synchronized lock is reentrant, so that nested
			// call does not block.
			db.beginTransaction();
			handleCount = values.length;
			for(int i = 0; i < handleCount; i++) {
				insert(uri, values[i]);
			}
			// insert swallows its own errors, so the transaction commits even if some rows were
			// not stored.
			db.setTransactionSuccessful();
		} catch(Exception e) {
			TraceLog.logException("StatisticContentProvider.bulkInsert", e);
		} finally {
			db.endTransaction();
		}
		// Counts rows submitted, not rows stored: three values with one failing return 3; a null
		// array throws inside the try, rolls back and returns 0.
		return handleCount;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// Not synchronized, so reads may run beside writes; the caller must close any cursor
		// returned.
		Cursor c = null;
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			switch(uriMatcher.match(uri)) {
			case 0:
				c = db.query("key_value", projection, 
						selection, selectionArgs, null, null, sortOrder);
				break;
				
			case 1:
				c = db.query("remain_data", projection, 
						selection, selectionArgs, null, null, sortOrder);
				break;
			}
		} catch(Exception e) {
			TraceLog.logException("StatisticContentProvider.query", e);
		}
		return c;
	}

	@Override
	public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
		int handleCount = -1;
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			switch(uriMatcher.match(uri)) {
			case 0:
				handleCount = db.delete("key_value", selection, selectionArgs);
				if(handleCount > 0) {
					// The appended number is the count of deleted rows, not a row id: deleting 3
					// rows notifies the table URI plus /3.
					Uri noticeUri = ContentUris.appendId(LogFileHelper.KeyValueColumns.getContentUri().buildUpon(), handleCount).build();
					getContext().getContentResolver().notifyChange(noticeUri, null);
				} else
					TraceLog.logWarn("Error: Failed to delete row " + uri);
				break;
				
			case 1:
				handleCount = db.delete("remain_data", selection, selectionArgs);
				if(handleCount > 0) {
					Uri noticeUri = ContentUris.appendId(LogFileHelper.RemainDataColumns.getContentUri().buildUpon(), handleCount).build();
					getContext().getContentResolver().notifyChange(noticeUri, null);
				} else
					TraceLog.logWarn("Error: Failed to delete row " + uri);
				break;
			}
		} catch(Exception e) {
			TraceLog.logException("StatisticContentProvider.delete", e);
		}
		
		return handleCount;
	}

	@Override
	public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int handleCount = -1;
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			switch(uriMatcher.match(uri)) {
			case 0:
				handleCount = db.update("key_value", values, selection, selectionArgs);
				if(handleCount > 0) {
					// As in delete, the updated-row count is the number appended to the
					// notification URI.
					Uri noticeUri = ContentUris.appendId(LogFileHelper.KeyValueColumns.getContentUri().buildUpon(), handleCount).build();
					getContext().getContentResolver().notifyChange(noticeUri, null);
				} else
					TraceLog.logWarn("Error: Failed to update row " + uri);
				break;
				
			case 1:
				handleCount = db.update("remain_data", values, selection, selectionArgs);
				if(handleCount > 0) {
					Uri noticeUri = ContentUris.appendId(LogFileHelper.RemainDataColumns.getContentUri().buildUpon(), handleCount).build();
					getContext().getContentResolver().notifyChange(noticeUri, null);
				} else
					TraceLog.logWarn("Error: Failed to update row " + uri);
				break;
			}
		} catch(Exception e) {
			TraceLog.logException("StatisticContentProvider.update", e);
		}
		return handleCount;
	}
}
