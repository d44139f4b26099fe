/*
 * Keeps the home-page category tabs in home_category, always ordered by c_index whether they are
 * read as a raw cursor, a full list or a CursorLoader. New rows go in through one bulkInsert of
 * mapped ContentValues. deleteAll empties the table directly under BaseProvider.lock, the same
 * lock and helper BlockDatabase uses.
 */
package com.ixraren.tvsports.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

import com.ixraren.tvsports.home.model.CategoryModel;
import com.ixraren.tvsports.provider.BaseProvider;
import com.ixraren.tvsports.provider.HomeProvider;
import com.sn.ott.support.db.BaseDatabase;

import java.util.ArrayList;
import java.util.List;

public class CategoryDatabase extends BaseDatabase {
    public CategoryDatabase(Context context) {
        super(context);
    }

    @Override
    protected Uri getContentUri() {
        return HomeProvider.homeCategoryUri;
    }

    /**
     * Hands back the open cursor, which may be null. The caller owns it and must close it.
     */
    public Cursor queryAll() {
        return query(null, null, null, "c_index ASC");
    }

    /**
     * Never returns null: a null cursor, an empty result or a failed moveToFirst all yield an
     * empty list. Otherwise every row is read in c_index order, and the cursor is closed after the
     * loop.
     */
    public List<CategoryModel> getAll() {
        Cursor cursor = query(null, null, null, "c_index ASC ");
        List<CategoryModel> list;
        if (cursor == null) {
            list = new ArrayList<>();
        } else {
            if (cursor.getCount() <= 0) {
                cursor.close();
                list = new ArrayList<>();
            } else {
                if (!cursor.moveToFirst()) {
                    cursor.close();
                    list = new ArrayList<>();
                } else {
                    list = new ArrayList<>();
                    do {
                        list.add(CategoryModel.from(cursor));
                    } while (cursor.moveToNext());
                    cursor.close();
                }
            }
        }
        return list;
    }

    public int insertAll(List<CategoryModel> list) {
        List<ContentValues> contentValues = new ArrayList<>();
        for (CategoryModel categoryModel : list) {
            contentValues.add(toContentValues(categoryModel));
        }
        return bulkInsert(contentValues.toArray(new ContentValues[contentValues.size()]));
    }

    /**
     * Returns the number of rows removed. Observers of the category URI are notified only when
     * notify is true and at least one row was deleted.
     */
    public int deleteAll(final boolean notify) {
        synchronized (BaseProvider.lock) {
            final int result = BaseProvider.getDbHelper().getWritableDatabase().delete("home_category", null, null);
            if (notify && result > 0) {
                getContext().getContentResolver().notifyChange(getContentUri(), null);
            }
            return result;
        }
    }

    public CursorLoader loader() {
        return new CursorLoader(getContext(), getContentUri(), null, null, null, "c_index ASC");
    }

    /**
     * Keys must match the HomeCategoryTable column names. The index goes into c_index, which every
     * read here sorts on.
     */
    private ContentValues toContentValues(CategoryModel model) {
        ContentValues values = new ContentValues();
        values.put("id", model.getId());
        values.put("c_index", model.getIndex());
        values.put("name", model.getName());
        values.put("page_bg", model.getPageBg());
        values.put("type", model.getType());
        values.put("tab_icon", model.getTabIcon());
        values.put("tab_focus_icon", model.getTabFocusIcon());
        return values;
    }
}
