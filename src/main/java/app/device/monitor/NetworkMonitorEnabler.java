/*
 * Sets ConnectivityMonitor.connectivityEnabled, after which the connectivity receiver stops
 * ignoring network change broadcasts.
 */
package app.device.monitor;

import app.monitor.executor.SafeRunnable;

/**
 * 广播接收器开启
 */
public final class NetworkMonitorEnabler extends SafeRunnable {

    @Override
    public void doWork() {
        ConnectivityMonitor.setConnectivityEnabled(true);
    }
}
