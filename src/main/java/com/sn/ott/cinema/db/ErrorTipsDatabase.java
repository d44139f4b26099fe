/*
 * Stores and reads error tips keyed by code, using the query, insert and bulkInsert helpers
 * inherited from BaseDatabase, with getContentUri naming ConfigProvider.ERROR_TIPS_URI. Rows are
 * converted with ErrorTips.from, and each read closes its cursor. Writes build ContentValues from
 * the three public fields of ErrorTips. deleteAll deletes directly on the writable database, under
 * the lock it shares with the category and program classes, and notifies observers of the URI only
 * when asked.
 */
package com.sn.ott.cinema.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.annotation.CheckResult;
import android.support.annotation.Nullable;

import com.sn.ott.cinema.model.ErrorTips;
import com.sn.ott.cinema.provider.BaseProvider;
import com.sn.ott.cinema.provider.CarouselProvider;
import com.sn.ott.cinema.provider.ConfigProvider;

import java.util.ArrayList;
import java.util.List;

public class ErrorTipsDatabase extends BaseDatabase {

    public ErrorTipsDatabase(Context context) {
        super(context);
    }

    @Override
    protected Uri getContentUri() {
        return ConfigProvider.ERROR_TIPS_URI;
    }

    @CheckResult
    public void insert(ErrorTips tips) {
        ContentValues cv = getContentValues(tips);
        super.insert(cv);
    }

    /**
     * 返回所有已保存的错误提示
     *
     * @return 错误提示列表
     */
    public List<ErrorTips> queryAll() {
        // No sort order is passed, so rows come back in whatever order the query yields. Each
        // empty or failed cursor case gives a new empty list.
        Cursor cursor = query(null, null, null, null);
        if (cursor == null) {
            return new ArrayList<>();
        }
        if (cursor.getCount() <= 0) {
            cursor.close();
            return new ArrayList<>();
        }
        if (!cursor.moveToFirst()) {
            cursor.close();
            return new ArrayList<>();
        }

        List<ErrorTips> list = new ArrayList<>();
        do {
            list.add(ErrorTips.from(cursor));
        } while (cursor.moveToNext());

        cursor.close();
        return list;
    }

    /**
     * Returns the first tip whose code equals the argument, or null when none does.
     */
    @Nullable
    public ErrorTips query(String code) {
        ErrorTips errorTips = null;
        Cursor cursor = query(null, ErrorTipsTable.CODE
                + "=?", new String[]{String.valueOf(code)}, null);

        if (cursor == null) {
            return null;
        }

        if (cursor.getCount() <= 0) {
            cursor.close();
            return null;
        }

        if (cursor.moveToFirst()) {
            errorTips = ErrorTips.from(cursor);
        }

        cursor.close();

        return errorTips;
    }

    /**
     * Each tip becomes one ContentValues entry, and the count from the inherited bulkInsert is
     * returned.
     */
    @CheckResult
    public int bulkInsert(List<ErrorTips> tips) {
        List<ContentValues> cvList = new ArrayList<>();

        for (ErrorTips et : tips) {
            ContentValues cv = getContentValues(et);
            cvList.add(cv);
        }

        return super.bulkInsert(cvList.toArray(new ContentValues[cvList.size()]));
    }

    public int deleteAll(boolean notify) {
        // Locks CarouselProvider.mObject, the same object the category and program deleteAll
        // methods lock, so the three table wipes run one at a time.
        synchronized (CarouselProvider.mObject) {
            SQLiteDatabase db = BaseProvider.getDbHelper().getWritableDatabase();
            int deleteCount = db.delete(ErrorTipsTable.TABLE_NAME, null, null);

            if (deleteCount > 0 && notify) {
                Context mContext = this.getContext();
                mContext.getContentResolver().notifyChange(getContentUri(), null);
            }

            return deleteCount;
        }
    }

    /**
     * Copies the code, tips and content fields into their same-named columns.
     */
    private ContentValues getContentValues(ErrorTips tips) {
        ContentValues cv = new ContentValues();
        cv.put(ErrorTipsTable.CODE, tips.code);
        cv.put(ErrorTipsTable.TIPS, tips.tips);
        cv.put(ErrorTipsTable.CONTENT, tips.content);
        return cv;
    }
}
