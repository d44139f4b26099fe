/*
 * Exposes the cached TTL for a host or URL, answering only after DnsCacheManager.init has reported
 * its parts ready.
 */
package com.mivaro.dnscache;

import android.text.TextUtils;

import com.mivaro.dnscache.model.DnsInfo;
import com.mivaro.dnscache.resolver2.HttpDnsUtils;

public class DnsTtlHelper {
    private static Object lock = new Object();
    private static boolean hasHost = false;
    private static boolean hasConfig = false;
    private static boolean hasCache = false;

    /**
     * Called by DnsCacheManager.init once the manager has its resolver source, config and cache.
     */
    static void onManagerReady(DnsCacheManager manager) {
        // The flags are written under lock once init finishes; getTtl reads them without locking.
        synchronized (lock) {
            hasHost = manager.dnsResolverSource != null;
            hasConfig = manager.getConfig() != null;
            hasCache = manager.cacheStore != null;
        }
    }

    /**
     * Returns -1 when the host is empty, the manager is not ready or enabled, or the host is not
     * supported. Returns the parsed ttl when resolve gives an answer with a callback. Returns 0
     * otherwise, including when the ttl string does not parse.
     */
    public static int getTtl(String urlOrHost) {
        try {
            String host = HttpDnsUtils.extractHost(urlOrHost);
            if (!TextUtils.isEmpty(host) && hasHost && hasConfig && DnsCacheManager.getInstance().enabled && DnsCacheManager.isSupportedHost(host)) {
                DnsInfo dnsInfo = DnsCacheManager.getInstance().resolve(host);
                if (dnsInfo != null && dnsInfo.callback != null) {
                    return Integer.parseInt(dnsInfo.ttl);
                }
            } else {
                return -1;
            }
        } catch (Throwable throwable) {

        }

        return 0;
    }
}
