package com.fenmevik.data;

import java.io.File;
import java.util.Map;
import java.util.Set;

/**
 * You need one subclass for each "domain" you want to keep thumbnails in.
 * See getSource() in {@link ThumbnailStore}.
 */
public abstract class ThumbnailSource {

    private static final String TAG = ThumbnailSource.class.getSimpleName();

    private String domain;

    /**
     * Maps a source media id to the ids of the entries that depend on it.
     */
    private Map<Long, Set<Long>> dependents;
    private Map<Long, CacheEntry> entries;

    /**
     * This is our current cache info about path and status.
     */
    private static final class CacheEntry {

        int status;
        String path;

    }

    protected ThumbnailStore store;

    public abstract void prune();

    public abstract void trimTo(long desiredSpace);

    public int getStatus(long mediaId) {
        synchronized (entries) {
            CacheEntry entry = entries.get(mediaId);
            if (entry != null) {
                return entry.status;
            }
            return 2;
        }
    }

    public String getPath2(long mediaId) {
        synchronized (entries) {
            CacheEntry entry = entries.get(mediaId);
            if (entry != null) {
                return entry.path;
            }
            return store.getFile(getDomain(), mediaId).getPath();
        }
    }

    public abstract File getThumbnailFile(long mediaId);

    /**
     * Is this engine enabled.
     */
    public boolean isEnabled() {
        return true;
    }

    public String getDomain() {
        return domain;
    }

    /**
     * Delete the thumbnail file - calls back to {@link #invalidate(long)}.
     */
    public boolean deleteThumbnail(long mediaId) {
        File theFile = store.getFile(domain, mediaId);
        boolean ret = false;
        if (theFile != null && theFile.exists()) {
            ret = theFile.delete();
        }
        return ret;
    }

    /**
     * Invalidates the cache so later the thumbnail will get updated, either
     * because the thumbnail has been deleted, or because the original media
     * file has been modified or deleted.
     *
     * When source is invalidated, the original dependency becomes invalid.
     * We iterate through all entries that depend on source thumbnail
     * and reset their status and path.
     */
    public void invalidate(long videoId) {
        synchronized (entries) {
            CacheEntry entry = entries.remove(videoId);

            if (entry != null) {
                long oldSourceId = ThumbnailStore.idFromPath(entry.path);
                String sourceDomain = ThumbnailStore.domainFromPath(entry.path);
                Set<Long> set = dependents.get(oldSourceId);
                if (set != null) {
                    set.remove(videoId);
                    if (set.isEmpty()) {
                        dependents.remove(oldSourceId);
                    }
                }
                if (!this.domain.equals(sourceDomain)) {
                    store.unlinkDependent(this.domain, videoId, sourceDomain, oldSourceId);
                }
            }

            Set<Long> dependentSet = dependents.remove(videoId);
            if (dependentSet != null) {
                for (long deptId : dependentSet) {
                    entry = entries.get(deptId);
                    if (entry != null) {
                        entry.status = 2;
                        entry.path = null;
                        entries.put(deptId, entry);
                    }
                }
            }
        }
    }

}
