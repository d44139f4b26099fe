/*
 * A SafeRunnable that hands its payload string to LogManager.appendLog when doWork runs.
 */
package ct0000.ct0001.tasks;

import ct0000.ct0001.ct0000.log.LogManager;
import app.monitor.executor.SafeRunnable;

public class SendTask extends SafeRunnable {
    public final String payload;

    public SendTask(StatisticsService service, String payload) {
        super();
        this.payload = payload;
    }

    @Override
    public void doWork() {
        LogManager.appendLog(this.payload);
    }
}
