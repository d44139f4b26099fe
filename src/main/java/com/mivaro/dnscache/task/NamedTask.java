/*
 * Wraps a task body so that the running thread carries the task's name, and a failure is logged
 * instead of thrown.
 */
package com.mivaro.dnscache.task;

import com.mivaro.dnscache.resolver2.HttpDnsUtils;

/**
 * 带名称的任务：执行期间线程以任务名命名，任务抛出的异常只记日志
 */
public abstract class NamedTask implements Runnable {

    private final String taskId;

    public NamedTask(String taskId) {
        this.taskId = taskId;
    }

    public abstract void runTask();

    @Override
    public final void run() {
        Thread thread = Thread.currentThread();
        String oldName = thread.getName();
        thread.setName("httpdns-" + this.taskId);
        try {
            runTask();
        } catch (Throwable e) {
            HttpDnsUtils.errorWithTag("task", this.taskId + " failure: " + e);
        } finally {
            // Restores the thread's old name in finally, so a reused pool thread does not keep
            // this task's name even after a failure.
            thread.setName(oldName);
        }
    }
}
