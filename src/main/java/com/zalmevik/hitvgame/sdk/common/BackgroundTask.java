/*
 * Runs a subclass's doInBackground on the shared TaskExecutor pool: executeAsync wraps it in a
 * Runnable, so each call queues one run off the caller's thread.
 */
package com.zalmevik.hitvgame.sdk.common;

/**
 * 后台任务基类
 *
 */
public abstract class BackgroundTask {

    /**
     * 在后台线程中执行的方法
     * 子类必须实现此方法
     */
    protected abstract void doInBackground();

    /**
     * 异步执行任务
     * 交给 TaskExecutor 的线程池执行
     */
    public final void executeAsync() {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                doInBackground();
            }
        });
    }
}
