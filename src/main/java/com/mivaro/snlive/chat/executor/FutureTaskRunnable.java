/*
 * Task wrapper that is also the returned handle: it records the thread running it, swallows any
 * Throwable from the task, then cancels its own future.
 */
package com.mivaro.snlive.chat.executor;

import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;

public class FutureTaskRunnable extends AtomicReference<Thread> implements TaskHandle, Runnable {
    private Runnable task;
    private Future future;

    public FutureTaskRunnable(Runnable task) {
        this.task = task;
    }

    public void setFuture(Future future) {
        this.future = future;
    }

    @Override
    public void run() {
        try {
            lazySet(Thread.currentThread());
            task.run();
        } catch (Throwable ignored) {

        } finally {
            cancel();
        }
    }

    public void cancel() {
        if (future != null && !future.isCancelled()) {
            // Passes interrupt=false when called from the running thread, as in the finally block
            // of run, so only callers on other threads interrupt the task.
            future.cancel(Thread.currentThread() != get());
        }
    }
}
