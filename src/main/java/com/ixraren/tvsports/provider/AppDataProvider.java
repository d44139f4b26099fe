/*
 * Exposes the app_data and launch_video tables through the shared base provider. initUris builds
 * their content URIs under the authority that onCreate has just set and registers them as codes 1
 * and 2. getType and getTableName switch on those same codes to return a MIME type or a table
 * name.
 */
package com.ixraren.tvsports.provider;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class AppDataProvider extends BaseProvider {

    public static Uri appDataUri;
    public static Uri launchVideoUri;

    @Override
    protected void initUris() {
        appDataUri = Uri.parse("content://" + authority + "/app_data");
        // This code 1 and code 2 on the next registration must match the case labels in both
        // switches below.
        uriMatcher.addURI(authority, "app_data", 1);
        launchVideoUri = Uri.parse("content://" + authority + "/launch_video");
        uriMatcher.addURI(authority,"launch_video",2);
    }

    @Override
    protected String getPathSuffix() {
        return ".provider" + ".appData";
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        String mimeType = null;
        switch (uriMatcher.match(uri)) {
            case 1:
                mimeType = "vnd.android.cursor.dir/vnd.com.ott.sports.app_data";
                break;
            case 2:
                mimeType = "vnd.android.cursor.dir/vnd.com.ott.sports.launch_video";
                break;
        }
        return mimeType;
    }

    @Override
    public String getTableName(Uri uri) {
        // A URI that matches neither code leaves this null, and the base class then hands a null
        // table name to SQLite.
        String tableName = null;
        switch (uriMatcher.match(uri)) {
            case 1:
                tableName = "app_data";
                break;
            case 2:
                tableName = "launch_video";
                break;
        }
        return tableName;
    }
}
