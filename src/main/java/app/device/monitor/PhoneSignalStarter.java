/*
 * Runs as a task that creates the signal strength listener, gets the telephony service from the
 * stored context and subscribes the listener to signal strength updates.
 */
package app.device.monitor;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import app.monitor.executor.SafeRunnable;

/**
 * 信号强度监听器开启
 */
public final class PhoneSignalStarter extends SafeRunnable {

    public final Context appContext;

    public PhoneSignalStarter(Context context) {
        this.appContext = context;
    }

    @Override
    public void doWork() {
        ConnectivityMonitor.signalListener = new ConnectivityMonitor.SignalStrengthListener();
        ConnectivityMonitor.telephonyManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
        // The listener and manager are kept in ConnectivityMonitor's static fields, replacing any
        // earlier ones.
        ConnectivityMonitor.telephonyManager.listen(ConnectivityMonitor.signalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }
}
