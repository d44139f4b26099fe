/*
 * Tracks the device's network for the DNS cache as a singleton. init stores the application
 * context, probes which IP families the network reaches, and registers a connectivity receiver
 * that probes again and tells DnsCacheManager of each change. The probe writes ipType from a pool
 * thread, so readers see the last finished result, which is IPV4 until the first probe completes.
 * Before init, the operator and network-type queries return "" and NONE.
 */
package com.mivaro.dnscache.net.networktype;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.mivaro.dnscache.DnsCacheManager;
import com.mivaro.dnscache.resolver2.HttpDnsUtils;
import com.mivaro.dnscache.task.NamedTask;
import com.mivaro.dnscache.task.TaskExecutor;

/**
 * 网络状态管理（单例）：网络是否可用、网络类型、运营商和网络支持的ip类型；网络变化时通知 DnsCacheManager
 */
public final class NetworkManager {

    private static final NetworkManager instance = new NetworkManager();

    /**
     * volatile because init writes it on the caller's thread while the receiver and NetworkState
     * read it from other threads.
     */
    private volatile Context context;

    /**
     * IP families the current network reaches; IPV4 until the first detection has run.
     */
    public volatile HttpDnsUtils.IpType ipType = HttpDnsUtils.IpType.IPV4;

    private NetworkManager() {
    }

    public static NetworkManager getInstance() {
        return instance;
    }

    /**
     * Starts tracking: detects the IP type and listens for connectivity changes, on which it
     * detects again and calls DnsCacheManager.onNetworkChanged().
     */
    public final void init(Context context) {
        // Keeps the application context, which lives as long as the process, so the long-lived
        // singleton does not hold on to a shorter-lived context.
        this.context = context.getApplicationContext();
        detectIpType();
        this.context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Registering for CONNECTIVITY_ACTION delivers the last sticky broadcast at once;
                // skipping it avoids a second probe and an onNetworkChanged right after init,
                // which has already probed.
                if (isInitialStickyBroadcast()) {
                    return;
                }
                // The probe is only queued, so onNetworkChanged below may run while ipType still
                // holds the previous network's value.
                detectIpType();
                DnsCacheManager.getInstance().onNetworkChanged();
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Runs on the task pool, since the probe waits for local DNS.
     */
    private void detectIpType() {
        TaskExecutor.getInstance().execute(new NamedTask("netIpType") {
            @Override
            public void runTask() {
                NetworkManager.this.ipType = HttpDnsUtils.detectNetIpType();
            }
        });
    }

    /**
     * @return the SIM operator (MCC+MNC), "" when there is none
     */
    public final String getNetworkSp() {
        Context context = this.context;
        TelephonyManager telephonyManager = context == null ? null
                : (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String sp = telephonyManager == null ? null : telephonyManager.getSimOperator();
        return sp == null ? "" : sp;
    }

    public final String getServiceProvider() {
        return getNetworkSp();
    }

    public final String getNetworkType() {
        return NetworkState.getNetworkType();
    }

    public static final class NetworkState {

        private NetworkState() {
        }

        public static boolean isAvailable() {
            NetworkInfo networkInfo = activeNetworkInfo();
            return networkInfo != null && networkInfo.isConnected();
        }

        /**
         * @return the connected network's type name, such as WIFI, ETHERNET or MOBILE; NONE when
         * there is no connected network
         */
        public static String getNetworkType() {
            NetworkInfo networkInfo = activeNetworkInfo();
            if (networkInfo == null || !networkInfo.isConnected()) {
                return "NONE";
            }
            String typeName = networkInfo.getTypeName();
            return typeName == null ? "UNKNOWN" : typeName.toUpperCase();
        }

        public static String currentState() {
            return getNetworkType();
        }

        private static NetworkInfo activeNetworkInfo() {
            Context context = instance.context;
            // Before init there is no context, so callers see no network rather than an exception.
            if (context == null) {
                return null;
            }
            try {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                return connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
            } catch (Exception e) {
                return null;
            }
        }
    }
}
