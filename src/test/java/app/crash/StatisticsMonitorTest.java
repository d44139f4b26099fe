package app.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import androidx.test.platform.app.InstrumentationRegistry;

import com.mivaro.statistics.StatisticsTestBase;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The stall monitor on the main looper. The main looper runs on its own thread here, as on a
 * device, so that it reports each message to the monitor's printer.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class StatisticsMonitorTest extends StatisticsTestBase {
    private static final int LATENCY = 200;

    @BeforeClass
    public static void stallSettings() {
        server.collector.setSettings(FULL_COLLECTION.replace("}]}", "}],\"adrCheck\":1,\"timerSwitch\":1,\"adrTimeLatency\":" + LATENCY + "}"));
    }

    @Test
    public void aMainLooperMessageLongerThanTheLatencyIsRecordedAsAStall() throws Exception {
        // The ANR half of the monitor asks ActivityManager for processes in error state, which
        // Robolectric's ShadowActivityManager cannot serve: it is not tested.
        InstrumentationRegistry.getInstrumentation().runOnMainSync(() -> Robolectric.buildActivity(Activity.class).setup());

        new Handler(Looper.getMainLooper()).post(StatisticsMonitorTest::decodeFrameSlowly);

        // The SDK sends what it holds every second while the app is in the foreground.
        assertTrue("the stall reaches the collector", await(() -> stall() != null));
        String[] stall = stall();
        assertTrue("took " + stall[1], Long.parseLong(stall[1]) > LATENCY);
        assertEquals("android.app.Activity", stall[2]);
    }

    /**
     * The fields of the stall the collector received with decodeFrameSlowly on the main thread's
     * stack, or null.
     */
    private static String[] stall() {
        for (Map<String, String> payload : server.collector.received("sendQueueAdr")) {
            for (String record : payload.get("adr_data").split("#@#")) {
                String[] fields = record.split("\\|");
                String stack = new String(Base64.decode(fields[5], Base64.DEFAULT), StandardCharsets.UTF_8);
                if (stack.contains("StatisticsMonitorTest.decodeFrameSlowly")) {
                    return fields;
                }
            }
        }
        return null;
    }

    private static void decodeFrameSlowly() {
        // The sampler's looper follows the emulator's clock, the measurement the wall clock.
        ShadowSystemClock.advanceBy(Duration.ofMillis(LATENCY));
        try {
            Thread.sleep(2 * LATENCY);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
