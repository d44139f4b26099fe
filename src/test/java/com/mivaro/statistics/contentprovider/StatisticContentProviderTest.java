/*
 * Tests the SDK's key-value and remain_data tables through its content provider. A value the SDK
 * writes is stored encrypted, and a fresh KeyValueStore reads it back in plain text. A row that
 * cannot be decrypted is deleted on read and answered with the default. A URI outside the
 * provider's tables gets null from insert and query and -1 from delete. Records of one type are
 * capped at 500; once the cap is passed, the first record of that type is removed and other types
 * keep their rows.
 */
package com.mivaro.statistics.contentprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import app.crash.KeyValueStore;
import com.mivaro.statistics.CloudytraceStatisticsProcessor;
import com.mivaro.statistics.StatisticsTestBase;
import ct0000.ct0001.ct0000.database.LogFileHelper;
import ct0000.ct0001.tasks.StatisticsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StatisticContentProviderTest extends StatisticsTestBase {

    /**
     * Queries the provider directly rather than through KeyValueStore, so it returns the stored
     * text as it is; null when no row has the key.
     */
    private static String rawValue(String key) {
        try (Cursor cursor = resolver().query(LogFileHelper.KeyValueColumns.getContentUri(),
                new String[]{"value"}, "key=?", new String[]{key}, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    private static ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    @Test
    public void userInfoIsStoredEncryptedAndReadBackPlain() {
        CloudytraceStatisticsProcessor.setUserId("fan-42", "gold", "1");
        // setUserId posts its write to the work thread; running that thread stores the row before
        // it is read.
        idleWork();

        String stored = rawValue("userId");
        assertTrue(stored != null && !stored.contains("fan-42"));
        // A new store has an empty cache, as in the next process.
        KeyValueStore store = new KeyValueStore(RuntimeEnvironment.getApplication());
        assertEquals("fan-42", store.getValue("userId"));
        assertEquals("gold", store.getValue("userLevel"));
    }

    @Test
    public void unreadableRowsAreDroppedAndEachTypeIsCapped() {
        ContentValues plain = new ContentValues();
        plain.put("key", "broken");
        plain.put("value", "not encrypted");
        resolver().insert(LogFileHelper.KeyValueColumns.getContentUri(), plain);
        // The row was inserted without encryption, so reading it fails, the default comes back and
        // the row is deleted; the next line confirms the deletion.
        assertEquals("fallback", new KeyValueStore(RuntimeEnvironment.getApplication()).getValueOrDefault("broken", "fallback"));
        assertNull(rawValue("broken"));

        // The path "other" names none of the provider's tables.
        Uri other = Uri.parse("content://" + LogFileHelper.getAuthority(null) + "/other");
        assertNull(resolver().insert(other, plain));
        assertNull(resolver().query(other, null, null, null, null));
        assertEquals(-1, resolver().delete(other, null, null));

        KeyValueStore store = StatisticsService.getInstance().getStorage();
        // The first record's id is kept to check later that this record was evicted.
        long first = store.insertRecord("sendQueueAcs", "a:1!@!b:2!@!key_data:");
        store.insertRecord("sendQueueFst", "a:1!@!b:2!@!key_data:");
        // With these 500, there are 501 sendQueueAcs rows inserted, one over the cap; the single
        // sendQueueFst row shows that the cap counts each type separately.
        for (int i = 1; i <= 500; i++) {
            store.insertRecord("sendQueueAcs", "a:" + i + "!@!b:2!@!key_data:");
        }
        assertEquals(500, remainRows("sendQueueAcs"));
        assertEquals(1, remainRows("sendQueueFst"));
        try (Cursor cursor = store.queryRecordsByType("sendQueueAcs")) {
            while (cursor.moveToNext()) {
                assertFalse(cursor.getLong(cursor.getColumnIndex("_id")) == first);
            }
        }
    }
}
