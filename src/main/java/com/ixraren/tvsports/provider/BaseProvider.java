/*
 * Routes each content URI to a SQLite table named by the subclass and runs queries and writes
 * through one database helper. onCreate builds the helper, composes the authority from the package
 * name and the subclass suffix, and then calls initUris. insert, delete and update hold a static
 * lock, run inside a transaction and then notify observers of the URI. The helper, authority and
 * URI matcher are static, so every subclass in the process shares them.
 */
package com.ixraren.tvsports.provider;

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

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ixraren.tvsports.db.DbOpenHelper;
import com.sn.ott.support.utils.LogUtils;

/**
 * describe: ContentProvider基类，以按照不同的业务逻辑进行做区分，比如主页和赛程在不同的Provider中
 */
public abstract class BaseProvider extends ContentProvider {

    private static final String tag = BaseProvider.class.getName();

    /**
     * Static and reassigned by every provider's onCreate, so the provider created last supplies
     * the helper that all of them use.
     */
    private static DbOpenHelper dbHelper;
    /**
     * The same object as the cinema provider's static mObject, so code synchronizing on either
     * reference excludes the other.
     */
    public static Object lock = com.sn.ott.cinema.provider.BaseProvider.mObject;

    /**
     * Shared by all subclasses, which reuse the same code numbers under different authorities. For
     * example, home_block under the .provider.home authority and launch_video under
     * .provider.appData both match as 2.
     */
    protected static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Overwritten by each provider's onCreate. Subclasses read it in initUris right after it is
     * set, so URIs that are already built keep their own authority.
     */
    public static String authority;

    public static DbOpenHelper getDbHelper() {
        return dbHelper;
    }

    @Override
    public boolean onCreate() {
        dbHelper = new DbOpenHelper(getContext());
        // Must be set before initUris, which concatenates it into every URI. For package p and
        // suffix .provider.home the authority is p.provider.home.
        authority = getContext().getPackageName() + getPathSuffix();
        initUris();
        return true;
    }

    /**
     * 内部需要实现
     * 初始化uri的方法
     */
    protected abstract void initUris();


    /**
     * 返回自定义ContentProvider的路径后缀
     * 供authority指定使用
     */
    protected abstract String getPathSuffix();

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(getTableName(uri));
        // No group-by or having clause is used; the projection, selection, arguments and sort
        // order go straight to SQLite.
        Cursor c = queryBuilder.query(getDbHelper().getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
        // Ties the cursor to the queried URI, so the notifyChange calls in the write methods tell
        // observers to requery.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        synchronized (lock) {
            // db.insert returns -1 on failure, and a caught IllegalStateException also leaves this
            // at 0. Either way the check below fails and an SQLException is thrown.
            long row = 0;
            String tableName = getTableName(uri);
            SQLiteDatabase db = getDbHelper().getWritableDatabase();
            // endTransaction in the finally block commits only if setTransactionSuccessful was
            // reached; otherwise the insert is rolled back.
            db.beginTransaction();
            try {
                row = db.insert(tableName, null, values);
                db.setTransactionSuccessful();
            } catch (IllegalStateException e) {
                ThrowableExtension.printStackTrace(e);
            } finally {
                db.endTransaction();
            }

            if (row > 0) {
                // The new row id is appended, so id 7 on .../app_data gives .../app_data/7.
                // Observers are still notified on the table URI.
                Uri entryUri = ContentUris.withAppendedId(uri, row);
                getContext().getContentResolver().notifyChange(uri, null);
                return entryUri;
            }
            throw new SQLException("Failed to insert row into " + uri);
        }
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        synchronized (lock) {
            int rows = 0;
            boolean notity = false;

            SQLiteDatabase db = getDbHelper().getWritableDatabase();
            String tableName = getTableName(uri);
            db.beginTransaction();
            try {

                // the marker in the selection asks for a change notification
                if (selection != null && selection.contains("BaseDatabase.NOTIFY")) {
                    notity = true;
                    selection = selection.replace("BaseDatabase.NOTIFY", "");
                }

                // The marker has already been removed, so SQLite never sees it;
                // 'id=?BaseDatabase.NOTIFY' runs as 'id=?'. Without the marker, no notification is
                // sent even when rows are deleted.
                rows = db.delete(tableName, selection, selectionArgs);

                db.setTransactionSuccessful();
            } catch (IllegalStateException e) {
                ThrowableExtension.printStackTrace(e);
            } finally {
                db.endTransaction();
            }
            LogUtils.e(this, "table " + tableName + " delete:" + selection + "[" + selectionArgs + "]");
            if (notity && rows > 0) {
                getContext().getContentResolver().notifyChange(uri, null);
            }
            return rows;
        }
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        synchronized (lock) {
            SQLiteDatabase db = getDbHelper().getWritableDatabase();
            String tableName = getTableName(uri);

            int rows = 0;
            db.beginTransaction();
            try {
                rows = db.update(tableName, values, selection, selectionArgs);
                db.setTransactionSuccessful();
            } catch (IllegalStateException e) {
                ThrowableExtension.printStackTrace(e);
            } finally {
                db.endTransaction();
            }

            // Unlike delete, update notifies whenever at least one row changed, with no marker
            // needed.
            if (rows > 0) {
                getContext().getContentResolver().notifyChange(uri, null);
            }
            return rows;
        }
    }
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        // Runs without the lock taken by the other write methods.
        SQLiteDatabase db = getDbHelper().getWritableDatabase();
        String tableName = getTableName(uri);
        int rows = 0;
        db.beginTransaction();
        try {
            for (ContentValues value : values) {
                db.insert(tableName, null, value);
                // Counts every attempted insert, including any for which db.insert returns -1, so
                // the count equals values.length whenever the loop finishes.
                rows++;
            }
            // All the inserts commit together. An exception thrown in the loop skips this line,
            // and the finally block rolls back the whole batch.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        if (rows > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return rows;
    }

    /**
     * @param uri 用于区分不同表的uri
     */
    public abstract String getTableName(Uri uri);
}
