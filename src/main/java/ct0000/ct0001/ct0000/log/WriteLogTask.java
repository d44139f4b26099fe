/*
 * Carries one log chunk and its flush flag to LogManager.writeToFile when an executor runs it.
 */
package ct0000.ct0001.ct0000.log;

import app.monitor.executor.SafeRunnable;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * 日志写入
 */

public final class WriteLogTask extends SafeRunnable {
    public final String content;
    public final boolean force;

    public WriteLogTask(String content, boolean force){
        this.content = content;
        this.force = force;
    }

    @Override
    public void doWork() {
        LogManager.writeToFile(content, force);
    }

    /**
     * If the executor rejects the task, the write runs on the calling thread instead, so the chunk
     * is still written.
     */
    @Override
    public void onRejected(ThreadPoolExecutor executor) {
        LogManager.writeToFile(content, force);
    }
}
