/*
 * Tests two executors from ExecutorFactory. newSingleThread runs tasks one after another, in
 * submit order, on one worker thread that is not the test thread; a latch of three lets the test
 * wait up to five seconds for them. mainThread queues tasks on the main looper, so nothing runs
 * until the Robolectric main looper is idled. The task then runs on the test thread, which under
 * Robolectric is the main thread.
 */
package com.mivaro.snlive.chat.executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ExecutorFactoryTest {

    @Test
    public void singleThreadRunsTasksInOrderOffTheMainThread() throws Exception {
        TaskExecutor executor = ExecutorFactory.newSingleThread();
        // Synchronized collections, because the tasks write to them from the worker thread.
        List<Integer> order = Collections.synchronizedList(new ArrayList<>());
        Set<Thread> threads = Collections.synchronizedSet(new HashSet<>());
        CountDownLatch done = new CountDownLatch(3);
        for (int i = 0; i < 3; i++) {
            final int n = i;
            executor.submit(() -> {
                order.add(n);
                threads.add(Thread.currentThread());
                done.countDown();
            });
        }

        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(Arrays.asList(0, 1, 2), order);
        assertEquals(1, threads.size());
        assertNotSame(Thread.currentThread(), threads.iterator().next());
    }

    @Test
    public void mainThreadRunsTasksOnTheMainLooper() {
        List<Thread> ran = new ArrayList<>();
        ExecutorFactory.mainThread().submit(() -> ran.add(Thread.currentThread()));
        // submit only queues the task, even though the caller is already on the main thread.
        assertTrue(ran.isEmpty());

        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, ran.size());
        assertSame(Thread.currentThread(), ran.get(0));
    }
}
