/*
 * Writes messages to Android logcat under one fixed tag, and builds error reports for upload. Each
 * level-specific helper funnels into printLog, which formats the message and picks the logcat
 * method. The tagged variants first add a bracketed class label through formatTag. The exception
 * helpers turn a Throwable into text with stackTraceOf, and when asked to report they pass that
 * text to reportError, which packs it with device info for CrashUploader. The static disabled flag
 * is read on each call and gates all output.
 */
package app.crash;

import android.text.TextUtils;
import android.util.Log;

import ct0000.ct0001.tasks.StatisticsService;
import ct0000.ct0001.ct0000.database.LogFileHelper;
import app.monitor.webview.ClientInfo;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class TraceLog {
    private static final String TAG = "SnCloudyTrace";

    /**
     * Public and mutable, so any caller can silence logging at run time; printLog reads it on
     * every call.
     */
    public static boolean disabled = false;

    /**
     * Formats only when arguments are given, so a message with a stray percent sign and no
     * arguments logs as it is. For example, printLog(Log.WARN, "took %d ms", 42) logs "took 42 ms"
     * through Log.w. An empty message is replaced by a fixed placeholder, and a level outside the
     * five handled ones logs at info.
     */
    public static void printLog(int level, String msg, Object... format) {
        if (!LogFileHelper.not(disabled)) {
            msg = LogFileHelper.isEmpty(msg) ? "you print void value." : (format == null || format.length == 0 ? msg : String.format(Locale.US, msg, format));
            switch (level) {
                case Log.VERBOSE:
                    Log.v(TAG, msg); break;
                case Log.DEBUG:
                    Log.d(TAG, msg); break;
                case Log.INFO:
                    Log.i(TAG, msg); break;
                case Log.WARN:
                    Log.w(TAG, msg); break;
                case Log.ERROR:
                    Log.e(TAG, msg); break;
                default:
                    Log.i(TAG, msg); break;
            }
        }
    }

    public static void logVerboseTagged(String cls, String msg, Object... format) {
        printLog(Log.VERBOSE, formatTag(cls, msg), format);
    }

    public static void logVerbose(String msg, Object... format) {
        printLog(Log.VERBOSE, msg, format);
    }

    public static void logDebug(String msg, Object... format) {
        printLog(Log.DEBUG, msg, format);
    }

    public static void logDebugTagged(String cls, String msg, Object... format) {
        printLog(Log.DEBUG, formatTag(cls, msg), format);
    }

    public static void logInfo(String msg, Object... format) {
        printLog(Log.INFO, msg, format);
    }

    public static void logInfoTagged(String cls, String msg, Object... format) {
        printLog(Log.INFO, formatTag(cls, msg), format);
    }

    public static void logWarnTagged(String cls, String msg, Object... format) {
        printLog(Log.WARN, formatTag(cls, msg), format);
    }

    public static void logWarn(String msg, Object... format) {
        printLog(Log.WARN, msg, format);
    }

    /**
     * Example: formatTag("Net", "boom") returns "[--Net--] boom". The tagged helpers use the
     * result as the format string, so a percent sign in cls is also parsed when arguments follow.
     */
    public static String formatTag(String cls, String msg) {
        return String.format(Locale.US, "[--%s--] %s", cls, msg);
    }

    public static void logErrorTagged(String cls, String msg, Object... format) {
        printLog(Log.ERROR, formatTag(cls, msg), format);
    }

    public static void logError(String msg, Object... format) {
        printLog(Log.ERROR, String.format(Locale.US, "%s", msg), format);
    }

    public static void logException(String tag, Throwable e) {
        logExceptionAndReport(tag, e, false);
    }

    public static void logErrorAndReport(String cls, String errorName, boolean report) {
        logErrorTagged(cls, errorName);
        if (report) {
            reportError(cls, errorName);
        }
    }

    /**
     * When report is true, the trace text is built a second time for the report.
     */
    public static void logExceptionAndReport(String cls, Throwable e, boolean report) {
        printLog(Log.ERROR, formatTag(cls, stackTraceOf(e)));
        if (report) {
            reportError(cls, stackTraceOf(e));
        }
    }

    /**
     * Builds a pipe-separated custom_data line of the time, the literal error, the event, the tag
     * with @ and the appId, and the message, e.g. T|error||Net@A|boom. It sends that line with the
     * serialised client info as sys_data. Any exception is caught and only logged, so callers
     * never see a failure from reporting.
     */
    public static void reportError(String tag, String errorMsg) {
        try {
            String timeValue =  StatUtils.getCompactNow();
            String event = "";

            if (TextUtils.isEmpty(event)) {
            }

            ClientInfo localClient = StatisticsService.getInstance().getDeviceInfo().copyInstance();
            // The appId is appended to the tag before the field is overwritten, so the report
            // keeps the earlier value inside the tag.
            tag = tag + "@" + localClient.appId;
            localClient.appId = "YOUR_APP_ID";
            Map<String, Object> paraMap = new HashMap<String, Object>();
            paraMap.put("sys_data", localClient.toString());
            StringBuffer sb = new StringBuffer(100);
            sb.append(timeValue).append("|").append("error").append("|" ).append(event).append("|").append(tag).append("|").append(errorMsg);
            paraMap.put("custom_data", sb.toString());
            CrashUploader.sendCrashReport("sendQueueCustom",
                    (StatUtils.encryptParams(paraMap)), paraMap);
        } catch (Exception e) {
            logThrowable(e);
        }
    }

    public static String stackTraceOf(Throwable e) {
        String entry = "Throwable is null";
        if (e != null) {
            try {
                StringWriter writer = new StringWriter();
                PrintWriter printer = new PrintWriter(writer);
                e.printStackTrace(printer);
                entry = writer.getBuffer().toString();
                // A trace longer than 30000 characters is cut to that length and gets a trailing
                // ellipsis, which bounds both log and report size.
                if (entry.length() > 30000) {
                    entry = entry.substring(0, 30000) + "...";
                }
            } catch (Exception other) {
                // A failure while rendering is itself logged and reported, and the caller gets the
                // text failed. A null Throwable yields Throwable is null without rendering any
                // trace.
                logExceptionAndReport("Catch.GetStackTrace", other, true);
                entry = "failed";
            }
        }
        return entry;
    }

    /**
     * 日志输出
     */
    public static void logThrowable(Throwable e) {
        printLog(Log.ERROR, stackTraceOf(e));
    }
}
