/*
 * Keeps the ContentResolver taken from the given context in a final field set at construction, and
 * defines nothing else.
 */
package com.fenmevik.data;

import android.content.ContentResolver;
import android.content.Context;

/**
 * Internal class for generating thumbnails
 */
public class ThumbnailBuilder {

    private static final String TAG = ThumbnailBuilder.class.getSimpleName();

    private final ContentResolver resolver;


    public ThumbnailBuilder(Context context) {
        this.resolver = context.getContentResolver();
    }

}
