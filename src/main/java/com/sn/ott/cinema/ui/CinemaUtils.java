/*
 * Lenient string parsers that log any failure and return a default value instead of throwing.
 */
package com.sn.ott.cinema.ui;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class CinemaUtils {
    /**
     * Parses "yyyy-MM-dd HH:mm:ss" in the device's default time zone; null or empty input gives 0,
     * and text that fails to parse gives -1.
     */
    public static long getMilliseconds(String time) {
        long millisecond;
        if (TextUtils.isEmpty(time)) {
            millisecond = 0;
        } else {
            millisecond = -1;
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            try {
                millisecond = simpleDateFormat.parse(time).getTime();
            } catch (ParseException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return millisecond;
    }

    /** String to Long */
    public static long string2Long(String value) {
        // Any failure returns 0, including null, non-numeric text or a value outside long range;
        // for example "12a" gives 0.
        long valueToLong = 0;
        try {
            valueToLong = Long.valueOf(value);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return valueToLong;
    }

    /** String to Integer */
    public static int string2Int(String value) {
        // Same fallback as string2Long; "3000000000" is beyond int range and yields 0.
        int valueToInt = 0;
        try {
            valueToInt = Integer.valueOf(value);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return valueToInt;
    }
}
