/*
 * Serves the vip_schedule and home_schedule tables under the authority ending in
 * .provider.schedule. The match codes are 1 and 3, with no code 2, and getType and getTableName
 * use the same two codes. Any other URI resolves to null.
 */
package com.ixraren.tvsports.provider;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * 承载vip赛程和首页赛程的数据提供
 */
public class ScheduleProvider extends BaseProvider {

    public static Uri vipScheduleUri;
    public static Uri homeScheduleUri;

    @Override
    protected void initUris() {
        vipScheduleUri = Uri.parse("content://" + authority + "/vip_schedule");
        uriMatcher.addURI(authority, "vip_schedule", 1);
        homeScheduleUri = Uri.parse("content://" + authority + "/home_schedule");
        // The 3 must match the case 3 labels below. Registering it under another number would make
        // home_schedule URIs resolve to null.
        uriMatcher.addURI(authority, "home_schedule", 3);
    }

    @Override
    protected String getPathSuffix() {
        return ".provider" + ".schedule";
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        String mimeType = null;
        switch (uriMatcher.match(uri)) {
            case 1:
                mimeType = "vnd.android.cursor.dir/vnd.com.ott.sports.vip_schedule";
                break;
            case 3:
                mimeType = "vnd.android.cursor.dir/vnd.com.ott.sports.home_schedule";
                break;
        }
        return mimeType;
    }

    @Override
    public String getTableName(Uri uri) {
        // Null for any path other than vip_schedule and home_schedule.
        String tableName = null;
        switch (uriMatcher.match(uri)) {
            case 1:
                tableName = "vip_schedule";
                break;
            case 3:
                tableName = "home_schedule";
                break;
        }
        return tableName;
    }
}
