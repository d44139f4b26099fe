/*
 * Tests CloudytraceLog's in-memory line cache. Each level call adds a line of the form "(n) L/tag
 * message", and getLogs joins the lines with newlines. A crash posted through postErrorData
 * carries the Base64 of that text as its last field. The second test pins the cache's line count
 * and line length.
 */
package com.mivaro.statistics;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CloudytraceLogTest extends StatisticsTestBase {

    private static String repeat(char c, int count) {
        // Builds count NUL characters and replaces each one with c; a count of 0 gives an empty
        // string.
        return new String(new char[count]).replace('\0', c);
    }

    @Test
    public void logLinesAreKeptAndAttachedToCrashReports() throws Exception {
        CloudytraceLog.d("Player", "d-line");
        CloudytraceLog.e("Player", "e-line");
        CloudytraceLog.i("Player", "i-line");
        CloudytraceLog.v("Player", "v-line");
        CloudytraceLog.w("Player", "w-line");
        CloudytraceLog.wtf("Player", "wtf-line");
        String logs = CloudytraceLog.getLogs();
        // (?s) lets .* cross newlines, so other lines may come between these. The six lines must
        // still appear in this order, and the wtf call is tagged WTF.
        assertTrue(logs, logs.matches("(?s).*\\(\\d+\\) D/Player d-line\n.*E/Player e-line\n.*I/Player i-line\n"
                + ".*V/Player v-line\n.*W/Player w-line\n.*WTF/Player wtf-line\n"));
        CloudytraceStatisticsProcessor.postErrorData("java.lang.IllegalStateException: player");
        // The report's last field is the Base64 of the cached lines.
        assertNotNull(awaitPayload("sendQueueCrash", "crash_data", "|" + Base64.encodeToString(logs.getBytes(UTF_8), Base64.NO_WRAP)));
    }

    @Test
    public void theCacheKeepsTheLast100LinesCutTo199Characters() {
        CloudytraceLog.i("Old", "first");
        // 200 characters exceed the limit and are cut to 199, while the 199-character line is kept
        // whole.
        CloudytraceLog.w("Cut", repeat('x', 200));
        CloudytraceLog.w("Whole", repeat('y', 199));
        // A null message still adds a line. With 1 + 1 + 1 + 1 + 98 = 102 lines, the cache keeps
        // 100, so "first" and the null line drop out and the cut line becomes lines[0].
        CloudytraceLog.e("Null", null);
        for (int i = 0; i < 98; i++) {
            CloudytraceLog.v("Fill", "n" + i);
        }
        String[] lines = CloudytraceLog.getLogs().split("\n");
        assertEquals(100, lines.length);
        assertTrue(lines[0], lines[0].endsWith(" W/Cut " + repeat('x', 199)));
        assertTrue(lines[1], lines[1].endsWith(" W/Whole " + repeat('y', 199)));
        assertTrue(lines[2], lines[2].endsWith(" V/Fill n0"));
    }
}
