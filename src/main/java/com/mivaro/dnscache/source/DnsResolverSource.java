package com.mivaro.dnscache.source;

import com.mivaro.dnscache.DnsCacheManager;
import com.mivaro.dnscache.model.DnsInfo;

/**
 * 解析源：从缓存取域名的dns结果，缓存缺失或过期时触发更新
 */
public final class DnsResolverSource {

    private final DnsCacheManager manager;

    public DnsResolverSource(DnsCacheManager manager) {
        this.manager = manager;
    }

    /**
     * Never waits for the network. A missing or expired record starts an update; an expired
     * record is still returned until the update replaces it.
     *
     * @return the cached record, or null when there is none yet
     */
    public final DnsInfo lookup(String host) {
        DnsInfo dnsInfo = this.manager.cacheStore.getByHost(host);
        if (dnsInfo == null || this.manager.cacheStore.getAll().contains(dnsInfo)) {
            this.manager.requestUpdate(host, Boolean.TRUE, this.manager.getConfig().netCheck);
        }
        return dnsInfo;
    }
}
