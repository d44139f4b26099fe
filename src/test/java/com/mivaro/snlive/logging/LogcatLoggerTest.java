/*
 * Checks that LogcatLogger passes every line to registered observers whatever LogConfig.logEnabled
 * holds. It writes to logcat only while that flag is on, under the caller's tag with "[LOGCAT]"
 * before the message.
 */
package com.mivaro.snlive.logging;

import static org.junit.Assert.assertEquals;

import com.mivaro.snlive.chat.config.LogConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LogcatLoggerTest {

    @Test
    public void sendsLinesToObserversAndToLogcatOnlyWhenEnabled() {
        LogcatLogger logger = new LogcatLogger();
        List<String> seen = new ArrayList<>();
        logger.registerObserver(new ObservableLogger.LogObserver() {
            @Override
            public void onLog(String tag, String msg) {
                seen.add(tag + ":" + msg);
            }
        });
        // The static flag is saved and restored in finally, so later tests see its earlier value
        // even if logging throws.
        boolean enabled = LogConfig.logEnabled;
        try {
            LogConfig.logEnabled = true;
            logger.log("WsConnection", "onConnected");
            LogConfig.logEnabled = false;
            logger.log("WsConnection", "quiet");
        } finally {
            LogConfig.logEnabled = enabled;
        }

        assertEquals(Arrays.asList("WsConnection:onConnected", "WsConnection:quiet"), seen);
        List<ShadowLog.LogItem> logcat = ShadowLog.getLogsForTag("WsConnection");
        assertEquals(1, logcat.size());
        // Only the line logged while the flag was on reached logcat.
        assertEquals("[LOGCAT]onConnected", logcat.get(0).msg);
    }
}
