/*
 * Drains one queue of stored statistics records to the uploader, or, for two special queue types,
 * hands off to the native crash reporter or the log file uploader instead. The static sendingKeys
 * list lets only one sender per queue type run at a time: doWork claims the type, does its work,
 * then releases it in finally. Ordinary records are split on "!@!" into "key:value" parts, turned
 * into a map and sent. A record is deleted when it is empty, has the wrong number of parts, or was
 * sent successfully.
 */
package app.upload;

import android.database.Cursor;
import android.text.TextUtils;

import com.mivaro.statistics.CloudytraceLogFileUploadListener;

import ct0000.ct0001.tasks.StatisticsService;
import ct0000.ct0001.ct0000.upload.StatUploader;
import ct0000.ct0001.ct0000.database.LogFileHelper;
import ct0000.ct0001.ct0000.database.StatisticDatabaseHelper;
import app.monitor.executor.SafeRunnable;
import app.crash.KeyValueStore;
import app.crash.NativeCrashReporter;
import app.crash.TraceLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QueueSender extends SafeRunnable {
    public StatUploader uploader;
    public CloudytraceLogFileUploadListener logUploadListener;
    public KeyValueStore database;
    public String queueType;
    /**
     * Queue types that currently have a sender running, shared by every instance; each access
     * locks on the list itself.
     */
    public static final List<String> sendingKeys = new ArrayList<>(20);

    public QueueSender(String queueType) {
        this(queueType, null);
    }

    public QueueSender(String queueType, CloudytraceLogFileUploadListener listener) {
        super(queueType);
        this.queueType = queueType;
        database = StatisticsService.getInstance().getStorage();
        uploader = StatisticsService.getInstance().getUploader();
        logUploadListener = listener;
    }

    /**
     * Returns "" instead of failing when the cursor lacks the column, so a missing value column
     * makes every record look empty and get deleted.
     */
    public static String getColumnValue(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index >= 0 ? cursor.getString(index) : "";
    }

    @Override
    public void doWork() {
        // True means another sender already holds this queue type; returning before the try keeps
        // this instance from reaching unmarkSending and releasing a claim it does not own.
        if (tryMarkSending()) {
            return;
        }
        Cursor cursor = null;
        try {
            if ("sendQueueNativeCrash".equals(queueType)) {
                NativeCrashReporter.sendNativeCrashes(StatisticsService.appContext, StatisticsService.getInstance().getDeviceInfo().toString());
            } else if ("sendQueueLogFile".equals(queueType)) {
                LogFileHelper.uploadLogFiles(logUploadListener);
            } else {
                cursor = database.queryRecordsByType(queueType);
                while (cursor.moveToNext()) {
                    String value = getColumnValue(cursor, "value");
                    int idx = cursor.getColumnIndex("_id");
                    int id = idx >= 0 ? cursor.getInt(idx) : -1;
                    if (TextUtils.isEmpty(value)) {
                        database.removeRecord(id);
                        continue;
                    }
                    String[] parts = value.split("!@!");
                    // 系统信息记录应有6段，其余记录应有3段，不符合的直接删除
                    int validSize = "sendQueueSysInfo".equals(queueType) ? 6 : 3;
                    if (parts.length != validSize) {
                        database.removeRecord(id);
                        continue;
                    }
                    Map<String, Object> map = null;
                    map = parts.length == 0 ? null : new HashMap<String, Object>();
                    for (String part : parts) {
                        // Only the first colon splits, and a part with no colon or a leading colon
                        // is dropped: "ts:12:30" gives key "ts" and value "12:30", while ":x" is
                        // skipped.
                        int split = part.indexOf(":");
                        if (split > 0) {
                            String k = part.substring(0, split);
                            String v = part.substring(split + 1);
                            map.put(k, v);
                        }
                    }
                    boolean success = false;
                    // If no part yielded a key, nothing is sent and the record stays in the store.
                    if (map != null && map.size() != 0) {
                        String ui = "";
                        // key_data is taken out of the map and passed as the uploader's separate
                        // string argument.
                        if (map.containsKey("key_data")) {
                            ui = (String) map.get("key_data");
                            map.remove("key_data");
                        }
                        success = uploader.send(queueType, ui, map, false);
                    }

                    // A record whose send fails is left in place, so a later run of this queue
                    // finds it again.
                    if (success) {
                        database.removeRecord(id);
                    }
                }
            }
        } catch (Throwable e) {
            TraceLog.logThrowable(e);
        } finally {
            StatisticDatabaseHelper.closeQuietly(cursor);
            unmarkSending();
        }
    }

    /**
     * The check and the claim happen inside one synchronized block, so two threads cannot both see
     * the type as free and both start sending.
     */
    public final boolean tryMarkSending() {
        boolean sending = false;
        synchronized (sendingKeys) {
            if (sendingKeys.contains(queueType)) {
                sending = true;
            } else {
                sendingKeys.add(queueType);
                sending = false;
            }
        }
        return sending;
    }

    public final void unmarkSending() {
        synchronized (sendingKeys) {
            sendingKeys.remove(queueType);
        }
    }

    @Override
    public int hashCode() {
        return queueType.hashCode();
    }
}
