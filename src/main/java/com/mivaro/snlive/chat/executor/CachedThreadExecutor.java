/*
 * Runs tasks on a pool with three core threads that starts a new thread whenever none is idle,
 * because the synchronous queue holds nothing, and retires extra idle threads after 60 seconds.
 */
package com.mivaro.snlive.chat.executor;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class CachedThreadExecutor extends ServiceExecutor {

    public CachedThreadExecutor() {
        setService(new ThreadPoolExecutor(3, Integer.MAX_VALUE,
                60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>()));
    }
}
