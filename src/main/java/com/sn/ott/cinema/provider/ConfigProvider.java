/*
 * Exposes a single errorTips path under the package name plus ".provider.ott.config", mapping it
 * to the errorTips table and to a MIME type built from BaseProvider.TYPE. ERROR_TIPS_URI is
 * assigned by addUri during onCreate, and any other URI maps to a null table and type.
 */
package com.sn.ott.cinema.provider;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * 配置相关的Provider
 */

public class ConfigProvider extends BaseProvider  {
    /**CONTENT */
    final static String CONTENT = ".provider.ott.config";
    /**ERROR_TIPS */
    public final static String ERROR_TIPS_TAG = "errorTips";
    /**ERROR_TIPS */
    public final static String ERROR_TIPS_TYPE = TYPE + ERROR_TIPS_TAG;
    /**
     * This is the match code registered for errorTips, and both matchTable and getType switch on
     * it.
     */
    public final static int ERROR_TIPS_IDX = 1;
    /**ERROR_TIPS URI*/
    public static Uri ERROR_TIPS_URI ;

    @Override
    protected void addUri() {
        ERROR_TIPS_URI = Uri.parse(SCHEME + AUTH + "/"+ERROR_TIPS_TAG);
        mUriMatcher.addURI(AUTH, ERROR_TIPS_TAG, ERROR_TIPS_IDX);
    }

    @Override
    protected String getContent() {
        return CONTENT;
    }

    @Override
    public String matchTable(Uri uri) {
        // Returns the tag itself as the table name, or null when the URI does not match.
        String iCtent = null;
        switch (mUriMatcher.match(uri)) {
            case ERROR_TIPS_IDX:
                iCtent = ERROR_TIPS_TAG;
                break;
        }
        return iCtent;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        String iTYpe = null;
        switch (mUriMatcher.match(uri)) {
            case ERROR_TIPS_IDX:
                iTYpe = ERROR_TIPS_TYPE;
                break;
        }
        return iTYpe;
    }
}
