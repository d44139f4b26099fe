/*
 * Reads and writes category rows through the query, insert, update and bulkInsert helpers
 * inherited from BaseDatabase, with getContentUri naming CarouselProvider.CATEGORY_URI. Rows
 * become CategoryModel objects via CategoryModel.from, and models become ContentValues via
 * getContentValues. Lists and loaders are ordered by rank ascending. deleteAll works differently:
 * it takes a lock on CarouselProvider.mObject, deletes directly on the SQLiteDatabase from
 * BaseProvider's helper, and fires a change notification itself when asked.
 */
package com.sn.ott.cinema.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.annotation.CheckResult;
import android.support.annotation.Nullable;
import android.support.v4.content.CursorLoader;

import com.sn.ott.cinema.model.CategoryModel;
import com.sn.ott.cinema.provider.BaseProvider;
import com.sn.ott.cinema.provider.CarouselProvider;

import java.util.ArrayList;
import java.util.List;

public class CategoryDatabase extends BaseDatabase {

    public CategoryDatabase(Context context) {
        super(context);
    }

    @Override
    protected Uri getContentUri() {
        // getCursorLoader loads from this URI, and deleteAll notifies it.
        return CarouselProvider.CATEGORY_URI;
    }

    /**
     * Returns categories sorted by rank ascending. A null cursor, zero rows or a failed
     * moveToFirst each yield a new empty list, so callers never get null, and every path that
     * receives a cursor closes it.
     */
    public List<CategoryModel> queryAll(){
        Cursor cursor = query(null, null, null, CategoryTable.RANK + " ASC ");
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

        List<CategoryModel> list = new ArrayList<>();
        do {
            list.add(CategoryModel.from(cursor));
        } while (cursor.moveToNext());

        cursor.close();
        return list;
    }


    /**
     * Returns the first row whose id equals the argument, or null. String.valueOf turns a null id
     * into the text "null", which matches only a row storing that literal.
     */
    @Nullable
    public CategoryModel query(String id) {
        CategoryModel modelRel = null;
        Cursor cursor = query(null, CategoryTable.ID
                + "=?", new String[]{String.valueOf(id)}, null);
        if (cursor == null) {
            return null;
        }
        if (cursor.getCount() <= 0) {
            cursor.close();
            return null;
        }
        if (cursor.moveToFirst()) {
            modelRel = CategoryModel.from(cursor);
        }
        cursor.close();
        return modelRel;
    }

    /**
     * The rank is spliced into the SQL as a quoted literal, such as rank='3'. Because the rank
     * column is declared INTEGER, SQLite's affinity rules convert '3' to 3 before comparing, so
     * the match is still numeric.
     */
    @Nullable
    public CategoryModel query(int rank) {
        CategoryModel modelRel = null;
        Cursor cursor = query(null, CategoryTable.RANK
                + "='" + rank + "'", null, null);
        if (cursor == null) {
            return null;
        }
        if (cursor.getCount() <= 0) {
            cursor.close();
            return null;
        }
        if (cursor.moveToFirst()) {
            modelRel = CategoryModel.from(cursor);
        }
        cursor.close();
        return modelRel;
    }

    /**
     * Overwrites every row whose id matches the model's id and returns the count reported by the
     * inherited update; zero means no row had that id.
     */
    @CheckResult
    public int update(CategoryModel model) {
        ContentValues cv = getContentValues(model);
        return super.update(cv, CategoryTable.ID + " = ?", new String[]{String.valueOf(model.getId())});
    }

    @CheckResult
    public void insert(CategoryModel model) {
        ContentValues cv = getContentValues(model);
        super.insert(cv);
    }

    /**
     * Converts the whole list before making one inherited bulkInsert call; an empty list passes an
     * empty array.
     */
    @CheckResult
    public int bulkInsert(List<CategoryModel> list) {
        List<ContentValues> cvList = new ArrayList<>();
        for (CategoryModel model : list) {
            ContentValues cv = getContentValues(model);
            cvList.add(cv);
        }
        return super.bulkInsert(cvList.toArray(new ContentValues[cvList.size()]));
    }

    /**
     * 删除数据库中所有已有的分类
     *
     * @param notify 删除后是否通知数据变化
     * @return 删除的行数
     */
    public int deleteAll(boolean notify) {
        // Holding the same lock as the other deleteAll methods keeps these whole-table deletes
        // from interleaving with each other.
        synchronized (CarouselProvider.mObject) {
            SQLiteDatabase db = BaseProvider.getDbHelper().getWritableDatabase();
            int deleteCount = db.delete(CategoryTable.TABLE_NAME, null, null);
            // Nothing is notified when no rows were removed, even if notify is true.
            if (deleteCount > 0 && notify) {
                Context mContext = this.getContext();
                mContext.getContentResolver()
                        .notifyChange(getContentUri(), null);
            }
            return deleteCount;
        }
    }

    /**
     * Loads every column of all categories, in the same rank order as queryAll.
     */
    public CursorLoader getCursorLoader() {
        return new CursorLoader(this.getContext(), getContentUri(), null, null,
                null, CategoryTable.RANK + " ASC ");
    }

    /**
     * Maps the model to the seven category columns; the model's backup program id and title are
     * written to BACKUP_ID and BACKUP_TITLE.
     */
    private ContentValues getContentValues(CategoryModel model) {
        ContentValues cv = new ContentValues();
        cv.put(CategoryTable.ID, model.getId());
        cv.put(CategoryTable.RANK, model.getRank());
        cv.put(CategoryTable.BACKUP_ID, model.getBackupProgramId());
        cv.put(CategoryTable.BACKUP_TITLE, model.getBackupProgramTitle());
        cv.put(CategoryTable.TITLE, model.getTitle());
        cv.put(CategoryTable.PROGRAM_TITLE, model.getProgramTitle());
        cv.put(CategoryTable.CAROUSEL_ID, model.getCarouselId());
        return cv;
    }
}
