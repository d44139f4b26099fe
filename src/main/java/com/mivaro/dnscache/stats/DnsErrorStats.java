/*
 * Counts resolution outcomes per configured host and per result code in nested concurrent maps.
 * init replaces the host list and the switch and drops all counts; record is the only writer and
 * may run on many threads at once.
 */
package com.mivaro.dnscache.stats;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 域名解析结果统计（单例）：按域名对结果码计数。1003 发起请求，1000 成功，1004 IO异常/超时，
 * 1005 非200响应，1006 其他异常。只统计配置下发的域名，开关关闭时不计数。
 */
public final class DnsErrorStats {

    private static final DnsErrorStats instance = new DnsErrorStats();

    private volatile boolean enabled = false;
    private volatile List<String> domains = Collections.emptyList();
    /**
     * host -> (code -> count)
     */
    private final ConcurrentHashMap<String, ConcurrentHashMap<Integer, AtomicInteger>> counts =
            new ConcurrentHashMap<String, ConcurrentHashMap<Integer, AtomicInteger>>();

    private DnsErrorStats() {
    }

    public static DnsErrorStats getInstance() {
        return instance;
    }

    public final void init(List<String> domains, boolean enabled) {
        // Copying the list means later changes to the caller's list do not change which hosts are
        // counted.
        this.domains = new ArrayList<String>(domains);
        this.enabled = enabled;
        reset();
    }

    public final void reset() {
        this.counts.clear();
    }

    public final void record(String host, int code) {
        // Hosts must match a configured entry exactly; the check is a linear scan of the list on
        // each call.
        if (!this.enabled || host == null || !this.domains.contains(host)) {
            return;
        }
        ConcurrentHashMap<Integer, AtomicInteger> hostCounts = this.counts.get(host);
        if (hostCounts == null) {
            // putIfAbsent followed by get gives two threads racing on a new host the same inner
            // map, so neither increment is lost; the counter below uses the same pattern.
            this.counts.putIfAbsent(host, new ConcurrentHashMap<Integer, AtomicInteger>());
            hostCounts = this.counts.get(host);
        }
        AtomicInteger count = hostCounts.get(code);
        if (count == null) {
            hostCounts.putIfAbsent(code, new AtomicInteger(0));
            count = hostCounts.get(code);
        }
        count.incrementAndGet();
    }
}
