/*
 * Background task that requestUpdate runs for one host. It either fetches fresh records through
 * the DNS policy or re-copies the cached entry. It stores any non-empty result in the cache, then
 * clears the host's pending entry so the next request starts anew.
 */
package com.mivaro.dnscache;

import com.mivaro.dnscache.model.DnsInfo;
import com.mivaro.dnscache.model.DnsRequest;
import com.mivaro.dnscache.resolver.DnsManager;
import com.mivaro.dnscache.resolver2.HttpDnsUtils;
import com.mivaro.dnscache.task.NamedTask;

final class DnsUpdateTask extends NamedTask {

    final Boolean forceRefresh;
    final String host;
    /**
     * Passed as the second argument to ipPolicy.resolve; requestUpdate fills it from its zdns
     * flag.
     */
    final boolean useCache;
    final DnsCacheManager manager;

    DnsUpdateTask(DnsCacheManager cache, String taskId, Boolean fresh, String hostName, boolean doUpdate) {
        super(taskId);
        this.manager = cache;
        this.forceRefresh = fresh;
        this.host = hostName;
        this.useCache = doUpdate;

    }

    @Override
    public final void runTask() {
        DnsInfo result = null;

        try {
            if (this.forceRefresh) {
                //服务端请求DNS
                DnsRequest response = this.manager.ipPolicy.resolve(host, useCache);
                if (DnsManager.isEmptyResult(response)) {
                    HttpDnsUtils.error("DNSCache requestDns failure or empty");
                    return;
                }

                result = this.manager.cacheStore.getByProvider(response);
            } else {
                //刷新缓存
                DnsInfo cached = this.manager.cacheStore.getByHost(host);

                if (cached == null || cached.ips == null || cached.ips.size() == 0) {
                    return;
                }

                // Stores a deep copy of the existing entry, which keeps its addresses but replaces
                // the stored object.
                result = DnsCacheManager.copyResult(cached);
            }

            if (result == null || result.ips == null || result.ips.size() == 0) {
                return;
            }

            // Stored under the result's own host.
            this.manager.cacheStore.put(result.host, result);

            // The pending entry is removed only after a successful store. On any early return it
            // stays, so requestUpdate keeps limiting that host to once a minute.
            if (this.manager.pendingHosts.get(host) == null) {
                return;
            } else {
                this.manager.pendingHosts.remove(host);
            }


        } catch (Exception e) {
            HttpDnsUtils.errorWithTag("updateTask thread", e.toString());
        }
    }
}
