/*
 * Formats the current time, in the default time zone, as a 17-digit string running from year down
 * to milliseconds with no separators.
 */
package com.mivaro.ottstatistics.tools;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 时间戳的获取工具
 **/
public final class TimestampUtils {
    public static String currentTimestamp() {
        // A new formatter is made on each call because SimpleDateFormat instances are not
        // thread-safe.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmssSSS");// 设置日期格式
        return df.format(Calendar.getInstance().getTimeInMillis()).toString();
    }
}
