/*
 * Static helpers for the SDK: emptiness and charset checks on strings, mapping the device locale
 * to a numeric language code, turning an exception into its stack trace text, and debug logging
 * gated by the tag's log level.
 */
package com.zalmevik.hitv.hicloud.util;

import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Locale;

public class SdkUtil {

    /**
     * Encodes with the platform default charset and decodes as UTF-8; null or empty input returns
     * "", and on failure the error is logged and "" is returned too.
     */
    public static String toUtf8(String str) {
        String result = "";
        if (isEmpty(str)) {
            return result;
        }
        try {
            byte[] utf8 = str.getBytes();
            result = new String(utf8, "UTF-8");
        } catch (Exception uee) {
            Log.e("SDKUtil", "UnsupportedEncoding!!");
            ThrowableExtension.printStackTrace(uee);
        }
        return result;
    }

    public static boolean isEmpty(String str) {
        if (str == null || str.equals("")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Chinese variants are matched on language plus country, others on language alone: zh_CN gives
     * "0", zh_TW "8", en "1", fr "2", es "6", and any other locale falls back to "0".
     */
    public static String getLanguageCode() {
        String tmpLanguageCode = "0";
        Locale currentLocale = Locale.getDefault();
        String language = currentLocale.getLanguage();
        String SimplifiedChineseCountry = language + "_" + currentLocale.getCountry();
        if (SimplifiedChineseCountry.equals(Locale.SIMPLIFIED_CHINESE.toString())) {
            tmpLanguageCode = "0";
        } else if (SimplifiedChineseCountry.equals(Locale.TRADITIONAL_CHINESE.toString())) {
            tmpLanguageCode = "8";
        } else if (language.equalsIgnoreCase(Locale.ENGLISH.toString())) {
            tmpLanguageCode = "1";
        } else if (language.equalsIgnoreCase(Locale.FRENCH.toString())) {
            tmpLanguageCode = "2";
        } else if (language.equalsIgnoreCase("es")) {
            tmpLanguageCode = "6";
        }
        return tmpLanguageCode;
    }

    public static String getStackTraceString(Exception e) {
        // Stays "" if writing the trace throws.
        String exceptionString = "";
        try {
            StringWriter sw = new StringWriter();
            PrintWriter printWriter = new PrintWriter(sw);
            ThrowableExtension.printStackTrace(e, printWriter);
            exceptionString = sw.toString();
        } catch (Exception e1) {
            ThrowableExtension.printStackTrace(e1);
        }
        return exceptionString;
    }

    public static void logDebug(String tag, String msg) {
        // Log.d is reached only when the tag is loggable at DEBUG level.
        if (Log.isLoggable(tag, Log.DEBUG)) {
            Log.d(tag, msg);
        }
    }

}
