/*
 * Holds one lazily created, process-wide pool of four threads that every BackgroundTask submits
 * to; tasks beyond four wait in the pool's queue.
 */
package com.zalmevik.hitvgame.sdk.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 任务执行器
 * 提供线程池管理和任务执行
 *
 */
public class TaskExecutor {
    
    /**
     * volatile ensures a thread that reads a non-null instance outside the lock also sees its
     * fully built pool.
     */
    private static volatile TaskExecutor instance;
    private final ExecutorService executor;
    
    private TaskExecutor() {
        // 固定 4 个线程的线程池
        executor = Executors.newFixedThreadPool(4);
    }
    
    /**
     * 获取单例实例
     */
    public static TaskExecutor getInstance() {
        if (instance == null) {
            synchronized (TaskExecutor.class) {
                if (instance == null) {
                    instance = new TaskExecutor();
                }
            }
        }
        return instance;
    }
    
    /**
     * 执行异步任务
     * @param task 要执行的任务
     */
    public void execute(Runnable task) {
        if (task != null) {
            // The returned Future is dropped, so an exception thrown by a task stays in it and is
            // not reported.
            executor.submit(task);
        }
    }
}
