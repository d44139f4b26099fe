/*
 * Lazily creates three shared pools, each on first request under a lock on this class, and returns
 * the same pool after that.
 */
package app.monitor.executor;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ExecutorPools {
    public static DedupExecutor httpExecutor;
    public static ScheduledExecutorService loopScheduler;
    public static DedupExecutor singleExecutor;

    public static DedupExecutor getHttpExecutor() {
        if (httpExecutor == null) {
            synchronized (ExecutorPools.class) {
                if (httpExecutor == null) {
                    // Three core threads and four at most. ThreadPoolExecutor adds the fourth only
                    // when the 1000-slot queue is full, and idle threads, core ones included, end
                    // after 30 seconds.
                    httpExecutor = new DedupExecutor(3, 4, 30L, TimeUnit.SECONDS, new ArrayBlockingQueue<>(1000), "http");
                    httpExecutor.allowCoreThreadTimeOut(true);
                }
            }
        }
        return httpExecutor;
    }

    public static DedupExecutor getSingleExecutor() {
        if (singleExecutor == null) {
            synchronized (ExecutorPools.class) {
                if (singleExecutor == null) {
                    // One worker runs tasks one at a time in queue order, with up to 500 waiting.
                    // The thread ends after 30 idle seconds and is recreated for the next task.
                    singleExecutor = new DedupExecutor(1, 1, 30L, TimeUnit.SECONDS, new ArrayBlockingQueue<>(500), "single");
                    singleExecutor.allowCoreThreadTimeOut(true);
                }
            }
        }
        return singleExecutor;
    }

    public static ScheduledExecutorService getLoopScheduler() {
        if (loopScheduler == null) {
            synchronized (ExecutorPools.class) {
                if (loopScheduler == null) {
                    // A plain scheduled pool, so it has neither the duplicate check nor
                    // RejectedHandler.
                    loopScheduler = Executors.newScheduledThreadPool(1, new DedupExecutor.NamedThreadFactory("loop"));
                }
            }
        }
        return loopScheduler;
    }
}
