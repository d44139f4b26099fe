/*
 * Hands out task executors: a fresh single-thread executor on each newSingleThread call, or the
 * one shared executor that posts to the Android main looper.
 */
package com.mivaro.snlive.chat.executor;

/**
 * 构建消息解析线程池
 */
public class ExecutorFactory {
    private static TaskExecutor defaultExecutor;

    static {
        defaultExecutor = new CachedThreadExecutor();
    }

    public static TaskExecutor newSingleThread() {
        return new SingleThreadExecutor();
    }

    public static TaskExecutor mainThread() {
        return MainThreadExecutor.getInstance();
    }
}
