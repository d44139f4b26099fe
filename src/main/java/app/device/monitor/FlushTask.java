/*
 * Sends all pending data through the StatisticsService singleton; SafeRunnable catches and reports
 * any failure.
 */
package app.device.monitor;

import ct0000.ct0001.tasks.StatisticsService;
import app.monitor.executor.SafeRunnable;

public final class FlushTask extends SafeRunnable {
    @Override // app.monitor.executor.SafeRunnable
    public void doWork() {
        StatisticsService.getInstance().sendAllData();
    }
}
