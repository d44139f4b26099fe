/*
 * Takes one RuntimeInfo sample, and SafeRunnable reports anything that escapes collect.
 */
package app.device.monitor;

import app.monitor.executor.SafeRunnable;

public final class RuntimeInfoTask extends SafeRunnable {
    @Override // app.monitor.executor.SafeRunnable
    public void doWork() {
        RuntimeInfo.collect();
    }
}
