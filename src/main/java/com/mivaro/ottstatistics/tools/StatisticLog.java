/*
 * Static logging front end for the SDK under one tag; every method writes to Android's Log only
 * while enabled is true.
 */
package com.mivaro.ottstatistics.tools;

import android.content.Context;
import android.util.Log;

public final class StatisticLog {
    public static boolean enabled = true;
    public static String tag = "OTT_Statistics_SA";

    public static void logContextError(Context paramContext, String paramString)
    {
        if (enabled) {
            // Prefixes the message with the context's class name.
            String className = paramContext.getClass().getCanonicalName();
            Log.e(tag, className + ":" + paramString);
        }
    }
    // 定义日志标签、Log级别，输出内容

    public static void logDebug(String paramString) {
        if (enabled)
            Log.d(tag, formatMessage(paramString));
    }

    public static void logInfo(String paramString)
    {
        if (enabled)
            Log.i(tag, formatMessage(paramString));
    }

    public static void logError(String paramString){
        if (enabled)
            Log.e(tag, formatMessage(paramString));
    }

    private static String formatMessage(String paramString) {
        // Wraps the text, e.g. "x" becomes "[StatisticsLog][x]: ".
        return String.format("[StatisticsLog][%s]: ", paramString);
    }
}
