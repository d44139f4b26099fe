/*
 * Copies each SharedPreferences entry into SQLite, then deletes the preferences file. Keys
 * starting with a per-queue id prefix become remain_data rows tagged with that queue's name, six
 * bare queue-name keys are skipped, and any other key becomes a key_value row. The work runs in
 * doWork as a SafeRunnable.
 */
package ct0000.ct0001.ct0000.database;

import static ct0000.ct0001.ct0000.database.LogFileHelper.KEY_VALUE_TABLE_NAME;
import static ct0000.ct0001.ct0000.database.LogFileHelper.REMAIN_DATA_TABLE_NAME;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import app.crash.TraceLog;
import ct0000.ct0001.ct0000.database.LogFileHelper.KeyValueColumns;
import ct0000.ct0001.ct0000.database.LogFileHelper.RemainDataColumns;
import app.monitor.executor.SafeRunnable;

import java.io.File;
import java.util.Map;

/**
 * 数据迁移器
 * <p>用于从旧版的SharedPreferences存储迁移数据到SQLite数据库</p>
 *
 */
public class SharedPrefsMigrator extends SafeRunnable {
    /**
     * Queue names written to the data-type column; the first six are also the bare keys that
     * doWork skips.
     */
    private static final String SEND_QUEUE_CRASH = "sendQueueCrash";
    private static final String SEND_QUEUE_CUSTOM = "sendQueueCustom";
    private static final String SEND_QUEUE_JSERROR = "sendQueueJsError";
    private static final String SEND_QUEUE_SYS = "sendQueueSysInfo";
    private static final String SEND_QUEUE_WEBVIEW = "sendQueueWebView";
    private static final String SEND_QUEUE_ANR = "sendQueueAnr";
    private static final String SEND_QUEUE_ADR = "sendQueueAdr";

    /**
     * Prefixes of per-record keys, each paired with the queue name at the same position, so a key
     * like sendcrash_id_42 goes to sendQueueCrash.
     */
    private static final String SP_KEY_SEND_QUEUE_CRASH = "sendcrash_id_";
    private static final String SP_KEY_SEND_QUEUE_CUS = "sendcus_id_";
    private static final String SP_KEY_SEND_QUEUE_JSERROR = "sendJs_id_";
    private static final String SP_KEY_SEND_QUEUE_SYS = "sendsys_id_";
    private static final String SP_KEY_SEND_QUEUE_WEBVIEW = "sendweb_id_";
    private static final String SP_KEY_SEND_QUEUE_ANR = "sendanr_id_";
    private static final String SP_KEY_SEND_QUEUE_ADR = "sendadr_id_";

    private static final String STATISTIC_DB_HELPER = "StatisticDatabaseHelper:";

    /** SharedPreferences实例 */
    public final SharedPreferences sharedPreferences;
    /** 迁移目标数据库 */
    public final SQLiteDatabase sqlUtils;
    /** SharedPreferences文件引用 */
    public final File prefsFile;
    /**
     * 构造函数
     */
    public SharedPrefsMigrator(StatisticDatabaseHelper databaseHelper
            , SharedPreferences sharedPreferences
            , SQLiteDatabase sqlUtils
            , File prefsFile) {
        this.sharedPreferences = sharedPreferences;
        this.sqlUtils = sqlUtils;
        this.prefsFile = prefsFile;
    }
    /**
     * 执行数据迁移操作
     */
    @Override
    public void doWork() {
        // getAll returns the whole store. Values are stringified with String.valueOf, so true is
        // stored as "true" and null as "null".
        Map<String, ?> allKeys = sharedPreferences.getAll();
        ContentValues values;
        for (String key : allKeys.keySet()) {
            String v = String.valueOf(allKeys.get(key));
            // sendQueueAdr is not in this list, so a bare key with that name falls through to the
            // key_value copy below.
            if (SEND_QUEUE_CRASH.equals(key) || SEND_QUEUE_CUSTOM.equals(key) || SEND_QUEUE_JSERROR.equals(key) || SEND_QUEUE_SYS.equals(key) || SEND_QUEUE_WEBVIEW.equals(key) || SEND_QUEUE_ANR.equals(key)) {
                //无意义的跳过
                continue;
            }
            // Prefix checks run in order and the first match wins; no prefix is a prefix of
            // another, so the order never changes the outcome.
            if (key.startsWith(SP_KEY_SEND_QUEUE_CRASH)) {
                values = new ContentValues();
                values.put(RemainDataColumns.DATA_TYPE, SEND_QUEUE_CRASH);
                values.put(RemainDataColumns.DATA, v);
                sqlUtils.insert(REMAIN_DATA_TABLE_NAME, null, values);
                continue;
            }
            if (key.startsWith(SP_KEY_SEND_QUEUE_CUS)) {
                values = new ContentValues();
                values.put(RemainDataColumns.DATA_TYPE, SEND_QUEUE_CUSTOM);
                values.put(RemainDataColumns.DATA, v);
                sqlUtils.insert(REMAIN_DATA_TABLE_NAME, null, values);
                continue;
            }
            if (key.startsWith(SP_KEY_SEND_QUEUE_JSERROR)) {
                values = new ContentValues();
                values.put(RemainDataColumns.DATA_TYPE, SEND_QUEUE_JSERROR);
                values.put(RemainDataColumns.DATA, v);
                sqlUtils.insert(REMAIN_DATA_TABLE_NAME, null, values);
                continue;
            }
            if (key.startsWith(SP_KEY_SEND_QUEUE_SYS)) {
                values = new ContentValues();
                values.put(RemainDataColumns.DATA_TYPE, SEND_QUEUE_SYS);
                values.put(RemainDataColumns.DATA, v);
                sqlUtils.insert(REMAIN_DATA_TABLE_NAME, null, values);
                continue;
            }
            if (key.startsWith(SP_KEY_SEND_QUEUE_WEBVIEW)) {
                values = new ContentValues();
                values.put(RemainDataColumns.DATA_TYPE, SEND_QUEUE_WEBVIEW);
                values.put(RemainDataColumns.DATA, v);
                sqlUtils.insert(REMAIN_DATA_TABLE_NAME, null, values);
                continue;
            }
            if (key.startsWith(SP_KEY_SEND_QUEUE_ANR)) {
                values = new ContentValues();
                values.put(RemainDataColumns.DATA_TYPE, SEND_QUEUE_ANR);
                values.put(RemainDataColumns.DATA, v);
                sqlUtils.insert(REMAIN_DATA_TABLE_NAME, null, values);
                continue;
            }
            if (key.startsWith(SP_KEY_SEND_QUEUE_ADR)) {
                values = new ContentValues();
                values.put(RemainDataColumns.DATA_TYPE, SEND_QUEUE_ADR);
                values.put(RemainDataColumns.DATA, v);
                sqlUtils.insert(REMAIN_DATA_TABLE_NAME, null, values);
                continue;
            }
            // Keys matching no prefix are copied with their original name into key_value.
            values = new ContentValues();
            values.put(KeyValueColumns.KEY, key);
            values.put(KeyValueColumns.VALUE, v);
            sqlUtils.insert(KEY_VALUE_TABLE_NAME, null, values);
        }
        // Deletion comes after the loop, so an exception thrown mid-loop leaves the preferences
        // file in place.
        if (prefsFile.exists()) {
            boolean result = prefsFile.delete();
            TraceLog.logVerbose(STATISTIC_DB_HELPER + "录入旧版本数据后删除SharedPreferences 结果：" + result);
        }
    }
}
