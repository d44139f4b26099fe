/*
 * Defines fixed content URIs under one root authority, each built by appending a path segment; the
 * search URI nests under the items URI rather than the root.
 */
package com.fenmevik.data;

import android.net.Uri;

public class MediaDataUris {

    public final static Uri mediaRoot = Uri.parse("content://com.fenmevik.data.mediadata");

    public final static Uri updateStatsUri = Uri.withAppendedPath(mediaRoot, "updatestats");

    public final static Uri albumsUri = Uri.withAppendedPath(mediaRoot, "update_albums");

    public static class MediaItemUris {

        public final static Uri itemsUri = Uri.withAppendedPath(mediaRoot, "media_items");

        public static final Uri searchUri = Uri.withAppendedPath(MediaItemUris.itemsUri, "Search");

    }

}
