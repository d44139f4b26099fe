/*
 * Counts requests, successes and slow requests per DNS provider, keeping three atomic counters for
 * each provider passed to init in a concurrent map keyed by the provider object. Calls for null or
 * for a provider that init did not register change nothing. upload sends one custom report for
 * each provider that saw requests and zeroes its counters.
 */
package com.mivaro.dnscache.stats;

import com.mivaro.dnscache.resolver.DnsProvider;
import com.mivaro.dnscache.resolver2.HttpDnsUtils;
import com.mivaro.dnscache.resolver2.ReportBridge;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 按dns服务商统计请求、成功和慢请求次数（配置 hsrcStat == 1 时开启），定时上报后清零。
 * 只统计 init 传入的服务商。
 */
public final class DnsPerfStats {

    private static final int REQUEST = 0;
    private static final int SUCCESS = 1;
    private static final int SLOW = 2;

    private static final DnsPerfStats instance = new DnsPerfStats();

    private final ConcurrentHashMap<DnsProvider, AtomicInteger[]> counts =
            new ConcurrentHashMap<DnsProvider, AtomicInteger[]>();

    private DnsPerfStats() {
    }

    public static DnsPerfStats getInstance() {
        return instance;
    }

    /**
     * @param providers main and backup provider; null entries are skipped
     */
    public final void init(List<DnsProvider> providers) {
        // Drops every earlier provider, along with its unreported counts, before registering the
        // new ones.
        this.counts.clear();
        for (DnsProvider provider : providers) {
            if (provider != null) {
                this.counts.put(provider, new AtomicInteger[]{new AtomicInteger(), new AtomicInteger(), new AtomicInteger()});
            }
        }
    }

    public final void onRequest(DnsProvider provider) {
        add(provider, REQUEST);
    }

    public final void onSuccess(DnsProvider provider) {
        add(provider, SUCCESS);
    }

    public final void onSlow(DnsProvider provider) {
        add(provider, SLOW);
    }

    private void add(DnsProvider provider, int index) {
        // The lookup uses the provider's equals and hashCode; an unknown provider leaves
        // providerCounts null, so the call is ignored.
        AtomicInteger[] providerCounts = provider == null ? null : this.counts.get(provider);
        if (providerCounts != null) {
            providerCounts[index].incrementAndGet();
        }
    }

    /**
     * Reports each provider that had requests since the last upload, then starts its counts again.
     */
    public final void upload() {
        for (Map.Entry<DnsProvider, AtomicInteger[]> entry : this.counts.entrySet()) {
            AtomicInteger[] providerCounts = entry.getValue();
            // Each counter is read and cleared in one step, so increments made during upload carry
            // into the next report.
            int request = providerCounts[REQUEST].getAndSet(0);
            int success = providerCounts[SUCCESS].getAndSet(0);
            int slow = providerCounts[SLOW].getAndSet(0);
            if (request > 0) {
                // dtype is the provider's label; a provider without requests is skipped, but its
                // counters were already cleared above.
                ReportBridge.sendDefaultCustomData("info", "snmaahttpdns_perf", HttpDnsUtils.mapOf(
                        "dtype", entry.getKey().label, "request", request, "success", success, "slow", slow));
            }
        }
    }
}
