/*
 * Checks that crash reports reach the collector in three cases: an uncaught exception on a worker
 * thread, a posted error that is stored while offline and sent after a simulated restart, and
 * errors the SDK hands on to the handler it replaced. Each case reads the sendQueueCrash forms the
 * collector received and counts the stored rows still left for that queue.
 */
package app.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import app.device.monitor.ActivityLifecycleTracker;
import app.device.monitor.RuntimeInfo;
import com.mivaro.statistics.CloudytraceConfig;
import com.mivaro.statistics.CloudytraceStatisticsProcessor;
import com.mivaro.statistics.StatisticsTestBase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CrashHandlerTest extends StatisticsTestBase {

    /** Whether the collector has received a crash whose report starts and goes on so. */
    private static boolean reported(String start, String text) {
        // The crash_data field is split on an escaped pipe because split takes a regex. The report
        // text is the Base64 field at index 15, the sixteenth field.
        for (Map<String, String> form : server.collector.received("sendQueueCrash")) {
            String report = new String(StatUtils.decodeBase64(form.get("crash_data").split("\\|")[15]));
            if (report.startsWith(start) && report.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void anUncaughtExceptionIsStoredAndUploaded() throws Exception {
        // Nothing catches it but the default handler the SDK installed.
        Thread worker = new Thread(() -> {
            // The thread has no handler of its own, so this throw reaches the default
            // uncaught-exception handler.
            throw new IllegalStateException("boom in worker");
        });
        worker.start();
        // The join is capped at 10 seconds. The upload is not done when join returns, so it is
        // polled for afterwards.
        worker.join(10000);

        // A Java crash report starts with "versionName=". The posted error in the next test starts
        // with "#dart#".
        assertTrue(await(() -> reported("versionName=", "IllegalStateException: boom in worker")));
        assertTrue(await(() -> remainRows("sendQueueCrash") == 0));
    }

    @Test
    public void aCrashThatCouldNotBeSentGoesOutOnTheNextStart() throws Exception {
        // While offline, the error is kept as one stored row and nothing reaches the collector.
        setOnline(false);
        CloudytraceStatisticsProcessor.postErrorData("dart stack line");
        assertTrue(uploadsDone());
        assertEquals(1, remainRows("sendQueueCrash"));
        assertFalse(reported("#dart#", "dart stack line"));

        // The next process: the Application starts the SDK, then its first activity starts.
        setOnline(true);
        Application app = RuntimeEnvironment.getApplication();
        // The tracker is removed before onCreate runs again, so the restarted SDK starts without
        // the old lifecycle callback.
        app.unregisterActivityLifecycleCallbacks(ActivityLifecycleTracker.instance);
        releaseSdk();
        app.onCreate();
        idleWork();
        RuntimeInfo.processInfo.expected = RuntimeInfo.processInfo.name;
        Robolectric.buildActivity(Activity.class).setup();
        idleWork();
        assertTrue(await(() -> reported("#dart#", "dart stack line")));
        assertTrue(await(() -> remainRows("sendQueueCrash") == 0));
    }

    @Test
    public void crashesOutsideTheRulesAreLeftToThePreviousHandler() throws Exception {
        // An empty error string leaves no stored row.
        CloudytraceStatisticsProcessor.postErrorData("");
        assertEquals(0, remainRows("sendQueueCrash"));

        List<Throwable> passedOn = new ArrayList<>();
        // The previous handler is swapped for a recorder, and the finally block puts it back and
        // clears the flag so later tests see the original state.
        Thread.UncaughtExceptionHandler previous = CrashHandler.defaultHandler;
        CrashHandler.defaultHandler = (t, e) -> passedOn.add(e);
        CloudytraceConfig.setCatchFatalExceptionFlag(true);
        try {
            // With the fatal-exception flag on, this checked IOException is passed to the previous
            // handler, seen once in passedOn, and nothing is stored.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IOException("checked"));
        } finally {
            CloudytraceConfig.setCatchFatalExceptionFlag(false);
            CrashHandler.defaultHandler = previous;
        }
        assertEquals(0, remainRows("sendQueueCrash"));
        assertEquals(1, passedOn.size());
    }
}
