/*
 * A shared SQLite-backed ContentProvider base. Each subclass supplies an authority suffix,
 * registers its URI routes and maps each URI to a table name, and every CRUD call resolves its
 * table through matchTable before touching the database. onCreate builds the DbOpenHelper, sets
 * AUTH from the package name plus getContent(), and then calls addUri, so routes exist only after
 * that order has run. insert, delete and update serialize on the static mObject lock and run
 * inside a transaction, while bulkInsert uses one transaction without that lock. Writes announce
 * changes through notifyChange on the request URI, so cursors returned by query, which register
 * that URI, can refresh.
 */
package com.sn.ott.cinema.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.a.a.a.a.a.a_2;
import com.ixraren.protocols.utils.LogUtils;
import com.sn.ott.cinema.db.DbOpenHelper;

/**
 * ContentProvider基类
 */

public abstract class BaseProvider extends ContentProvider {

    private static final String TAG = BaseProvider.class.getName();
    /**
     * Static, so one helper is shared by every provider subclass in the process, and each onCreate
     * that runs replaces it with a new instance.
     */
    private static DbOpenHelper dbHelper = null;
    /**
     * Because it is static, this lock serializes insert, delete and update across all subclasses,
     * not just within one provider.
     */
    public static Object mObject = new Object();
    /**存储类型*/
    public static final String SCHEME = "content://";
    /**
     * A single static matcher is shared by all subclasses, and each addUri adds its own routes to
     * it; a URI that was never registered matches as NO_MATCH (-1).
     */
    protected static UriMatcher mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**AUTHORITY*/
    public static String AUTH ;
    /**MIME类型*/
    public static final String TYPE = "vnd.android.cursor.dir/vnd.com.ott.sports.";
    /**
     * This suffix is appended to the package name to form AUTH, for example the package name
     * followed by ".provider.ott.config".
     */
    abstract protected String getContent();

    // Uri 匹配
    protected abstract void addUri();

    public static DbOpenHelper getDbHelper() {
        return dbHelper;
    }
    @Override
    public boolean onCreate() {
        dbHelper = new DbOpenHelper(getContext());
        // AUTH must be set before addUri runs, because the subclasses build their routes and URI
        // constants from it.
        AUTH = getContext().getPackageName() + getContent();
        addUri();
        return true;
    }
    /**
     * 获取Uri
     * @param uri 需要处理的uri
     * @return 对应的table
     */
    public abstract String matchTable(Uri uri);
    /**
     * 获取MIME类型
     */
    @Nullable
    @Override
    public abstract String getType(@NonNull Uri uri);
    /**
     * 查询
     */
    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
            // Reads use the readable database and take no lock; setNotificationUri lets the cursor
            // observe the notifyChange calls that the write methods make for the same URI.
            String table = matchTable(uri);
            SQLiteQueryBuilder iQueryBuilder = new SQLiteQueryBuilder();
            iQueryBuilder.setTables(table);
            SQLiteDatabase iDataBase = getDbHelper().getReadableDatabase();
            Cursor mCursor = iQueryBuilder.query(iDataBase, projection, selection, selectionArgs, null, null, sortOrder);
            mCursor.setNotificationUri(getContext().getContentResolver(), uri);
            return mCursor;
    }

    /**
     * 插入,加锁
     */
    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        synchronized (mObject) {
            String table = matchTable(uri);
            SQLiteDatabase iDataBase = getDbHelper().getWritableDatabase();
            // Holds the new row id. SQLiteDatabase.insert returns -1 on failure, and the value
            // stays 0 if an IllegalStateException is caught, so both cases reach the SQLException
            // below.
            long count = 0;
            // 开启事务
            iDataBase.beginTransaction();
            try {
                count = iDataBase.insert(table, null, values);
                // 设置事务标志为成功，当结束事务时就会提交事务
                iDataBase.setTransactionSuccessful();
            }catch (IllegalStateException e){
                // If this point is reached, setTransactionSuccessful has not run, so
                // endTransaction in finally rolls the transaction back.
                a_2.a(e);
            } finally {
                // 结束事务
                iDataBase.endTransaction();
            }
            if (count > 0) {
                // The row id is appended to the request URI, so a URI ending in /program with id 7
                // gives one ending in /program/7; observers are notified on the URI without the
                // id.
                Uri _uri = ContentUris.withAppendedId(uri, count);
                getContext().getContentResolver().notifyChange(uri, null);
                return _uri;
            }
            throw new SQLException("Failed to insert row into " + uri);
        }
    }
    /**
     * 删除,加锁
     */
    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        synchronized (mObject) {
            String table = matchTable(uri);
            int count = 0;
            SQLiteDatabase iDataBase = getDbHelper().getWritableDatabase();
            // 开启事务
            iDataBase.beginTransaction();
            boolean notify = false;
            try {
                // A selection that carries the literal text BaseDatabase.NOTIFY turns on change
                // notification, and that text is stripped before the SQL runs.
                if (selection != null && selection.contains("BaseDatabase.NOTIFY")) {
                    notify = true;
                    selection = selection.replace("BaseDatabase.NOTIFY", "");
                }
                count = iDataBase.delete(table, selection, selectionArgs);
                // 设置事务标志为成功，当结束事务时就会提交事务
                iDataBase.setTransactionSuccessful();
            }catch (IllegalStateException e){
                a_2.a(e);
            } finally {
                // 结束事务
                iDataBase.endTransaction();
            }
            LogUtils.e(TAG, "table " + table + " delete:" + selection + "[" + selectionArgs + "]");
            // Unlike insert and update, delete notifies observers only when the marker was present
            // and at least one row was removed.
            if (notify && count > 0) {
                getContext().getContentResolver().notifyChange(uri, null);
            }
            return count;
        }
    }
    /**
     * 更新,加锁
     */
    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        synchronized (mObject) {
            int count = 0;
            SQLiteDatabase iDataBase = getDbHelper().getWritableDatabase();
            String table = matchTable(uri);
            // 开启事务
            iDataBase.beginTransaction();
            try {
                count = iDataBase.update(table, values, selection, selectionArgs);
                // 设置事务标志为成功，当结束事务时就会提交事务
                iDataBase.setTransactionSuccessful();
            }catch (IllegalStateException e){
                // A caught IllegalStateException leaves count at 0, so no notification is sent and
                // 0 is returned after the rollback.
                a_2.a(e);
            } finally {
                // 结束事务
                iDataBase.endTransaction();
            }
            if (count > 0) {
                getContext().getContentResolver().notifyChange(uri, null);
            }
            return count;
        }
    }
    /**
     * 大批量插入
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] mContentValues) {
        // All inserts are wrapped in one transaction so they commit together; any exception that
        // escapes the loop skips setTransactionSuccessful, rolls back every row and propagates to
        // the caller.
        SQLiteDatabase mSQLiteDatabase = getDbHelper().getWritableDatabase();
        String tableName = matchTable(uri);
        int count = 0;
        mSQLiteDatabase.beginTransaction();
        try{
            for (ContentValues iValues : mContentValues ){
                mSQLiteDatabase.insert(tableName,null, iValues);
                // count is incremented after each insert call returns, so once the loop completes
                // it equals mContentValues.length.
                count ++;
            }
            mSQLiteDatabase.setTransactionSuccessful();
        }finally {
            mSQLiteDatabase.endTransaction();
        }
        // An empty array leaves count at 0, so no notification is sent.
        if (count > 0){
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }
}
