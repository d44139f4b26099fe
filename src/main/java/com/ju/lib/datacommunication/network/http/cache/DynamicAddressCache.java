/*
 * Process-wide singleton cache of resolved HostInfo keyed by hostname, plus a set of banned hosts.
 * Expiry is lazy: get() drops an entry once more than ttl seconds of elapsedRealtime have passed
 * since its timeout stamp, and updateTtl() can shorten a live entry by rebuilding it with a fresh
 * stamp. Map access is synchronized on the instance, while the banned set is a
 * CopyOnWriteArraySet, so its methods need no lock.
 */
package com.ju.lib.datacommunication.network.http.cache;

import android.os.SystemClock;

import com.ju.lib.datacommunication.network.http.core.HostInfo;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/***
 * Caches resolved host information with a TTL and keeps a set of banned hosts.
 *
 */
class DynamicAddressCache {

    private Map<String, HostInfo> entries;
    private Set<String> bannedHosts;

    /**
     * Holder idiom: the instance is created when this nested class is first loaded, that is, on
     * the first getInstance() call.
     */
    private static final class Holder {
        static final DynamicAddressCache instance = new DynamicAddressCache();
    }

    public static final DynamicAddressCache getInstance() {
        return DynamicAddressCache.Holder.instance;
    }

    private DynamicAddressCache() {
        entries = new HashMap<>();
        bannedHosts = new CopyOnWriteArraySet<>();
    }

    public void addBannedHost(String hostToBan) {
        bannedHosts.add(hostToBan);
    }

    public boolean isBannedHost(final String host) {
        return bannedHosts.contains(host);
    }


    public synchronized void put(HostInfo host) {
        entries.put(host.getHostname(), host);
    }

    public synchronized HostInfo get(String host) {
        HostInfo info = entries.get(host);
        if (info == null) {
            return null;
        } else if (!isExpired(info)) {
            return info;
        } else {
            entries.remove(host);
            return null;
        }
    }

    /***
     * Shortens the TTL (in seconds) of a single-address host entry to value
     * when its remaining lifetime is longer than that.
     */
    public synchronized void updateTtl(String host, InetAddress address, long value) {
        HostInfo info = entries.get(host);
        // Example: ttl 300 s, stamped 100 s ago, value 60: remaining 200 s exceeds 60 s, so the
        // entry becomes ttl 60 stamped now; entries with other than one IPv4 address are left
        // alone.
        if (info != null && info.getIpv4Count() == 1 && info.getTtl() > value
                && info.getTtl() * 1000L + info.getTimeout() - SystemClock.elapsedRealtime() > value * 1000L) {
            entries.put(info.getHostname(), info.toBuilder()
                    .ttl(value)
                    .timeout(SystemClock.elapsedRealtime())
                    .build());
        }
    }

    private boolean isExpired(HostInfo host) {
        // elapsedRealtime is monotonic, so wall-clock changes do not affect expiry; with ttl 60 an
        // entry expires once more than 60000 ms pass after its stamp.
        return SystemClock.elapsedRealtime() - host.getTimeout() > host.getTtl() * 1000L;
    }

}
