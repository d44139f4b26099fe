/*
 * Adapts an ExecutorService to TaskExecutor: each task is wrapped in a FutureTaskRunnable, which
 * both runs and is returned as the handle; subclasses supply the service through setService.
 */
package com.mivaro.snlive.chat.executor;

import java.util.concurrent.ExecutorService;

public class ServiceExecutor implements TaskExecutor {
    private ExecutorService service;

    ServiceExecutor() {
        this(null);
    }

    ServiceExecutor(ExecutorService service) {
        this.service = service;
    }

    void setService(ExecutorService service) {
        this.service = service;
    }

    @Override
    public TaskHandle submit(Runnable task) {
        FutureTaskRunnable futureTaskRunnable = new FutureTaskRunnable(task);
        // With no service or a shut-down one, the wrapper is still returned but never runs and has
        // no future.
        if (!isUnavailable()) {
            futureTaskRunnable.setFuture(service.submit(futureTaskRunnable));
        }
        return futureTaskRunnable;
    }

    private boolean isUnavailable() {
        return service == null || service.isShutdown();
    }
}
