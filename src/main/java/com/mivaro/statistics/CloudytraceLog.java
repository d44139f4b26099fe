/*
 * Logging front end that writes each message both to TraceLog and to an in-memory cache of
 * formatted lines, which getLogs() joins into one newline-separated string. Each level method
 * caches the message first and then forwards the same tag and message.
 */
package com.mivaro.statistics;

import android.os.Process;
import android.util.Log;

import app.crash.StatUtils;
import app.crash.TraceLog;
import app.device.monitor.BoundedList;

import java.util.Iterator;

/**
 * Generic log methods for this app.
 */
public final class CloudytraceLog {
    /**
     * Holds formatted lines of the form "time(pid) L/tag msg" and is created with capacity 100.
     */
    public static final BoundedList<String> logCache = new BoundedList<>(100);

    public static void cacheLog(String level, String tag, String msg) {
        // A null message is not cached, but the level methods still pass it on to TraceLog.
        if (msg != null) {
            StringBuilder sb = new StringBuilder();
            sb.append(StatUtils.getFormattedTime()).append("(").append(Process.myPid()).append(") ").append(level).append('/').append(tag).append(" ");
            // Messages longer than 199 characters are cut to 199. A 199-character message is kept
            // whole, and a 200-character one loses 1.
            if (msg.length() > 199) {
                msg = msg.substring(0, 199);
            }
            sb.append(msg);
            logCache.add(sb.toString());
        }
    }

    public static void d(String tag, String msg) {
        cacheLog("D", tag, msg);
        TraceLog.logDebugTagged(tag, msg, new Object[0]);
    }

    public static void e(String tag, String msg) {
        cacheLog("E", tag, msg);
        TraceLog.logErrorTagged(tag, msg, new Object[0]);
    }

    public static String getLogs() {
        String logs = "";
        // Returns "" when the cache is empty; otherwise every line ends with "\n", so two entries
        // a and b give "a\nb\n".
        if (logCache.items.size() > 0) {
            StringBuilder sb = new StringBuilder();
            // The iteration runs under the cache's monitor, but the size check above runs outside
            // it.
            synchronized (logCache) {
                Iterator<String> iterator = logCache.items.iterator();
                while (iterator.hasNext()) {
                    sb.append(iterator.next()).append("\n");
                }
            }
            logs = sb.toString();
        }
        return logs;
    }

    public static void i(String tag, String msg) {
        cacheLog("I", tag, msg);
        TraceLog.printLog(4, TraceLog.formatTag(tag, msg), new Object[0]);
    }

    public static void v(String tag, String msg) {
        cacheLog("V", tag, msg);
        TraceLog.logVerboseTagged(tag, msg, new Object[0]);
    }

    public static void w(String tag, String msg) {
        cacheLog("W", tag, msg);
        TraceLog.logWarnTagged(tag, msg, new Object[0]);
    }

    public static void wtf(String tag, String msg) {
        cacheLog("WTF", tag, msg);
        // The message reaches Log.wtf only when TraceLog.disabled is true; otherwise it is only
        // cached.
        if (TraceLog.disabled) {
            Log.wtf(tag, msg);
        }
    }
}
