/*
 * Checks that the CinemaThreadPoolUtils singleton runs tasks on pool threads. A task given with a
 * name runs on a thread whose name ends with that name. A task given without one runs on a thread
 * named only by an optionally negative integer.
 */
package com.sn.ott.cinema.utils;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CinemaThreadPoolUtilsTest {

    @Test
    public void runsTasksOnPoolThreadsNamedOnce() throws InterruptedException {
        BlockingQueue<String> threads = new LinkedBlockingQueue<>();
        Runnable task = () -> threads.add(Thread.currentThread().getName());

        CinemaThreadPoolUtils.getInstance().execute(task, "liveEvent");
        // poll waits up to five seconds and gives null on timeout, so a task that never runs fails
        // the test.
        String named = threads.poll(5, TimeUnit.SECONDS);
        CinemaThreadPoolUtils.getInstance().execute(task);
        String next = threads.poll(5, TimeUnit.SECONDS);

        assertTrue(named, named.endsWith("liveEvent"));
        assertTrue(next, next.matches("-?\\d+"));
    }
}
