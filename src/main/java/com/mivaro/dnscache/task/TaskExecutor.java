package com.mivaro.dnscache.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 线程池（单例）：配置拉取、域名更新和本地dns解析都在这里执行
 */
public final class TaskExecutor {

    private static final TaskExecutor instance = new TaskExecutor();

    /**
     * Unbounded, so a task that waits on a local DNS task it submitted cannot starve the pool.
     * Daemon threads, idle ones end after 60 s.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger(0);

        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "httpdns-pool-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    });

    private TaskExecutor() {
    }

    public static TaskExecutor getInstance() {
        return instance;
    }

    public final void execute(Runnable task) {
        this.executor.execute(task);
    }

    /**
     * @return the task's future, or null when the pool refuses the task
     */
    public final <T> Future<T> submit(Runnable task, T result) {
        try {
            return this.executor.submit(task, result);
        } catch (RejectedExecutionException e) {
            return null;
        }
    }
}
