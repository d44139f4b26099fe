/*
 * Tests two upload paths against the collector, under settings that turn the client log on and set
 * logSamp to 0. mobileClientLog lines are zipped and uploaded once the app goes to the background.
 * uploadLogFile zips a folder and reports progress codes through a callback; it deletes the folder
 * once uploaded, reports missing or empty folders, and puts off normal uploads. logFolder and
 * description build the inputs, and logOf and unzip read the uploaded zips back.
 */
package com.mivaro.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ixraren.tvsports.stubserver.CollectorService.UploadedFile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Client log lines and log-folder uploads. The settings turn the client log on, and sample
 * urgent log folders but not normal ones.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LogUploadTest extends StatisticsTestBase {

    @BeforeClass
    public static void logSettings() {
        // Every "}]}" in the text gets ",\"appLogCollect\":2" inserted before its final brace.
        server.collector.setSettings(FULL_COLLECTION.replace("\"logSamp\":1", "\"logSamp\":0")
                .replace("}]}", "}],\"appLogCollect\":2}"));
    }

    @Test
    public void clientLogLinesAreZippedAndUploadedWhenTheAppGoesToTheBackground() throws Exception {
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        StringBuilder longLine = new StringBuilder();
        // Adds ten characters at a time until the line is 4100 characters long.
        while (longLine.length() < 4100) {
            longLine.append("0123456789");
        }
        CloudytraceStatisticsProcessor.mobileClientLog("player error\ncode 7");
        CloudytraceStatisticsProcessor.mobileClientLog(longLine.toString());
        // Pausing and stopping the Activity sends the app to the background, which starts the
        // flush.
        activity.pause().stop();
        // The SDK flushes 300 ms after the app has left the foreground.
        ShadowSystemClock.advanceBy(Duration.ofMillis(300));

        assertTrue("a client log zip reaches the collector", await(() -> logOf(server.collector.files("clientlog")) != null));
        String[] lines = logOf(server.collector.files("clientlog")).split("\n");
        assertEquals(2, lines.length);
        // Each line is a millisecond timestamp, a tab, then the message, with the embedded newline
        // written as " | ".
        assertTrue(lines[0], lines[0].matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3}\tplayer error \\| code 7"));
        // The 4100-character line is cut to 4000 characters plus "...".
        assertEquals(longLine.substring(0, 4000) + "...", lines[1].split("\t")[1]);
    }

    @Test
    public void logFolderIsZippedUploadedAndDeleted() throws Exception {
        File folder = logFolder("player_logs");
        List<Integer> codes = new CopyOnWriteArrayList<>();

        assertTrue(CloudytraceStatisticsProcessor.uploadLogFile(folder.getPath(), description("black screen"),
                true, true, true, codes::add));

        assertTrue("the upload is reported", await(() -> codes.contains(0)));
        // The accepted upload reports 1 when zipped, then 0 when uploaded, in that order.
        assertEquals(Arrays.asList(1, 0), codes);
        List<UploadedFile> files = server.collector.files("logfile");
        UploadedFile upload = files.get(files.size() - 1);
        assertTrue(upload.name, upload.name.endsWith("_player_logs.zip"));
        Map<String, String> entries = unzip(upload.content);
        assertEquals("decoder stalled", entries.get("decode.log"));
        // The description map is written into packageInfo.json inside the zip.
        assertTrue(entries.get("packageInfo.json"), entries.get("packageInfo.json").contains("\"problem\":\"black screen\""));
        assertFalse("the source folder is deleted", folder.exists());
    }

    @Test
    public void logFolderErrorsAndSamplingRules() throws Exception {
        List<Integer> codes = new CopyOnWriteArrayList<>();
        File empty = new File(RuntimeEnvironment.getApplication().getFilesDir(), "empty");
        assertTrue(empty.mkdirs());

        CloudytraceStatisticsProcessor.uploadLogFile(empty.getPath() + "_missing", "", true, true, false, codes::add);
        assertTrue("a missing folder is reported", await(() -> codes.size() == 1));
        CloudytraceStatisticsProcessor.uploadLogFile(empty.getPath(), "", true, true, false, codes::add);
        assertTrue("an empty folder is reported", await(() -> codes.size() == 2));
        // The missing folder reports 102 and the empty one 101. Each call is awaited before the
        // next, which fixes the order.
        assertEquals(Arrays.asList(102, 101), codes);

        // Normal log folders are not sampled: refused when sampling applies, queued when not.
        assertTrue(CloudytraceStatisticsProcessor.isLogFileSampling(true));
        assertFalse(CloudytraceStatisticsProcessor.isLogFileSampling(false));
        File folder = logFolder("epg_logs");
        codes.clear();
        assertFalse(CloudytraceStatisticsProcessor.uploadLogFile(folder.getPath(), "", true, false, true, codes::add));
        // Both calls use the same folder. The refused call reports no code, so code 1 can only
        // come from the accepted one.
        assertTrue(CloudytraceStatisticsProcessor.uploadLogFile(folder.getPath(), "", false, false, true, codes::add));
        assertTrue("the folder is zipped", await(() -> codes.contains(1)));
        // A normal upload waits up to a minute, then waits for Wi-Fi: the device is on mobile data.
        assertTrue("the upload is put off", await(() -> {
            // Each poll moves the shadow clock a minute forward to pass the wait. Code 2 then
            // marks the upload as put off, and the folder is kept because nothing was uploaded.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(60));
            return codes.size() == 2;
        }));
        assertEquals(Arrays.asList(1, 2), codes);
        assertTrue(folder.exists());
    }

    private static File logFolder(String name) throws Exception {
        File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        // mkdirs returns false if the folder already exists, so a leftover folder fails the test
        // here.
        assertTrue(folder.mkdirs());
        try (FileOutputStream out = new FileOutputStream(new File(folder, "decode.log"))) {
            out.write("decoder stalled".getBytes(StandardCharsets.UTF_8));
        }
        return folder;
    }

    private static HashMap<String, Object> description(String problem) {
        HashMap<String, Object> describe = new HashMap<>();
        describe.put("problem", problem);
        return describe;
    }

    /**
     * The client log in the uploaded zips, or null.
     */
    private static String logOf(List<UploadedFile> uploads) throws Exception {
        // Returns the first .log entry that contains "player error", after checking that the same
        // zip also holds packageInfo.json.
        for (UploadedFile upload : uploads) {
            for (Map.Entry<String, String> entry : unzip(upload.content).entrySet()) {
                if (entry.getKey().endsWith(".log") && entry.getValue().contains("player error")) {
                    assertTrue(unzip(upload.content).containsKey("packageInfo.json"));
                    return entry.getValue();
                }
            }
        }
        return null;
    }

    private static Map<String, String> unzip(byte[] zip) throws Exception {
        Map<String, String> entries = new HashMap<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            // Each entry is read to its end in 4096-byte chunks and decoded as UTF-8. If two
            // entries share a name, the later one wins.
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int read = in.read(buffer); read > 0; read = in.read(buffer)) {
                    out.write(buffer, 0, read);
                }
                entries.put(entry.getName(), out.toString("UTF-8"));
            }
        }
        return entries;
    }
}
