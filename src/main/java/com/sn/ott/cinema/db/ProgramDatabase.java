/*
 * Stores program schedule rows and answers which program is on now for
 * CarouselProvider.PROGRAM_URI. Rows come back through ProgramModel.from and go in through
 * getContentValues. Lookups are by program id, by category id or rank, and by a time window in
 * which start_time is at or before the current epoch milliseconds and end_time is at or after it.
 * The CursorLoader factories build the same filters for UI loading, and deleteAll wipes the table
 * directly under the lock shared with the other database classes.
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

import com.sn.ott.cinema.model.ProgramModel;
import com.sn.ott.cinema.provider.BaseProvider;
import com.sn.ott.cinema.provider.CarouselProvider;

import java.util.ArrayList;
import java.util.List;

public class ProgramDatabase extends BaseDatabase {

    public ProgramDatabase(Context context) {
        super(context);
    }

    @Override
    protected Uri getContentUri() {
        return CarouselProvider.PROGRAM_URI;
    }

    /**
     * The WHERE clause keys on category_id, not the program id, so every program in the model's
     * category is overwritten with this model's values. With three programs in category "c1", all
     * three rows change, and the inherited update reports the count.
     */
    @CheckResult
    public int update(ProgramModel model) {
        ContentValues cv = getContentValues(model);
        return super.update(cv, ProgramTable.CATEGORY_ID + " = ?", new String[]{String.valueOf(model.getCategoryId())});
    }

    @CheckResult
    public void insert(ProgramModel model) {
        ContentValues cv = getContentValues(model);
        super.insert(cv);
    }

    /**
     * 查询对应分类中当前正在播放的节目
     * @param categoryId    频道对应分类Id
     * @return 正在播放的节目
     */
    @Nullable
    public ProgramModel queryCurrentProgram(String categoryId) {
        // Finds a row in the category whose window contains now: with start 1000, end 2000 and now
        // 1500 it matches. Both bounds are inclusive, so at now 2000 a program ending at 2000 and
        // one starting at 2000 both match, and with no sort order the first row returned wins.
        ProgramModel modelRel = null;
        Cursor cursor = query(null, ProgramTable.CATEGORY_ID
            + "=?" + " AND " + ProgramTable.START_TIME + " <= " + System.currentTimeMillis()
            + " AND " + ProgramTable.END_TIME + " >= " + System.currentTimeMillis(),
            new String[]{String.valueOf(categoryId)}, null);

        if (cursor == null) {
            return null;
        }
        if (cursor.getCount() <= 0) {
            cursor.close();
            return null;
        }
        if (cursor.moveToFirst()) {
            modelRel = ProgramModel.from(cursor);
        }
        cursor.close();
        return modelRel;
    }

    /**
     * 查询对应分类中当前正在播放的节目
     * @param categoryRank    频道对应分类Rank
     * @return 正在播放的节目
     */
    @Nullable
    public ProgramModel queryCurrentProgram(int categoryRank) {
        // Applies the same window test keyed by category_rank. The rank is quoted as text, and the
        // column's INTEGER affinity makes SQLite compare it as a number.
        ProgramModel modelRel = null;
        Cursor cursor = query(null, ProgramTable.CATEGORY_RANK
            + "='" + categoryRank + "'" + " AND " + ProgramTable.START_TIME + " <= " + System.currentTimeMillis()
            + " AND " + ProgramTable.END_TIME + " >= " + System.currentTimeMillis(), null, null);

        if (cursor == null) {
            return null;
        }
        if (cursor.getCount() <= 0) {
            cursor.close();
            return null;
        }
        if (cursor.moveToFirst()) {
            modelRel = ProgramModel.from(cursor);
        }
        cursor.close();
        return modelRel;
    }


    /**
     * Returns every program ordered by the INTEGER id column, so 9 sorts before 10. Empty or
     * failed cursors give a new empty list.
     */
    public List<ProgramModel> queryAll(){
        Cursor cursor = query(null, null, null, ProgramTable.ID + " ASC ");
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

        List<ProgramModel> list = new ArrayList<>();
        do {
            list.add(ProgramModel.from(cursor));
        } while (cursor.moveToNext());

        cursor.close();
        return list;
    }

    /**
     * The id argument is bound as text, and the INTEGER affinity of the id column converts a
     * numeric string before the comparison.
     */
    @Nullable
    public ProgramModel query(String id) {
        ProgramModel modelRel = null;
        Cursor cursor = query(null, ProgramTable.ID
            + "=?", new String[]{String.valueOf(id)}, null);
        if (cursor == null) {
            return null;
        }
        if (cursor.getCount() <= 0) {
            cursor.close();
            return null;
        }
        if (cursor.moveToFirst()) {
            modelRel = ProgramModel.from(cursor);
        }
        cursor.close();
        return modelRel;
    }

    /**
     * Matches only when both the category id and the program id agree, and returns the first such
     * row or null.
     */
    @Nullable
    public ProgramModel query(String categoryId, String id) {
        ProgramModel modelRel = null;
        Cursor cursor = query(null, ProgramTable.CATEGORY_ID + "=? and "
            + ProgramTable.ID + "=?",
            new String[]{String.valueOf(categoryId), String.valueOf(id)}, null);
        if (cursor == null) {
            return null;
        }
        if (cursor.getCount() <= 0) {
            cursor.close();
            return null;
        }
        if (cursor.moveToFirst()) {
            modelRel = ProgramModel.from(cursor);
        }
        cursor.close();
        return modelRel;
    }

    /**
     * Converts all models first, then hands one array to the inherited bulkInsert and returns its
     * count.
     */
    @CheckResult
    public int bulkInsert(List<ProgramModel> list) {
        List<ContentValues> cvList = new ArrayList<>();
        for (ProgramModel model : list) {
            ContentValues cv = getContentValues(model);
            cvList.add(cv);
        }
        return super.bulkInsert(cvList.toArray(new ContentValues[cvList.size()]));
    }

    /**
     * 删除数据库中所有已有的节目
     *
     * @param notify 删除后是否通知数据变化
     * @return 删除的行数
     */
    public int deleteAll(boolean notify) {
        // Deletes directly on the database under the lock shared with the category and error-tips
        // deleteAll methods, so the URI is notified only through the call below.
        synchronized (CarouselProvider.mObject) {
            SQLiteDatabase db = BaseProvider.getDbHelper().getWritableDatabase();
            int deleteCount = db.delete(ProgramTable.TABLE_NAME, null, null);
            if (deleteCount > 0 && notify) {
                Context mContext = this.getContext();
                mContext.getContentResolver()
                    .notifyChange(getContentUri(), null);
            }
            return deleteCount;
        }
    }

    /**
     * 返回数据库中当前正在播放的节目信息
     */
    public CursorLoader getCursorLoader() {
        // The current time is concatenated into the selection when the loader is built. Later
        // reloads of this same loader therefore keep testing against that moment, not the new
        // current time.
        return new CursorLoader(this.getContext(), getContentUri(), null,
            ProgramTable.START_TIME + " <= " + System.currentTimeMillis()
                + " AND " + ProgramTable.END_TIME + " >= " + System.currentTimeMillis(),
                null, ProgramTable._ID + " ASC ");
    }

    /**
     * 返回对应分类Id中当前正在播放的节目信息
     */
    public CursorLoader getCursorLoader(String categoryId) {
        // Combines the category filter with the same fixed-time window, ordered by _ID.
        return new CursorLoader(this.getContext(), getContentUri(), null,
                ProgramTable.CATEGORY_ID + " = ?"
                + " AND " + ProgramTable.START_TIME + " <= " + System.currentTimeMillis()
                + " AND " + ProgramTable.END_TIME + " >= " + System.currentTimeMillis(),
                new String[]{String.valueOf(categoryId)}, ProgramTable._ID + " ASC ");
    }

    /**
     * 返回对应分类Id中的所有节目信息
     */
    public CursorLoader getListLoader(String categoryId) {
        // Applies no time filter: returns every program of the category, ordered by program id.
        return new CursorLoader(this.getContext(), getContentUri(), null,
                ProgramTable.CATEGORY_ID + " = ?",
                new String[]{String.valueOf(categoryId)}, ProgramTable.ID + " ASC ");
    }

    /**
     * The column mapping follows ProgramTable. Start and end times must be epoch milliseconds for
     * the window filters above to work. The display title goes to content_display_title and the
     * sequence number to seq_num.
     */
    @SuppressWarnings("UnusedAssignment")
    private ContentValues getContentValues(ProgramModel model) {
        ContentValues cv = new ContentValues();
        cv.put(ProgramTable.ID, model.getId());
        cv.put(ProgramTable.CHANNEL_ID, model.getChannelId());
        cv.put(ProgramTable.CATEGORY_ID, model.getCategoryId());
        cv.put(ProgramTable.CATEGORY_TITLE, model.getCategoryTitle());
        cv.put(ProgramTable.CATEGORY_RANK, model.getCategoryRank());
        cv.put(ProgramTable.DISPLAY_TITLE, model.getContentDisplayTitle());
        cv.put(ProgramTable.CONTENT_ID, model.getContentId());
        cv.put(ProgramTable.CONTENT_TITLE, model.getContentTitle());
        cv.put(ProgramTable.CONTENT_VT, model.getContentVt());
        cv.put(ProgramTable.DURATION, model.getDuration());
        cv.put(ProgramTable.HIDDEN, model.getHidden());
        cv.put(ProgramTable.NUM, model.getSeqNum());
        cv.put(ProgramTable.START_TIME, model.getStartTime());
        cv.put(ProgramTable.END_TIME, model.getEndTime());
        cv.put(ProgramTable.BACKUP_PROGRAM_ID, model.getBackupProgramId());
        cv.put(ProgramTable.BACKUP_PROGRAM_ID, model.getBackupProgramId());
        return cv;
    }
}
