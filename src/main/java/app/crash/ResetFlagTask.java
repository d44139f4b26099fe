/*
 * Clears the ANR scan flag, which ends any running AnrChecker loop.
 */
package app.crash;

import app.monitor.executor.SafeRunnable;

public final class ResetFlagTask extends SafeRunnable {
    @Override
    public void doWork() {
        StatisticFlags.setAnrScanning(false);
    }
}
