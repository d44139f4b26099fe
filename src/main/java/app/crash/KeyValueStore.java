/*
 * Persists string key-values and typed records through the app's ContentResolver, with an LRU
 * memory cache in front of the key-value table. Writers update the cache at once and hand the
 * encrypted database write to dispatch. Readers check the cache first and, on a miss, query and
 * decrypt, then cache whatever they return, including the default. A second table holds typed
 * records, trimmed toward 500 rows per type on insert, which are read back by type and deleted by
 * id.
 */
package app.crash;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.annotation.WorkerThread;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import ct0000.ct0001.tasks.StatisticsService;
import ct0000.ct0001.ct0000.crypto.AesCipher;
import ct0000.ct0001.ct0000.database.LogFileHelper;
import ct0000.ct0001.ct0000.database.StatisticDatabaseHelper;
import app.monitor.executor.SafeRunnable;
import ct0000.text.StringBuilderUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class KeyValueStore {
    public ContentResolver resolver;
    /**
     * Capped at 5 MiB as measured by sizeOf below: each entry costs twice its character count plus
     * 40, so "abc" costs 46.
     */
    public LruCache<String, String> memoryCache;

    public KeyValueStore(Context context) {
        // Construction fails fast with a RuntimeException rather than leaving a store without a
        // resolver.
        if (context == null) {
            throw new RuntimeException("GeneralInformationGet init failed,context is null");
        } else {
            this.resolver = context.getContentResolver();
            if (this.resolver == null) {
                throw new RuntimeException("GeneralInformationGet init failed,mResolver is null");
            } else {
                this.memoryCache = new LruCache<String, String>(5242880) {
                    @Override
                    public int sizeOf(String key, String value) {
                        return value.length() * 2 + 40;
                    }
                };
            }
        }
    }

    // Database work is moved off the main thread
    public final void dispatch(SafeRunnable task) {
        if (task != null) {
            // On the main looper thread the task is posted, so the caller returns before the
            // database call runs; on any other thread it runs synchronously before dispatch
            // returns.
            boolean isMain = Thread.currentThread() == Looper.getMainLooper().getThread();
            if (isMain) {
                StatisticsService.getInstance().getMainHandler().post(task);
            } else {
                task.run();
            }

        }
    }

    public void putValue(final String key, final String value) {
        if (key != null) {
            // A null value is stored as "", so no cached or persisted value for a put key is null.
            String nonNullValue = value == null ? "" : value;
            this.memoryCache.put(key, nonNullValue);
            SafeRunnable task = new SafeRunnable() {
                @Override
                public void doWork() {
                    try {
                        ContentValues values = new ContentValues();
                        values.put("key", key);
                        // Only the value is encrypted; the key stays plain so that the "key=?"
                        // lookups elsewhere can match it.
                        values.put("value", AesCipher.getInstance().encryptString(nonNullValue, "YOUR_AES_KEY_16B"));
                        KeyValueStore.this.resolver.insert(LogFileHelper.KeyValueColumns.getContentUri(), values);
                    } catch (Exception e) {
                        TraceLog.logThrowable(e);
                    }

                }
            };
            this.dispatch(task);
        }

    }

    @WorkerThread
    public String getValueOrDefault(String key, String defaultValue) {
        String value = defaultValue == null ? "" : defaultValue;
        // A null here means a cache miss; a cached "" is a known empty value, not a miss.
        String memValue = (String) this.memoryCache.get(key);
        if (memValue == null) {
            Cursor cursor = null;

            try {
                cursor = this.resolver.query(LogFileHelper.KeyValueColumns.getContentUri(), new String[]{"value"}, "key=?", new String[]{key}, (String) null);
                // Only the first matching row is used, and the value is decrypted with the same
                // cipher and key that putValue used.
                if (cursor != null && cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex("value");
                    if (columnIndex >= 0) {
                        value = AesCipher.getInstance().decryptString(cursor.getString(columnIndex), "YOUR_AES_KEY_16B");
                    }
                }
            } catch (Exception e) {
                // A failing query or decryption deletes the row, so the next read finds nothing
                // and returns the default instead of failing again.
                this.resolver.delete(LogFileHelper.KeyValueColumns.getContentUri(), "key=?", new String[]{key});
                TraceLog.logWarn("获取key-value失败，删除key：" + key);
                TraceLog.logThrowable(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            // The result is cached even when it is only the default, so later misses for this key
            // skip the database.
            this.memoryCache.put(key, value);
        } else if (!"".equals(memValue)) {
            // A cached "" yields the caller's default: with "" cached and default "x", the result
            // is "x".
            value = memValue;
        }

        return value;
    }

    @WorkerThread
    public synchronized long insertRecord(String type, String value) {
        Cursor cursor = null;

        long result;
        try {
            // Keep at most 500 rows per type by dropping the oldest one
            cursor = this.resolver.query(LogFileHelper.RemainDataColumns.getContentUri(), new String[]{"_id"}, "dataType=?", new String[]{type}, "_id asc");
            // At most one oldest row (lowest _id) is removed per insert, so a type that already
            // holds 500 rows stays at 500.
            if (cursor != null && cursor.getCount() >= 500 && cursor.moveToFirst()) {
                TraceLog.logWarn(type + " type data > max value,remove old data");
                this.resolver.delete(LogFileHelper.RemainDataColumns.getContentUri(), "_id=?", new String[]{cursor.getString(cursor.getColumnIndex("_id"))});
            }

            ContentValues ret = new ContentValues();
            ret.put("dataType", type);
            ret.put("value", value);
            Uri uri = this.resolver.insert(LogFileHelper.RemainDataColumns.getContentUri(), ret);
            // The new row id comes from the returned URI. Any failure, including a null URI,
            // yields -1.
            long id = ContentUris.parseId(uri);
            return id;
        } catch (Exception e) {
            TraceLog.logThrowable(e);
            result = -1L;
        } finally {
            StatisticDatabaseHelper.closeQuietly(cursor);
        }

        return result;
    }

    public void removeValue(final String key) {
        // The cache entry goes at once, so reads on this instance miss even before the delete task
        // has run.
        this.memoryCache.remove(key);
        SafeRunnable task = new SafeRunnable() {
            @Override
            public void doWork() {
                KeyValueStore.this.resolver.delete(LogFileHelper.KeyValueColumns.getContentUri(), "key=?", new String[]{key});
            }
        };
        this.dispatch(task);
    }

    public void appendValue(final String key, final String value) {
        SafeRunnable task = new SafeRunnable() {
            @Override
            public void doWork() {
                // The read and the write both happen inside the task. Old "a" with value "b"
                // becomes "a#@#b", and an empty old value is simply replaced.
                String oldValue = KeyValueStore.this.getValue(key);
                if (TextUtils.isEmpty(oldValue)) {
                    KeyValueStore.this.putValue(key, value);
                } else {
                    StringBuilder sb = new StringBuilder(oldValue);
                    sb.append("#@#").append(value);
                    KeyValueStore.this.putValue(key, sb.toString());
                }

            }
        };
        this.dispatch(task);
    }

    public void putAllValues(final ContentValues contentValues) {
        if (contentValues != null) {
            Iterator iterator = contentValues.valueSet().iterator();

            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                // Entries are cached on the caller's thread; entries whose key or value is null
                // are not cached.
                if (entry.getKey() != null && entry.getValue() != null) {
                    this.memoryCache.put((String) entry.getKey(), (String) entry.getValue());
                }
            }

            SafeRunnable task = new SafeRunnable() {
                @Override
                public void doWork() {
                    try {
                        ArrayList list = new ArrayList();
                        // Every entry is encrypted into one batch and written with a single
                        // bulkInsert. An exception on any entry drops the whole batch and is only
                        // logged, while the cache already holds the new values.
                        for (Map.Entry<String, Object> entry : contentValues.valueSet()) {
                            ContentValues cv = new ContentValues();
                            cv.put("key", entry.getKey());
                            cv.put("value", AesCipher.getInstance().encryptString((String) entry.getValue(), "YOUR_AES_KEY_16B"));
                            list.add(cv);
                        }

                        ContentValues[] valuesArray = new ContentValues[list.size()];
                        list.toArray(valuesArray);
                        KeyValueStore.this.resolver.bulkInsert(LogFileHelper.KeyValueColumns.getContentUri(), valuesArray);
                    } catch (Exception e) {
                        TraceLog.logThrowable(e);
                    }

                }
            };
            this.dispatch(task);
        }

    }

    @WorkerThread
    public String getValue(String key) {
        return this.getValueOrDefault(key, "");
    }

    public void removeRecord(final long id) {
        // A negative id, such as the -1 that insertRecord returns on failure, is ignored.
        if (id >= 0L) {
            SafeRunnable task = new SafeRunnable() {
                @Override
                public void doWork() {
                    int count = KeyValueStore.this.resolver.delete(LogFileHelper.RemainDataColumns.getContentUri(), "_id=?", new String[]{String.valueOf(id)});
                    // A count below 1 means no row had that id; this is logged but not retried.
                    if (count < 1) {
                        TraceLog.logWarn(StringBuilderUtil.newBuilder("删除失败Id:").append(id).toString());
                    }

                }
            };
            this.dispatch(task);
        }

    }

    @WorkerThread
    public Cursor queryRecordsByType(String type) {
        // No ordering is requested. The caller owns the returned cursor, which may be null, and
        // must close it.
        return this.resolver.query(LogFileHelper.RemainDataColumns.getContentUri(), (String[]) null, "dataType=?", new String[]{type}, (String) null);
    }
}
