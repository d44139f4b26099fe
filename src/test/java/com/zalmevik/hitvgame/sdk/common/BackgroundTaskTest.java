/*
 * Checks that BackgroundTask.executeAsync runs doInBackground on a thread other than the caller's.
 * A latch carries the finish back to the test thread.
 */
package com.zalmevik.hitvgame.sdk.common;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTaskTest {

    @Test
    public void runsTheTaskOnAPoolThread() throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        // A one-element array lets the anonymous class write the thread back, since captured
        // locals must be effectively final.
        final Thread[] ran = new Thread[1];

        new BackgroundTask() {
            @Override
            protected void doInBackground() {
                ran[0] = Thread.currentThread();
                done.countDown();
            }
        }.executeAsync();

        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertNotSame(Thread.currentThread(), ran[0]);
    }
}
