package com.fenmevik.data;

import android.content.Context;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * This is the store for all thumbnails for all domains.
 */
public class ThumbnailStore {

    private final Map<String, ThumbnailSource> sources = new HashMap<String, ThumbnailSource>();
    private final Map<String, Set<String>> referrers = new HashMap<String, Set<String>>();

    // Singleton pattern
    private static final Map<File, ThumbnailStore> instances = new HashMap<File, ThumbnailStore>();
    private final String rootPath;
    private ThumbnailStore(String rootPath) {
        this.rootPath = rootPath;
    }

    public static synchronized ThumbnailStore getInstance(Context context) {
        File rootPath = context.getDir("thumbnails", Context.MODE_WORLD_READABLE);
        final ThumbnailStore store;
        if (!instances.containsKey(rootPath)) {
            store = new ThumbnailStore(rootPath.getAbsolutePath());
            instances.put(rootPath, store);
        }
        else {
            store = instances.get(rootPath);
        }
        return store;
    }

    /**
     * Retrieve the engine for a domain.
     */
    public ThumbnailSource getSource(String domain) {
        return sources.get(domain);
    }

    /**
     * Returns the file for an item in a specific domain, or null if its
     * directory cannot be created.
     */
    public File getFile(String domain, long mediaId) {
        // first make sure our path is valid
        String secondPart = getDirectory(domain, mediaId);
        File path = new File(secondPart);
        if (!path.exists()) {
            if (!path.mkdirs()) {
                return null;
            }
        }
        // Return a file that cleans up its cache entry when deleted
        return new ThumbnailFile(domain, mediaId);
    }

    /**
     * This is the size of the entire cache, used or not.
     */
    public long getTotalSpace() {
        long totalSpace = 0L;
        try {
            StatFs fs = new StatFs(rootPath);
            long blocks = fs.getBlockCount();
            totalSpace = blocks * fs.getBlockSize();
        }
        catch (IllegalArgumentException e) {
            Log.e("ThumbnailStore", "IllegalArgumentException in getTotalSpace", e);
        }
        return totalSpace;
    }

    /**
     * This is the current amount of free space in the cache.
     * Returns 0 if it cannot be determined.
     */
    public long getAvailableSpace() {
        long availableSpace = 0L;
        try {
            StatFs fs = new StatFs(rootPath);
            long availableBlocks = fs.getAvailableBlocks();
            availableSpace = availableBlocks * fs.getBlockSize();
        }
        catch (IllegalArgumentException e) {
            Log.e("ThumbnailStore", "IllegalArgumentException in getTotalSpace", e);
        }

        return availableSpace;
    }

    /**
     * Spreads files over subdirectories named after the last two digits of the id.
     */
    private String getDirectory(String domain, long videoId) {
        String lastpart = Long.toString(videoId);
        String firstpart = "0";
        if (lastpart.length() > 1) {
            //Take the 2nd-last character when last part is 2 or more characters
            firstpart = lastpart.substring(lastpart.length() - 2,lastpart.length() - 1);
        }
        //Take the last character
        lastpart = lastpart.substring(lastpart.length() - 1);
        final String directory = rootPath + "/" + domain + "/" + firstpart + "/" + lastpart;
        return directory;
    }

    private String getFilePath(String domain, long videoId) {
        String idStr = Long.toString(videoId);
        String fullPath = getDirectory(domain, videoId) + "/" + idStr + ".thm";
        return fullPath;
    }


    @Override
    public String toString() {
        return "ThumbnailStore at " + rootPath;
    }


    /**
     * Source, domain, namespace, and so forth.
     */
    public static String domainFromPath(String path) {
        String domain = null;
        if (!TextUtils.isEmpty(path)) {
            String[] parts = path.split(Pattern.quote(File.separator));
            if (parts.length > 4) {
                domain = parts[parts.length - 4];
            }
        }
        return domain;
    }

    public static long idFromPath(String path) {
        long id = 0L;
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            String simpleName = file.getName();
            int sepIndex = simpleName.lastIndexOf('.');
            if (sepIndex > 0) {
                String idStr = simpleName.substring(0, sepIndex);
                id = Long.valueOf(idStr);
            }
        }
        return id;
    }


    /**
     * Delete all dependents of the entry identified by domain and id.
     */
    private void deleteDependents(String domain, long id) {
        String key = domain + ":" + id;
        Set<String> depKeys = referrers.remove(key);
        if (depKeys != null) {
            for (String refKey : depKeys) {
                String[] domKey = refKey.split(":");
                File theFile = getFile(domKey[0], Long.valueOf(domKey[1])); // autodelete
                theFile.delete();
            }
        }
    }

    /**
     * Unlink source and dependent.
     */
    public void unlinkDependent(String sourceDomain, long sourceId, String dependentDomain,
            long dependentId) {
        // Sanity check
        if (!sources.containsKey(sourceDomain) || !sources.containsKey(dependentDomain)
                || sourceId <= 0L || dependentId <= 0L) {
            return;
        }
        String key = dependentDomain + ":" + dependentId;
        Set<String> depKeys = referrers.get(key);
        if (depKeys != null) {
            depKeys.remove(sourceDomain + ":" + sourceId);
            if (depKeys.isEmpty()) {
                referrers.remove(key);
            }
        }
    }

    @SuppressWarnings("serial")
    private class ThumbnailFile extends File {

        private final String mDomain;
        private final long mId;

        public ThumbnailFile(String domain, long id) {
            super(getFilePath(domain, id));
            this.mDomain = domain;
            this.mId = id;
        }

        @Override
        public boolean delete() {
            boolean ret = super.delete();
            if (ret) {
                ThumbnailSource source = sources.get(mDomain);
                if (source != null) {
                    source.invalidate(mId);
                    deleteDependents(mDomain, mId);
                }
            }
            return ret;
        }
    }

}
