/*
 * Tracks signal strength and network changes through static state shared with the rest of the
 * monitor package. The signal listener writes its latest reading into RuntimeInfo.processName.
 * Once connectivityEnabled is set, the connectivity receiver records the network type, stores the
 * operator group from getOperatorType in RuntimeInfo.cpuCoreCount and triggers pending statistics
 * uploads. The signal branch reads cpuCoreCount, so its choice of reading follows whatever value
 * the receiver last stored there.
 */
package app.device.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.mivaro.statistics.MAAService;

import ct0000.ct0001.tasks.StatisticsService;
import app.crash.TraceLog;

/**
 * 网络监控
 */
public class ConnectivityMonitor {
    public static PhoneStateListener signalListener;
    public static ConnectivityReceiver connectivityReceiver;
    public static TelephonyManager telephonyManager;
    public static boolean connectivityEnabled;

    public static boolean setConnectivityEnabled(boolean enabled) {
        connectivityEnabled = enabled;
        return connectivityEnabled;
    }

    /**
     * 信号强度变化监听器
     */
    public static class SignalStrengthListener extends PhoneStateListener {
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            // GSM readings use getGsmSignalStrength; otherwise an operator value of 2 picks CDMA
            // dBm, 3 picks EVDO dBm, and any other value falls back to the GSM reading.
            if (signalStrength.isGsm()) {
                RuntimeInfo.processName = Integer.toString(signalStrength.getGsmSignalStrength());
            } else if (RuntimeInfo.cpuCoreCount == 2) {
                RuntimeInfo.processName = Integer.toString(signalStrength.getCdmaDbm());
            } else if (RuntimeInfo.cpuCoreCount == 3) {
                RuntimeInfo.processName = Integer.toString(signalStrength.getEvdoDbm());
            } else {
                RuntimeInfo.processName = Integer.toString(signalStrength.getGsmSignalStrength());
            }
        }
    }

    /**
     * 网络变化监听器
     */
    public static class ConnectivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Broadcasts other than CONNECTIVITY_ACTION, and every broadcast that arrives
                // before the enabler sets the flag, stop here; a null action throws and is logged
                // by the catch below.
                if (!(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION) && connectivityEnabled)) {
                    return;
                }
                String connType = DeviceInfo2.getNetworkType(context);
                StatisticsService.getInstance().getStorage().putValue("sysConnectType", connType);
                MAAService.networkChange(connType);
                RuntimeInfo.cpuCoreCount = DeviceInfo2.getOperatorType(context);
                // getNetworkType returns an empty string when there is no usable connection, so
                // the settings refresh and the upload of queued data run only while connected.
                if (!"".equals(connType)) {// 网络联通的情况下
                    StatisticsService service = StatisticsService.getInstance();
                    if (service.updateRatio) {
                        service.serverSettingTask.run();
                    }
                    service.sendRemainData();
                }
            } catch (Throwable ex) {
                TraceLog.logException("ConnectBroadcastReceiver", ex);
            }
        }
    }
}
