/*
 * Lazily created singleton around a thread pool with 5 core threads and at most 36 in all. Calling
 * execute with a name asks the factory to use that name for the next thread it creates.
 */
package com.sn.ott.cinema.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class CinemaThreadPoolUtils {
    private static final int COREPOOLSIXE = 5;     //核心线程数量
    private static final int MAXIMUMPOOLSIZE = 36;     //最大线程数
    private static final long KEEPALIVETIME = 1000 * 60;     //非核心线程超时时间
    private ExecutorService mExecutorService;
    private static volatile CinemaThreadPoolUtils INSTANCE;
    private CinemaThreadFactoryImp threadFactory;

    private void init() {
        threadFactory = new CinemaThreadFactoryImp();
        // A SynchronousQueue holds no tasks, so each task needs a free thread or a new one. Past
        // 36 busy threads the default policy throws RejectedExecutionException. Extra threads that
        // stay idle for 60000 ms are ended.
        mExecutorService = new ThreadPoolExecutor(COREPOOLSIXE, MAXIMUMPOOLSIZE, KEEPALIVETIME, TimeUnit.MILLISECONDS
                , new SynchronousQueue<Runnable>(),threadFactory);
    }

    private CinemaThreadPoolUtils() {
        init();
    }

    public static CinemaThreadPoolUtils getInstance() {
        if (INSTANCE == null) {
            synchronized (CinemaThreadPoolUtils.class) {
                if (INSTANCE == null) {
                    INSTANCE = new CinemaThreadPoolUtils();
                }
            }
        }
        return INSTANCE;
    }

    public void execute(Runnable run) {
        mExecutorService.execute(run);
    }

    public void execute(Runnable run, String treadName) {
        // The name takes effect only when the pool next creates a thread, which this task may not
        // need.
        threadFactory.setNextTreadName(treadName);
        mExecutorService.execute(run);
    }
}
