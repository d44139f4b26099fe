/*
 * Tests that custom records are stored and delivered later. Each test writes records through
 * CloudytraceStatisticsProcessor.setCustomData, runs the SDK's pending work with idleWork, and
 * then checks two things: the sendQueueCustom rows in storage (remainRows) and the payloads the
 * local collector received. received requires a key to appear in exactly one payload, so a payload
 * sent twice fails the check just as a lost one does. The three cases are: offline then
 * foreground, an unreadable stored row next to a real one, and queues stored at process exit then
 * sent from the background.
 */
package com.mivaro.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import app.monitor.executor.ExecutorPools;
import app.upload.QueueSender;
import ct0000.ct0001.ct0000.database.LogFileHelper;
import ct0000.ct0001.tasks.StatisticsService;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Payloads that cannot go out at once are kept in storage and sent later.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CloudytraceDeliveryTest extends StatisticsTestBase {

    /** Whether the collector has received the custom record of the key, once. */
    private static boolean received(String key) {
        // The key is matched between pipe separators, so a record whose key merely contains it
        // does not count. Payloads are counted, not occurrences, and exactly one must match.
        int count = 0;
        for (Map<String, String> payload : server.collector.received("sendQueueCustom")) {
            count += payload.get("custom_data").contains("|" + key + "|") ? 1 : 0;
        }
        return count == 1;
    }

    @Test
    public void aPayloadSentOfflineIsReplayedOnTheNextForeground() throws Exception {
        setOnline(false);
        CloudytraceStatisticsProcessor.setCustomData("info", "offline-key", "v", false, true);
        idleWork();
        // While offline the record is not sent and becomes a single stored row.
        assertTrue(await(() -> remainRows("sendQueueCustom") == 1));

        setOnline(true);
        // Setting up an Activity brings the app to the foreground, and the stored row is expected
        // to be replayed then.
        Robolectric.buildActivity(Activity.class).setup();
        idleWork();
        assertTrue(await(() -> received("offline-key")));
        assertTrue(await(() -> remainRows("sendQueueCustom") == 0));
    }

    @Test
    public void aStoredPayloadStaysUntilTheCollectorTakesIt() throws Exception {
        // A raw row that is not a payload goes in first, so the queue holds an unreadable row
        // ahead of the real record.
        StatisticsService.getInstance().getStorage().insertRecord("sendQueueCustom", "not a payload");
        CloudytraceStatisticsProcessor.setCustomData("info", "kept-key", "v", false, false);
        idleWork();
        // onKillProcess stores the in-memory custom queue, which adds the second row.
        CloudytraceStatisticsProcessor.onKillProcess();
        assertEquals(2, remainRows("sendQueueCustom"));

        String collector = LogFileHelper.DEBUG_HOST_FORMAL;
        // The upload host is pointed at port 1 on loopback, where this test expects the send to
        // fail. The finally block restores the host for the later send and for other tests.
        LogFileHelper.DEBUG_HOST_FORMAL = "127.0.0.1:1";
        try {
            ExecutorPools.getHttpExecutor().execute(new QueueSender("sendQueueCustom"));
            assertTrue(uploadsDone());
        } finally {
            LogFileHelper.DEBUG_HOST_FORMAL = collector;
        }
        // The unreadable row is dropped; the payload is neither lost nor stored twice.
        assertEquals(1, remainRows("sendQueueCustom"));
        // With the real host back, a second QueueSender delivers the kept payload once and empties
        // the queue.
        ExecutorPools.getHttpExecutor().execute(new QueueSender("sendQueueCustom"));
        assertTrue(await(() -> received("kept-key")));
        assertTrue(await(() -> remainRows("sendQueueCustom") == 0));
    }

    @Test
    public void exitStoresTheQueuesAndTheBackgroundSendsThem() throws Exception {
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        idleWork();
        CloudytraceStatisticsProcessor.setCustomData("info", "exit-key", "v", false, false);
        idleWork();
        CloudytraceStatisticsProcessor.onKillProcess();
        // After the foreground send and the exit store, exactly one row waits: the exit-key
        // record.
        assertEquals(1, remainRows("sendQueueCustom"));
        CloudytraceStatisticsProcessor.setCustomData("info", "background-key", "v", false, false);
        idleWork();

        // Leftovers are sent at most once in 3 s (real time); the foreground has just sent them.
        Thread.sleep(3100);
        activity.stop();
        // Moving the shadow clock 300 ms forward lets the delayed background flush run.
        ShadowSystemClock.advanceBy(Duration.ofMillis(300));
        idleWork();
        assertTrue(await(() -> received("exit-key") && received("background-key")));
        assertTrue(await(() -> remainRows("sendQueueCustom") == 0));
        // The in-memory customQueue must be empty too, so background-key was sent rather than left
        // in memory.
        assertTrue(StatisticsService.getInstance().customQueue.isEmpty());
    }
}
