/*
 * Opens the version 2 SQLite database that backs the key_value table, whose keys are unique, and
 * the remain_data table. When the database is first created, it looks for an older
 * SharedPreferences file and, if one exists, hands it to SharedPrefsMigrator on the HTTP executor
 * together with the open database. Upgrading from below version 2 deletes all rows in both tables.
 */
package ct0000.ct0001.ct0000.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mivaro.statistics.CloudytraceStatisticsProcessor;

import app.crash.TraceLog;
import app.monitor.executor.ExecutorPools;

import java.io.File;

public class StatisticDatabaseHelper extends SQLiteOpenHelper {

    public Context context;

    public StatisticDatabaseHelper(Context context) {
        super(context, "statistic_cloudytrace.db", null, 2);
        this.context = context;
    }

    /**
     * Null cursors are ignored and errors on close are swallowed, so this can run in finally
     * blocks.
     */
    public static final void closeQuietly(Cursor cursor) {
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception e) {
            }
        }

    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL("create table key_value (_id INTEGER primary key autoincrement,key text unique not null,value text)");
        database.execSQL("create table remain_data (_id INTEGER primary key autoincrement,dataType text,value text)");
        database.execSQL("drop index if exists key_index");
        database.execSQL("create unique index key_index on key_value(key)");
        // SQLiteOpenHelper sets the version only after onCreate returns, so a freshly created
        // database still reads 0 here.
        int version = database.getVersion();

        try {
            if (version == 0) {
                // Data of an older release lived in SharedPreferences; migrate it off the main thread
                String path = this.context.getFilesDir().getParent() + "/shared_prefs/" + CloudytraceStatisticsProcessor.class.getCanonicalName() + ".xml";
                File file = new File(path);
                if (!file.exists()) {
                    TraceLog.logVerbose("StatisticDatabaseHelper:没有旧版本SharedPreferences 直接返回");
                    // Returning skips only the migration; the tables and index already exist.
                    return;
                }

                SharedPreferences sp = this.context.getSharedPreferences(CloudytraceStatisticsProcessor.class.getCanonicalName(), 0);
                // The migration runs asynchronously, so onCreate returns before the old
                // preferences have been copied.
                ExecutorPools.getHttpExecutor().execute(new SharedPrefsMigrator(this, sp, database, file));
            }
        } catch (Exception e) {
            TraceLog.logError("第一次创建数据库，读入SharedPreferences出错！");
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        if (oldVersion < 2) {
            try {
                // Any version below 2 loses all stored rows instead of converting them.
                database.execSQL("DELETE FROM key_value");
                database.execSQL("DELETE FROM remain_data");
                // Marking the version as 2 lets the check below pass once both deletes succeed.
                oldVersion = 2;
            } catch (Exception e) {
                TraceLog.logError("升级数据库，删除余留无效数据失败!");
            }
        }

        if (oldVersion != newVersion) {
            // Reached when a delete failed, leaving oldVersion below 2, or when newVersion is
            // anything other than 2.
            throw new IllegalStateException("Error upgrading the database to version " + newVersion);
        }
    }
}
