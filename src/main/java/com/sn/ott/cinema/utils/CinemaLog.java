/*
 * Static logging facade. TOGGLE switches all output on or off, and initCustomLog installs a sink
 * that every method except the one-argument e uses in place of android.util.Log.
 */
package com.sn.ott.cinema.utils;

import android.util.Log;

public class CinemaLog {
    public static final String TAG = "<CINEMA_LOG>";
    public static boolean TOGGLE = true;

    /**
     * Uses the bare TAG and always writes to android.util.Log, even when a custom sink is
     * installed.
     */
    public static final void e(String msg) {
        if (TOGGLE) {
            Log.e(TAG, msg);
        }
    }

    public static final void e(Object obj, String msg) {
        if (TOGGLE) {
            e(obj.getClass().getSimpleName(), msg);
        }
    }

    public static final void e(String tag, String msg) {
        if (TOGGLE) {
            // Tags get TAG as a prefix, so a tag "Foo" becomes "<CINEMA_LOG>Foo".
            tag = TAG + tag;
            if (CustomLog != null) {
                CustomLog.e(tag, msg);
            } else {
                Log.e(tag, msg);
            }
        }
    }

    public static final void d(Object obj, String msg) {
        if (TOGGLE) {
            String tag = TAG + obj.getClass();
            if (CustomLog != null) {
                CustomLog.d(tag, msg);
            } else {
                Log.e(TAG + obj.getClass().getSimpleName(), msg);
            }
        }
    }

    public interface CustomLog {
        void d(String tag, String msg);

        void e(String tag, String msg);
    }

    /**
     * Null until initCustomLog is called; passing null brings back android.util.Log output.
     */
    private static CustomLog CustomLog;

    public static final void initCustomLog(CustomLog customLog) {
        CustomLog = customLog;
    }
}
