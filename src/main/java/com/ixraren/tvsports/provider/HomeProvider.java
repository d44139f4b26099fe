/*
 * Serves the home_category and home_block tables under the authority ending in .provider.home.
 * initUris registers them as codes 1 and 2, and getType and getTableName translate those codes
 * back, returning null for any other URI.
 */
package com.ixraren.tvsports.provider;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 *
 * 对外提供接口的provider
 */
public class HomeProvider extends BaseProvider {

    /**
     * Static, so it stays null until this provider's onCreate has run initUris.
     */
    public static Uri homeCategoryUri;
    public static Uri homeBlockUri;

    @Override
    protected String getPathSuffix() {
        return ".provider" + ".home";
    }

    @Override
    protected void initUris() {
        homeCategoryUri = Uri.parse("content://" + authority + "/home_category");
        // Code 1 here and code 2 below must stay in step with the case labels of both switches.
        uriMatcher.addURI(authority, "home_category", 1);
        homeBlockUri = Uri.parse("content://" + authority + "/home_block");
        uriMatcher.addURI(authority, "home_block", 2);
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        String mimeType = null;
        switch (uriMatcher.match(uri)) {
            case 1:
                mimeType = "vnd.android.cursor.dir/vnd.com.ott.sports.home_category";
                break;
            case 2:
                mimeType = "vnd.android.cursor.dir/vnd.com.ott.sports.home_block";
                break;
        }
        return mimeType;
    }

    @Override
    public String getTableName(Uri uri){
        // Stays null for an unmatched URI, and the base class passes that on as the table name.
        String tableName =null;
        switch (uriMatcher.match(uri)){
            case 1:
                tableName = "home_category";
                break;
            case 2:
                tableName = "home_block";
                break;
        }
        return tableName;
    }
}
