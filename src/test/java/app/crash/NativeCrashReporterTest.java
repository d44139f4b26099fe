/*
 * Checks the upload of native crash dumps. A dump written to the SDK's dump directory is picked up
 * by a QueueSender for sendQueueNativeCrash on the HTTP executor. It is zipped together with a
 * sysData.txt, sent to the nativecrash endpoint, and both the dump and the zip are removed. While
 * offline, the dump is still zipped and removed, but the zip stays until a later run sends it.
 */
package app.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.monitor.executor.ExecutorPools;
import app.upload.QueueSender;
import com.ixraren.tvsports.stubserver.CollectorService.UploadedFile;
import com.mivaro.statistics.StatisticsTestBase;
import ct0000.ct0001.tasks.StatisticsService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class NativeCrashReporterTest extends StatisticsTestBase {

    /**
     * Returns the file so its lastModified time can be used to build the expected zip name.
     */
    private static File dump(String name, String content) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File file = new File(NativeCrashReporter.getNativeDumpDir(app), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    /**
     * Maps each entry name to its UTF-8 text. An IOException is rethrown unchecked so the helper
     * can be called inside the lambdas given to await.
     */
    private static Map<String, String> unzip(byte[] zip) {
        Map<String, String> entries = new HashMap<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            // getNextEntry returns null after the last entry, which ends the loop.
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // A ZipInputStream reports end of stream at the end of the current entry, so
                // transferTo copies just this entry.
                in.transferTo(out);
                entries.put(entry.getName(), out.toString("UTF-8"));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return entries;
    }

    /** The upload whose zip holds the dump of that name. */
    private static UploadedFile upload(String dumpName) {
        // Returns the first nativecrash upload whose zip holds the named dump, or null; the
        // offline check relies on that null.
        for (UploadedFile file : server.collector.files("nativecrash")) {
            if (unzip(file.content).containsKey(dumpName)) {
                return file;
            }
        }
        return null;
    }

    private static String[] zipDir() {
        return new File(NativeCrashReporter.getZipDumpDir(RuntimeEnvironment.getApplication())).list();
    }

    @Test
    public void dumpsAreZippedWithTheSysDataUploadedAndDeleted() throws Exception {
        File file = dump("crash1.dmp", "MDMP minidump body");
        // The expected name is the compact time of the dump's modification, then the stored device
        // ID, then "-1.zip", joined by dashes.
        String zipName = StatUtils.formatCompactTime(file.lastModified()) + "-"
                + StatisticsService.getInstance().getStorage().getValue("sysDeviceID") + "-1.zip";
        ExecutorPools.getHttpExecutor().execute(new QueueSender("sendQueueNativeCrash"));

        assertTrue(await(() -> upload("crash1.dmp") != null));
        UploadedFile upload = upload("crash1.dmp");
        assertEquals(zipName, upload.name);
        Map<String, String> entries = unzip(upload.content);
        assertEquals("MDMP minidump body", entries.get("crash1.dmp"));
        // The first line of sysData.txt is the Base64 of the device info string.
        String sysData = entries.get("sysData.txt").split("\n")[0];
        assertEquals(StatisticsService.getInstance().getDeviceInfo().toString(),
                new String(StatUtils.decodeBase64(sysData), StandardCharsets.UTF_8));
        // The zip is deleted only once the upload succeeds, so the test waits for the directory to
        // empty.
        assertTrue(await(() -> zipDir().length == 0));
        assertFalse(file.exists());
    }

    @Test
    public void aZipThatCannotBeSentWaitsForTheNextRun() throws Exception {
        setOnline(false);
        File file = dump("crash2.dmp", "second dump");
        ExecutorPools.getHttpExecutor().execute(new QueueSender("sendQueueNativeCrash"));
        assertTrue(uploadsDone());
        // Offline, the dump is still consumed: the file is gone and exactly one zip waits.
        assertFalse(file.exists());
        assertEquals(1, zipDir().length);
        assertNull(upload("crash2.dmp"));

        setOnline(true);
        // The second run sends the zip left over from the first run, not a new dump.
        ExecutorPools.getHttpExecutor().execute(new QueueSender("sendQueueNativeCrash"));
        assertTrue(await(() -> upload("crash2.dmp") != null));
        assertEquals("second dump", unzip(upload("crash2.dmp").content).get("crash2.dmp"));
        assertTrue(await(() -> zipDir().length == 0));
    }
}
