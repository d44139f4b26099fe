/*
 * Small StringBuilder helpers used to build log text in chained calls, plus a collection switch
 * derived from the StatisticsService singleton.
 */
package ct0000.text;

import ct0000.ct0001.tasks.StatisticsService;
import ct0000.ct0001.ct0000.database.LogFileHelper;

public class StringBuilderUtil {
    public static StringBuilder newBuilder(String text) {
        StringBuilder sb = new StringBuilder();
        sb.append(text);
        return sb;
    }

    public static StringBuilder appendLong(StringBuilder sb, long value, String first, String second) {
        sb.append(value);
        sb.append(first);
        sb.append(second);
        return sb;
    }

    // Appends text and separator to sb, then suffix to target; returns target.
    public static StringBuilder appendSeparated(StringBuilder sb, String text, char separator, StringBuilder target, String suffix) {
        // The task classes pass the same builder as sb and target, so one call appends text, the
        // separator and the suffix in that order.
        sb.append(text);
        sb.append(separator);
        target.append(suffix);
        return target;
    }

    public static StringBuilder appendAll(StringBuilder sb, String first, String second, String third) {
        sb.append(first);
        sb.append(second);
        sb.append(third);
        return sb;
    }

    public static boolean isEnabled() {
        // The result is whatever LogFileHelper.not returns for the singleton's isReadyToCollect
        // value.
        return LogFileHelper.not(StatisticsService.getInstance().isReadyToCollect());
    }
}
