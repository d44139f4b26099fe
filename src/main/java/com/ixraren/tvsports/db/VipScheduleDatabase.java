/*
 * Caches schedule entries in vip_schedule. insertAll maps each model to ContentValues and
 * bulk-inserts them, and deleteAll clears the table directly through the shared helper.
 * loaderUpcoming reads back entries whose end time is still ahead. The column keys in
 * toContentValues must match VipScheduleTable.
 */
package com.ixraren.tvsports.db;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

import com.ixraren.tvsports.home.model.VipScheduleModel;
import com.ixraren.tvsports.provider.BaseProvider;
import com.ixraren.tvsports.provider.ScheduleProvider;
import com.sn.ott.support.db.BaseDatabase;

import java.util.ArrayList;
import java.util.List;

public class VipScheduleDatabase extends BaseDatabase {

    public VipScheduleDatabase(Context context) {
        super(context);
    }

    @Override
    protected Uri getContentUri() {
        return ScheduleProvider.vipScheduleUri;
    }

    public int insertAll(List<VipScheduleModel> modelList) {
        List<ContentValues> values = new ArrayList<>();
        for (VipScheduleModel model : modelList) {
            values.add(toContentValues(model));
        }
        return bulkInsert(values.toArray(new ContentValues[values.size()]));
    }

    /**
     * Holds ScheduleProvider.lock while deleting straight from the helper's writable database. It
     * then notifies the schedule URI only if notify is set and rows were removed.
     */
    public int deleteAll(final boolean notify) {
        synchronized (ScheduleProvider.lock) {
            final int result = BaseProvider.getDbHelper().getWritableDatabase().delete("vip_schedule", null, null);
            if (result > 0 && notify) {
                getContext().getContentResolver().notifyChange(getContentUri(), null);
            }
            return result;
        }
    }

    /**
     * The current time is fixed into the selection when the loader is built, so later reloads
     * still compare against that moment. For example, with now = 1000, a row with endTime 1500 is
     * kept and one with 900 is not. endTime must hold milliseconds for this comparison to work,
     * and no ORDER BY is requested here.
     */
    public CursorLoader loaderUpcoming() {
        final long now = System.currentTimeMillis();
        return new CursorLoader(getContext(), getContentUri(), null, "endTime > " + now, null, null);
    }

    private ContentValues toContentValues(VipScheduleModel model) {
        ContentValues values = new ContentValues();
        values.put("id", model.getId());
        values.put("title", model.getTitle());
        values.put("homeTeamName", model.getHomeTeamName());
        values.put("homeTeamLogo", model.getHomeTeamLogo());
        values.put("homeTeamScore", model.getHomeTeamScore());
        values.put("guestTeamName", model.getGuestTeamName());
        values.put("guestTeamLogo", model.getGuestTeamLogo());
        values.put("guestTeamScore", model.getGuestTeamScore());
        values.put("commentator", model.getCommentator());
        values.put("livePay", model.getLivePay());
        values.put("lookBackPay", model.getLookBackPay());
        values.put("startTime", model.getStartTime());
        values.put("endTime", model.getEndTime());
        values.put("round", model.getRound());
        values.put("category", model.getCategory());
        values.put("json", model.getJson());
        return values;
    }
}
