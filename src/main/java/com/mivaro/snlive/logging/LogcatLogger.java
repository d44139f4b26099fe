/*
 * Notifies registered observers first, then writes to Logcat at error level with a [LOGCAT] prefix
 * while LogConfig.logEnabled is true.
 */
package com.mivaro.snlive.logging;

import android.util.Log;

import com.mivaro.snlive.chat.config.LogConfig;

/**
 * 打印日志到Logcat
 */
public class LogcatLogger extends ObservableLogger {

    @Override
    public void log(String tag, String msg) {
        super.log(tag, msg);
        if (LogConfig.logEnabled) {
            Log.e(tag, "[LOGCAT]" + msg);
        }
    }
}
