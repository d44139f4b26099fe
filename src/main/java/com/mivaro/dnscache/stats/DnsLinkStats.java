/*
 * Counts requests, successes, slow requests and validations separately for the main and the backup
 * DNS link, in two arrays of four atomic counters indexed by the constants below. Nothing is
 * counted until init has named the providers and set enabled. upload then sends each link's counts
 * as a custom report and zeroes them.
 */
package com.mivaro.dnscache.stats;

import com.mivaro.dnscache.resolver.DnsProvider;
import com.mivaro.dnscache.resolver2.HttpDnsUtils;
import com.mivaro.dnscache.resolver2.ReportBridge;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 按主备链路统计请求、成功、慢请求和校验次数（配置 hsrcStat == 2 时开启），定时上报后清零。
 */
public final class DnsLinkStats {

    /**
     * Indexes into each link's counter array, which holds exactly four counters, one per index.
     */
    private static final int REQUEST = 0;
    private static final int SUCCESS = 1;
    private static final int SLOW = 2;
    private static final int VALIDATED = 3;

    private static final DnsLinkStats instance = new DnsLinkStats();

    private volatile boolean enabled = false;
    private volatile DnsProvider mainProvider;
    private volatile DnsProvider backupProvider;
    private final AtomicInteger[] mainCounts = newCounts();
    private final AtomicInteger[] backupCounts = newCounts();

    private DnsLinkStats() {
    }

    public static DnsLinkStats getInstance() {
        return instance;
    }

    private static AtomicInteger[] newCounts() {
        return new AtomicInteger[]{new AtomicInteger(), new AtomicInteger(), new AtomicInteger(), new AtomicInteger()};
    }

    public final void init(DnsProvider main, DnsProvider backup) {
        this.mainProvider = main;
        this.backupProvider = backup;
        // Counts are zeroed before enabled is set, so a first init starts from zero; a repeated
        // init drops any counts not yet uploaded.
        for (int i = 0; i < this.mainCounts.length; i++) {
            this.mainCounts[i].set(0);
            this.backupCounts[i].set(0);
        }
        this.enabled = true;
    }

    public final void onRequest(boolean isMain) {
        add(isMain, REQUEST);
    }

    public final void onSuccess(boolean isMain) {
        add(isMain, SUCCESS);
    }

    public final void onSlow(boolean isMain) {
        add(isMain, SLOW);
    }

    public final void onValidated(boolean isMain) {
        add(isMain, VALIDATED);
    }

    private void add(boolean isMain, int index) {
        if (this.enabled) {
            (isMain ? this.mainCounts : this.backupCounts)[index].incrementAndGet();
        }
    }

    /**
     * Reports each link that had requests since the last upload, then starts its counts again.
     */
    public final void upload() {
        if (this.enabled) {
            upload("main", this.mainProvider, this.mainCounts);
            upload("backup", this.backupProvider, this.backupCounts);
        }
    }

    private static void upload(String link, DnsProvider provider, AtomicInteger[] counts) {
        // getAndSet(0) reads and clears each counter in one step, so an increment racing with
        // upload lands in this report or the next, never in neither. The four reads are separate,
        // so one report may mix slightly different moments.
        int request = counts[REQUEST].getAndSet(0);
        int success = counts[SUCCESS].getAndSet(0);
        int slow = counts[SLOW].getAndSet(0);
        int validated = counts[VALIDATED].getAndSet(0);
        // A link with no requests sends nothing, but its other counters are still cleared.
        // Example: request 5, success 4, slow 1 sends one snmaahttpdns_link event with those
        // numbers and the provider's label.
        if (request > 0) {
            ReportBridge.sendDefaultCustomData("info", "snmaahttpdns_link", HttpDnsUtils.mapOf(
                    "link", link, "dtype", provider == null ? "" : provider.label, "request", request,
                    "success", success, "slow", slow, "validated", validated));
        }
    }
}
