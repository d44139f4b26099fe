/*
 * Accepts a task to run and returns a handle for it, which may be null.
 */
package com.mivaro.snlive.chat.executor;

public interface TaskExecutor {
    TaskHandle submit(Runnable task);
}
