/*
 * Serves three ranking tables, rank_integral, rank_striker and rank_assists, under the authority
 * ending in .provider.rank. initUris builds one URI per table and registers codes 1, 2 and 3.
 * getType and getTableName switch on the same three codes, so all three methods must agree on the
 * numbering.
 */
package com.ixraren.tvsports.provider;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class RankProvider extends BaseProvider {
    public static Uri rankIntegralUri;
    public static Uri rankStrikerUri;
    public static Uri rankAssistsUri;
    @Override
    protected String getPathSuffix() {
        return ".provider"+".rank";
    }

    @Override
    protected void initUris() {
        rankIntegralUri = Uri.parse("content://" + authority + "/rank_integral");
        rankStrikerUri = Uri.parse("content://" + authority + "/rank_striker");
        rankAssistsUri = Uri.parse("content://" + authority + "/rank_assists");
        // UriMatcher does not depend on registration order. Code 2 means rank_striker here and in
        // both switches, even though rank_integral is registered second.
        uriMatcher.addURI(authority, "rank_striker", 2);
        uriMatcher.addURI(authority, "rank_integral", 1);
        uriMatcher.addURI(authority, "rank_assists", 3);
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        // An unmatched URI, such as a rank_other path under this authority, returns null.
        String mimeType = null;
        switch (uriMatcher.match(uri)) {
            case 1:
                mimeType = "vnd.android.cursor.dir/vnd.com.ott.sports.rank_integral";
                break;
            case 2:
                mimeType = "vnd.android.cursor.dir/vnd.com.ott.sports.rank_striker";
                break;
            case 3:
                mimeType = "vnd.android.cursor.dir/vnd.com.ott.sports.rank_assists";
                break;

        }
        return mimeType;
    }

    @Override
    public String getTableName(Uri uri){
        // Stays null for paths other than the three registered ones.
        String tableName =null;
        switch (uriMatcher.match(uri)){
            case 1:
                tableName = "rank_integral";
                break;
            case 2:
                tableName = "rank_striker";
                break;
            case 3:
                tableName = "rank_assists";
                break;
        }
        return tableName;
    }
}
