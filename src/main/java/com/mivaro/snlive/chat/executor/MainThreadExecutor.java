/*
 * Lazily created singleton that posts each submitted task to the Android main looper's queue, so
 * tasks run in post order on the main thread.
 */
package com.mivaro.snlive.chat.executor;

import android.os.Handler;
import android.os.Looper;

public class MainThreadExecutor implements TaskExecutor {

    private static MainThreadExecutor instance;
    private Handler handler;

    private MainThreadExecutor() {
        handler = new Handler(Looper.getMainLooper());
    }

    public static MainThreadExecutor getInstance() {
        if (instance == null) {
            synchronized (MainThreadExecutor.class) {
                if (instance == null) {
                    instance = new MainThreadExecutor();
                }
            }
        }
        return instance;
    }

    @Override
    public TaskHandle submit(final Runnable task) {
        handler.post(task);
        // No handle is returned, so callers get null here rather than a TaskHandle.
        return null;
    }
}
