/*
 * Resolves report locations on external storage from keys in AppConfig.config. getGzDirs lists the
 * subdirectories of the configured "gzpath" whose names are exactly 32 characters, newest first.
 * getIconPath builds a file path inside the first of those directories, and getWalogPath joins the
 * "walogpath" value to the external root. Each method returns null when its key is missing or
 * nothing matches.
 */
package com.valbelix.report;

import android.content.Context;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.valbelix.config.AppConfig;
import com.valbelix.report.io.StoragePaths;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ReportPaths {
    public static String getIconPath(Context c) {
        List<File> fs = getGzDirs(c);
        String iconLocalPath = null;
        // With no matching directory the path stays null; otherwise, for a newest directory
        // /sdcard/g/<32 chars>, the result is "/sdcard/g/<32 chars>/brandicon".
        if (fs != null && fs.size() > 0) {
            iconLocalPath = fs.get(0) + "/" + getBrandName() + "icon";
        }
        return iconLocalPath;
    }

    public static List<File> getGzDirs(Context c) {
        List<File> result = null;
        // A missing key gives null, so the method returns null without touching the disk;
        // getExternalRoot already ends with a separator, so the configured value is appended as
        // is.
        String prefixPath = AppConfig.config.optString("gzpath", null);
        try {
            if (prefixPath != null) {
                String str = StoragePaths.getExternalRoot() + prefixPath;
                File gzfd = new File(str);
                if (gzfd.exists() && gzfd.isDirectory()) {
                    File[] fs = gzfd.listFiles(new FileFilter() {

                        @Override
                        public boolean accept(File f) {
                            return f.isDirectory() && f.getName().length() == 32;
                        }
                    });
                    if (fs != null) {
                        // Arrays.asList wraps the array in a fixed-size list, which
                        // Collections.sort can still reorder in place.
                        result = Arrays.asList(fs);
                        // 按修改时间从新到旧排序
                        Collections.sort(result, new Comparator<File>() {

                            @Override
                            public int compare(File lhs, File rhs) {
                                return compareFiles(lhs, rhs);
                            }

                            // Orders descending: an older lhs returns 1 and a newer one -1, so
                            // with modification times 100 and 200 the 200 entry comes first; equal
                            // times give 0.
                            int compareFiles(File lhs, File rhs) {
                                int result;
                                if (lhs.lastModified() < rhs.lastModified()) {
                                    result = 1;
                                } else {
                                    result = lhs.lastModified() == rhs.lastModified() ? 0 : -1;
                                }
                                return result;
                            }
                        });
                    }
                }
            }
        } catch (Throwable th) {
            // Any failure is only printed; result keeps whatever was assigned before it, possibly
            // null.
            ThrowableExtension.printStackTrace(th);
        }
        return result;
    }

    private static String getBrandName() {
        return "brand";
    }

    /**
     * 返回walog写入的路径.
     */
    public static String getWalogPath(Context c) {
        String p = AppConfig.config.optString("walogpath", null);
        // Both null and an empty string count as unset.
        if (!TextUtils.isEmpty(p))
            return StoragePaths.getExternalRoot() + p;
        return null;
    }

}
