/*
 * Checks that HandlerUtil.getHandler returns a handler whose posts run on the main looper's
 * thread, even when it is first called from a worker thread. The worker is joined so handler[0] is
 * set before the post. The Robolectric main looper is then idled to run the queued task.
 */
package com.mivaro.dpl.biz.utils;

import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HandlerUtilTest {

    @Test
    public void runsPostsOnTheMainThreadEvenWhenFirstAskedFromAnother() throws Exception {
        final Handler[] handler = new Handler[1];
        // One-element arrays let the lambdas hand their results back to the test method.
        Thread worker = new Thread(() -> handler[0] = HandlerUtil.getHandler());
        worker.start();
        worker.join(5000);
        final Thread[] ran = new Thread[1];

        handler[0].post(() -> ran[0] = Thread.currentThread());
        shadowOf(Looper.getMainLooper()).idle();

        assertSame(Looper.getMainLooper().getThread(), ran[0]);
    }
}
