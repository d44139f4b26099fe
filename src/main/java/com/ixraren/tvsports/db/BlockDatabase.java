/*
 * Stores home-page blocks in the home_block table and reads them back either one at a time through
 * a direct query or per category through a CursorLoader ordered by b_index. Writes go through
 * bulkInsert after each BlockModel is mapped to ContentValues whose keys must match
 * HomeBlockTable's columns. Deletes either go through the content URI filtered by category, or
 * clear the whole table directly on the shared helper while holding BaseProvider.lock. In that
 * direct case observers of the block URI are notified only when asked and only when something was
 * removed.
 */
package com.ixraren.tvsports.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.CursorLoader;
import android.text.TextUtils;

import com.ixraren.tvsports.home.model.BlockModel;
import com.ixraren.tvsports.provider.BaseProvider;
import com.ixraren.tvsports.provider.HomeProvider;
import com.sn.ott.support.db.BaseDatabase;
import com.sn.ott.support.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class BlockDatabase extends BaseDatabase {

    public BlockDatabase(Context context) {
        super(context);
    }

    @Override
    protected Uri getContentUri() {
        return HomeProvider.homeBlockUri;
    }

    /**
     * Returns the first row with the given id. It returns null for an empty id, a null or empty
     * cursor, or a failed move. Question marks are removed from the id before binding, so "a?b" is
     * looked up as "ab".
     */
    public BlockModel findById(String id) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        Cursor cursor = query(null, "id=?", new String[]{id.replace("?", "")}, null);
        if (cursor != null) {
            if (cursor.getCount() <= 0) {
                cursor.close();
            } else {
                try {
                    // The model is built before the finally block closes the cursor, so it must
                    // copy what it needs from the row here.
                    if (cursor.moveToFirst()) {
                        return BlockModel.from(cursor);
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return null;
    }

    public int deleteByCategory(String categoryId, boolean notify) {
        return delete(getContentUri(), "category_id= ?" + (notify ? "BaseDatabase.NOTIFY" : ""),
                new String[]{String.valueOf(categoryId)});
    }

    /**
     * Deletes the rows of every category except the given one. Paired with
     * insertExcludingCategory, it replaces all other categories while this one's rows stay
     * untouched.
     */
    public int deleteOtherCategories(String categoryId, boolean notify) {
        return delete(getContentUri(), "category_id!= ?" + (notify ? "BaseDatabase.NOTIFY" : ""),
                new String[]{String.valueOf(categoryId)});
    }

    public int insertAll(List<BlockModel> list) {
        List<ContentValues> contentValues = new ArrayList<>();
        for (BlockModel blockModel : list) {
            contentValues.add(toContentValues(blockModel));
        }
        return bulkInsert(contentValues.toArray(new ContentValues[contentValues.size()]));
    }

    /**
     * Skips models whose category equals categoryId. TextUtils.equals treats two nulls as equal,
     * so with a null categoryId, blocks with no category are dropped too.
     */
    public int insertExcludingCategory(List<BlockModel> list, String categoryId) {
        List<ContentValues> contentValues = new ArrayList<>();
        for (BlockModel blockModel : list) {
            if (!TextUtils.equals(blockModel.getCategoryId(), categoryId)) {
                contentValues.add(toContentValues(blockModel));
            }
        }
        return bulkInsert(contentValues.toArray(new ContentValues[contentValues.size()]));
    }

    /**
     * Deletes straight through the database helper instead of the content URI, so the provider's
     * delete is not called and the notification below is the only signal observers get.
     */
    public int deleteAll(final boolean notify) {
        synchronized (BaseProvider.lock) {
            LogUtils.e(this,"block deleteAll");
            final int result = BaseProvider.getDbHelper().getWritableDatabase().delete("home_block", null, null);
            if (result > 0 && notify) {
                getContext().getContentResolver().notifyChange(getContentUri(), null);
            }
            return result;
        }
    }

    /**
     * categoryId must not be null, since replace is called on it. Question marks are stripped as
     * in findById.
     */
    public CursorLoader loaderByCategory(String categoryId) {
        categoryId = categoryId.replace("?", "");
        return new CursorLoader(getContext(), getContentUri(), null, "category_id=?", new String[]{categoryId}, "b_index ASC");
    }

    private ContentValues toContentValues(BlockModel model) {
        ContentValues values = new ContentValues();
        values.put("id", model.getId());
        values.put("b_index", model.getIndex());
        values.put("name", model.getName());
        values.put("style", model.getStyle());
        values.put("screen_id", model.getScreenId());
        values.put("screen_name", model.getScreenName());
        values.put("category_id", model.getCategoryId());
        values.put("category_name", model.getCategoryName());
        values.put("content_type", model.getContentType());
        values.put("content_json", model.getContentJson());
        values.put("content_id", model.getContentId());
        values.put("corner_mask", model.getCornerMark());
        values.put("action_json", model.getActionJson());
        values.put("element_id", model.getElementId());
        values.put("element_bg", model.getElementBg());
        values.put("element_fg", model.getElementFg());
        values.put("element_title", model.getElementTitle());
        values.put("element_subTitle", model.getElementSubTitle());
        return values;
    }
}
