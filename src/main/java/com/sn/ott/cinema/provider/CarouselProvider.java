/*
 * Routes three paths under this provider's authority, category, program and record, to tables of
 * the same names and to MIME types built from BaseProvider.TYPE. addUri runs from
 * BaseProvider.onCreate after AUTH is set; it builds the public URI constants and registers each
 * tag with its index in the shared matcher. matchTable and getType then switch on the match
 * result. The URI constants stay null until that onCreate has run.
 */
package com.sn.ott.cinema.provider;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * 轮播相关内容的Provider
 */

public class CarouselProvider extends BaseProvider {
    /**CONTENT*/
    final static String CONTENT = ".provider.ott.carousel";
    /**CATEGORY*/
    public final static String CAROUSEL_TAG = "category";
    /**CATEGORY*/
    public final static String CAROUSEL_TYPE = TYPE+CAROUSEL_TAG;
    /**
     * These are the match codes that mUriMatcher.match returns, and both matchTable and getType
     * switch on them.
     */
    public final static int CAROUSEL_IDX = 1;
    /**CATEGORY URI*/
    public  static Uri CATEGORY_URI ;
    /**PROGRAM*/
    public final static String PROGRAM_TAG = "program";
    /**PROGRAM*/
    public final static String PROGRAM_TYPE = TYPE+"program";
    public final static int PROGRAM_IDX = 2;
    /**PROGRAM URI*/
    public static Uri PROGRAM_URI ;
    /**RECORD*/
    public final static String RECORD_TAG = "record";
    /**RECORD*/
    public final static String RECORD_TYPE = TYPE+"program";
    public final static int RECORD_IDX = 3;
    /**RECORD URI*/
    public static Uri RECORD_URI ;

    @Override
    protected void addUri() {
        CATEGORY_URI = Uri.parse(SCHEME + AUTH + "/"+CAROUSEL_TAG);
        mUriMatcher.addURI(AUTH, CAROUSEL_TAG,CAROUSEL_IDX);
        PROGRAM_URI = Uri.parse(SCHEME + AUTH + "/"+PROGRAM_TAG);
        mUriMatcher.addURI(AUTH, PROGRAM_TAG,PROGRAM_IDX);
        RECORD_URI = Uri.parse(SCHEME + AUTH + "/"+RECORD_TAG);
        mUriMatcher.addURI(AUTH, RECORD_TAG,RECORD_IDX);
    }

    @Override
    protected String getContent() {
        return CONTENT;
    }

    @Override
    public String matchTable(Uri uri) {
        // The table name equals the path tag, and any URI not registered here yields null.
        String iCtent = null;
        switch (mUriMatcher.match(uri)) {
            case CAROUSEL_IDX:
                iCtent = CAROUSEL_TAG;
                break;
            case PROGRAM_IDX:
                iCtent = PROGRAM_TAG;
                break;
            case RECORD_IDX:
                iCtent = RECORD_TAG;
                break;
        }
        return iCtent;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        // A URI that matches none of the three codes gets a null MIME type.
        String iTYpe = null;
        switch (mUriMatcher.match(uri)) {
            case CAROUSEL_IDX:
                iTYpe = CAROUSEL_TYPE;
                break;
            case PROGRAM_IDX:
                iTYpe = PROGRAM_TYPE;
                break;
            case RECORD_IDX:
                iTYpe = RECORD_TYPE;
                break;
        }
        return iTYpe;
    }
}
