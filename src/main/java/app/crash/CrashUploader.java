/*
 * Flattens crash data into one text record, inserts it into a named storage table, returns the
 * insert result as a long and sets the shared sending flag. A record is a series of "key:value"
 * pairs joined by "!@!", ending with a key_data pair.
 */
package app.crash;

import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import ct0000.ct0001.tasks.StatisticsService;

import java.util.Iterator;
import java.util.Map;

public class CrashUploader {
    public static boolean sending = false;

    public static long sendCrashReport(String table, String keyData, Map<String, Object> sqlData) {
        sending = true;
        // Fills in device info when sys_data is missing or empty, which writes into the caller's
        // map. Every value must be a String, or the casts throw ClassCastException.
        if (TextUtils.isEmpty((String)sqlData.get("sys_data"))) {
            sqlData.put("sys_data", StatisticsService.getInstance().getDeviceInfo().toString());
        }
        StringBuilder builder = new StringBuilder(200);
        Iterator iterator = sqlData.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            builder.append((String) entry.getKey()).append(":").append((String) entry.getValue()).append("!@!");
        }
        builder.append("key_data").append(":").append(keyData);
        return StatisticsService.getInstance().getStorage().insertRecord(table, builder.toString());
    }

    @WorkerThread
    public static long sendCrashReportWithData(String str, String str2, String keyData, String sqlData) {
        sending = true;
        StringBuilder builder = new StringBuilder("sys_data");
        builder.append(":");
        builder.append(TextUtils.isEmpty(str) ? StatisticsService.getInstance().getDeviceInfo().toString() : str).append("!@!");

        builder.append(str2).append(":").append(keyData).append("!@!");
        builder.append("key_data").append(":").append(sqlData);
        return StatisticsService.getInstance().getStorage().insertRecord(str2, builder.toString());
    }
}
