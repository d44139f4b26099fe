/*
 * Extends ThreadPoolExecutor so that a runnable is dropped when one with the same hashCode is
 * running. beforeExecute records the hash on the worker thread, afterExecute removes it, and
 * execute and submit check the record first. Threads come from NamedThreadFactory. Overflow goes
 * to RejectedHandler, which logs it and calls onRejected on SafeRunnable tasks.
 */
package app.monitor.executor;

import ct0000.text.StringBuilderUtil;
import ct0000.ct0001.ct0000.database.LogFileHelper;
import app.crash.TraceLog;

import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class DedupExecutor extends ThreadPoolExecutor {
    /**
     * Holds hash codes of running tasks, with key and value equal. A hash is entered only when a
     * worker begins the task, so tasks still waiting in the queue are not recorded.
     */
    public HashMap<Integer, Integer> pendingHashes = new HashMap<>();

    public DedupExecutor(int i, int i2, long j, TimeUnit timeUnit, BlockingQueue<Runnable> blockingQueue, String str) {
        super(i, i2, j, timeUnit, blockingQueue, new NamedThreadFactory(str), new RejectedHandler());
    }

    public final boolean isDuplicate(Runnable runnable) {
        boolean z;
        // A runnable that is not a SafeRunnable only triggers a warning; it is still checked and
        // run.
        if (LogFileHelper.not(runnable instanceof SafeRunnable)) {
            TraceLog.logWarnTagged("SNExecutorService", "runnable is not instanceof SNRunnable!", new Object[0]);
        }
        // SafeRunnable does not override hashCode, so for the subclasses shown this compares
        // identity hashes. It catches a repeat of the same instance, not another instance of the
        // same class.
        if (this.pendingHashes.get(Integer.valueOf(runnable.hashCode())) != null) {
            if (runnable instanceof SafeRunnable) {
                TraceLog.logWarn(StringBuilderUtil.newBuilder("\u961f\u5217\u4e2d\u5df2\u6709\u540c\u7c7b\u578b\u4efb\u52a1:").append(((SafeRunnable) runnable).getName()).toString());
            } else {
                TraceLog.logWarn(StringBuilderUtil.newBuilder("\u961f\u5217\u4e2d\u5df2\u6709\u540c\u7c7b\u578b\u4efb\u52a1:").append(runnable.hashCode()).toString());
            }
            z = true;
        } else {
            z = false;
        }
        return z;
    }

    @Override // java.util.concurrent.ThreadPoolExecutor
    public void afterExecute(Runnable runnable, Throwable th) {
        super.afterExecute(runnable, th);
        // afterExecute runs whether the task finished or threw, so the hash is freed even on
        // failure.
        this.pendingHashes.remove(Integer.valueOf(runnable.hashCode()));
    }

    @Override // java.util.concurrent.ThreadPoolExecutor
    public void beforeExecute(Thread thread, Runnable runnable) {
        super.beforeExecute(thread, runnable);
        int hashCode = runnable.hashCode();
        this.pendingHashes.put(Integer.valueOf(hashCode), Integer.valueOf(hashCode));
    }

    @Override // java.util.concurrent.ThreadPoolExecutor, java.util.concurrent.Executor
    public void execute(Runnable runnable) {
        if (!isDuplicate(runnable)) {
            super.execute(runnable);
        }
    }

    @Override // java.util.concurrent.AbstractExecutorService, java.util.concurrent.ExecutorService
    public Future<?> submit(Runnable runnable) {
        if (isDuplicate(runnable)) {
            // Callers must handle a null Future, which is returned for a duplicate.
            return null;
        }
        return super.submit(runnable);
    }

    public static class NamedThreadFactory implements ThreadFactory {
        public final ThreadGroup group;
        public final String namePrefix;
        public final AtomicInteger threadCounter = new AtomicInteger(1);

        public NamedThreadFactory(String str) {
            this.group = Thread.currentThread().getThreadGroup();
            this.namePrefix = "statistics:" + str + '-';
        }

        @Override // java.util.concurrent.ThreadFactory
        public Thread newThread(Runnable runnable) {
            // Threads are named statistics:<name>-1, -2 and so on, with one counter per factory.
            // The final 0 leaves the stack size to the platform.
            Thread thread = new Thread(this.group, runnable, this.namePrefix + this.threadCounter.getAndIncrement(), 0L);
            // New threads inherit daemon status and priority from the creating thread, so both are
            // reset: non-daemon and normal priority 5.
            if (thread.isDaemon()) {
                thread.setDaemon(false);
            }
            if (thread.getPriority() != 5) {
                thread.setPriority(5);
            }
            return thread;
        }
    }

    public static class RejectedHandler implements RejectedExecutionHandler {
        @Override // java.util.concurrent.RejectedExecutionHandler
        public void rejectedExecution(Runnable runnable, ThreadPoolExecutor threadPoolExecutor) {
            // Replaces the default abort policy: a rejected task is logged with the pool and queue
            // sizes instead of throwing. Runnables that are not SafeRunnable are simply dropped.
            TraceLog.logError(StringBuilderUtil.newBuilder("\u7ebf\u7a0b\u6c60\u961f\u5217\u5df2\u6ee1\uff0c\u5f53\u524d\u7ebf\u7a0b\u6570\uff1a").append(threadPoolExecutor.getPoolSize()).append(",\u6392\u961f\u6570\uff1a").append(threadPoolExecutor.getQueue().size()).toString());
            if (runnable instanceof SafeRunnable) {
                ((SafeRunnable) runnable).onRejected(threadPoolExecutor);
            }
        }
    }
}
