/*
 * Serves thumbnails as a content provider for URIs whose authority starts with
 * com.fenmevik.data.thumbnailengine, taking the media id from the last path segment. query reports
 * cached status and path in a one-row cursor, delete removes the thumbnail file, and openFile
 * returns it read-only. insert and update are rejected. The static applyQuota and pruneAll work on
 * the static sources list for storage maintenance. onCreate must run first, because query, delete
 * and openFile reach store through findSource.
 */
package com.fenmevik.data;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.BaseColumns;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

public class ThumbnailEngine extends ContentProvider {

    private static ArrayList<ThumbnailSource> sources = new ArrayList<ThumbnailSource>();
    private ThumbnailStore store;
    private static Context appContext = null;
    private static boolean notFound = false;
    private Object lock = new Object();

    /**
     * Uses the text after the authority's last dot as the domain, so
     * com.fenmevik.data.thumbnailengine.video gives video. Returns null when store has no source
     * for that domain.
     */
    private ThumbnailSource findSource(Uri uri) {
        ThumbnailSource source = null;
        String authority = uri.getAuthority();
        String id_list[] = authority.split("[.]");
        if (id_list.length > 0) {
            source = store.getSource(id_list[id_list.length - 1]);
        }
        return source;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (!uri.getAuthority().startsWith("com.fenmevik.data.thumbnailengine")) {
            throw new IllegalArgumentException("Unsupported URI " + uri);
        }
        int rows = 0;
        ThumbnailSource source = findSource(uri);
        if (source == null) {
            throw new IllegalArgumentException("Unsupported URI " + uri);
        }
        // Long.parseLong throws NumberFormatException on a non-numeric segment. A row counts only
        // if the file existed and was deleted, which also invalidates the cache through
        // ThumbnailFile.
        if (source.deleteThumbnail(Long.parseLong(uri.getLastPathSegment()))) {
            rows = 1;
        }
        return rows;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new IllegalArgumentException("Unsupported insert on URI" + uri);
    }


    @Override
    public boolean onCreate() {
        // Uses the application context so this provider shares the ThumbnailStore that getInstance
        // keys by the thumbnails directory.
        store = ThumbnailStore.getInstance(getContext().getApplicationContext());
        return true;
    }


    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        MatrixCursor cursor = null;

        // Throw an unsupported exception if the authority is wrong
        if (!uri.getAuthority().startsWith("com.fenmevik.data.thumbnailengine")) {
            throw new IllegalArgumentException("Unsupported URI " + uri);
        }

        // Find out what we are being asked to keep records of
        ThumbnailSource source = findSource(uri);
        // An unknown domain leads to a null cursor here instead of an exception, unlike delete.
        if (source != null) {

            if (projection == null) {
                projection = new String[] {"thumbnail_status", "thumbnail_path"};
            }

            cursor = new MatrixCursor(projection);
            MatrixCursor.RowBuilder row = cursor.newRow();

            long videoId = Long.parseLong(uri.getLastPathSegment());

            // Values follow projection order and unknown names get null, so projection
            // {thumbnail_path, foo} yields {path, null}.
            for (String column : projection) {
                if ("thumbnail_status".equals(column)) {
                    // getStatus gives 2 for an id with no cache entry, and getPath2 then falls
                    // back to the store path.
                    row.add(source.getStatus(videoId));
                }
                else if ("thumbnail_path".equals(column)) {
                    row.add(source.getPath2(videoId));
                }
                else {
                    row.add(null);
                }
            }
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new IllegalArgumentException("Unsupported update on URI" + uri);
    }

    private boolean isIndexed(long id) {
        boolean ret = false;
        // Returns false whenever appContext is null; otherwise true only if the items URI has a
        // row with this _ID and the given media type value.
        if (null != appContext) {
            ContentResolver cr = appContext.getContentResolver();
            String[] columns = new String[] {BaseColumns._ID};
            String selection = BaseColumns._ID + " = ? AND " +
            MediaStore.Files.FileColumns.MEDIA_TYPE + " = ? ";
            String[] selectionArgs = new String[] {String.valueOf(id), String.valueOf(3)};
            Cursor c = cr.query(MediaDataUris.MediaItemUris.itemsUri, columns, selection,
                    selectionArgs, null);
            if (null != c) {

                if (c.moveToFirst()) {
                    ret = true;
                }
                c.close();
                c = null;
            }
        }
        return ret;

    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // A wrong authority skips to the final throw, so openFile reports FileNotFoundException
        // where query and delete raise IllegalArgumentException.
        if (uri.getAuthority().startsWith("com.fenmevik.data.thumbnailengine")) {
            ThumbnailSource source = findSource(uri);
            if (source == null) {
                throw new FileNotFoundException("Unsupported URI " + uri);
            }
            File file = null;
            long videoId = Long.parseLong(uri.getLastPathSegment());
            if (isIndexed(videoId)) {
                // check false before synchronized
                if (notFound) {
                    throw new FileNotFoundException("Thumbnail not found ");
                }
                else {
                    synchronized (lock) {
                        // check again while holding the lock
                        if (notFound) {
                            throw new FileNotFoundException("Thumbnail not found ");
                        }
                        // Indexed ids look up and open their file while holding lock, so these run
                        // one at a time per instance.
                        file = source.getThumbnailFile(videoId);
                        if (null != file) {
                            return ParcelFileDescriptor
                                    .open(file, ParcelFileDescriptor.MODE_READ_ONLY);
                        }
                    }
                }

            }
            else {
                // Ids not found in the items table are opened without taking the lock.
                file = source.getThumbnailFile(videoId);
                if (file != null) {
                    return ParcelFileDescriptor.open(file,
                            ParcelFileDescriptor.MODE_READ_ONLY);
                }
            }
        }
        throw new FileNotFoundException("Thumbnail not found");
    }


    /**
     * Returns early when free space already exceeds the target. Otherwise the shortfall is split
     * evenly across enabled sources, each trimmed to a rising cumulative target. For example,
     * available 100, desired 400 and three sources give quota 100 and targets 200, 300, 400.
     * Integer division drops the remainder, so desired 401 also ends at 400. With no enabled
     * source, nothing is trimmed.
     */
    public static void applyQuota(Context context, long availableSpace, long desiredSpace) {

        if (availableSpace > desiredSpace) {
            return;
        }

        ArrayList<ThumbnailSource> enabledSources = new ArrayList<ThumbnailSource>();
        for (ThumbnailSource source : sources) {
            if (source.isEnabled()) {
                enabledSources.add(source);
            }
        }

        int sourceCount = enabledSources.size();
        if (sourceCount > 0) {
            long quota = (desiredSpace - availableSpace) / sourceCount;
            desiredSpace = availableSpace;
            for (ThumbnailSource source : enabledSources) {
                desiredSpace += quota;
                source.trimTo(desiredSpace);
            }
        }

    }

    /**
     * Calls prune on each source in the static list, in list order.
     */
    public static void pruneAll(Context context) {
        for (ThumbnailSource source : sources) {
            source.prune();
        }
    }

}
