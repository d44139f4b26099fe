/*
 * Chooses among up to three resolvers (main, backup and a UDP fallback) for each lookup. init
 * builds them from provider types. resolve tries them in order and stops at the first result that
 * has addresses. currentSource remembers which resolver last succeeded, so later calls can skip
 * resolvers that have been failing.
 */
package com.mivaro.dnscache.resolver;

import com.mivaro.dnscache.model.DnsRequest;
import com.mivaro.dnscache.net.networktype.NetworkManager;
import com.mivaro.dnscache.httpdns.HttpDnsResolver;
import com.mivaro.dnscache.httpdns.SnHttpDnsResolver;
import com.mivaro.dnscache.httpdns.UdpDnsResolver;
import com.mivaro.dnscache.httpdns.ZHttpDnsResolver;
import com.mivaro.dnscache.resolver2.HttpDnsUtils;

/**
 * 多dns解析器管理器
 */
public final class DnsManager implements Resolver2 {
    /**
     * 主dns解析器
     */
    public LookupStrategy mainResolver;
    /**
     * 备份dns解析器
     */
    public LookupStrategy backupResolver;
    /**
     * 保底dns，使用udp协议
     */
    public LookupStrategy fallbackResolver;
    /**
     * Set by the first init. After that, init does nothing unless mainResolver is still null, for
     * example when the main provider had no resolver.
     */
    private volatile boolean initialized;
    /**
     * 当前使用的dns解析器类型
     */
    private volatile int currentSource = ActiveSource.MAIN;

    public DnsManager() {
    }

    @Override
    public final void init(DnsProvider mainProvider, DnsProvider backupProvider, boolean hasFallback) {
        HttpDnsUtils.debug("dns mgr init...before: " + this.initialized);
        // UDP53 or an unknown provider yields a null resolver. A null backup is simply skipped
        // during resolve.
        if (!this.initialized || this.mainResolver == null) {
            this.initialized = true;
            this.mainResolver = createResolver(mainProvider, true);
            this.backupResolver = createResolver(backupProvider, false);
            if (hasFallback) {
                this.fallbackResolver = new UdpDnsResolver();
            }
        }
    }

    /**
     * 通过dnsProvider获取dns解析器
     *
     * @param dnsProvider 具体类型见{@link DnsProvider}
     * @param primary     主备标识
     * @return LookupStrategy, 未知类型时为null
     */
    private static LookupStrategy createResolver(DnsProvider dnsProvider, boolean primary) {
        LookupStrategy lookupStrategy = null;
        if (dnsProvider == DnsProvider.ZDNS) {
            lookupStrategy = new ZHttpDnsResolver(primary);
        } else if (dnsProvider == DnsProvider.SNDNS) {
            lookupStrategy = new SnHttpDnsResolver(primary);
        } else if (dnsProvider == DnsProvider.JXDNS) {
            lookupStrategy = new HttpDnsResolver(primary);
        }

        return lookupStrategy;
    }

    @Override
    public final DnsRequest resolve(String host, boolean async) {
        DnsRequest dnsRequest = null;
        // Returns null before init has made a main resolver, or when no network is available.
        if (mainResolver == null) {
            HttpDnsUtils.error("Please init dnsDp, then request");
        } else if (NetworkManager.NetworkState.isAvailable()) {
            DnsRequest resultModel = null;
            // The main resolver is tried only while the source is MAIN. After a backup or fallback
            // success, main is skipped on later calls.
            if (this.currentSource == ActiveSource.MAIN) {
                resultModel = this.mainResolver.resolve(host, async);
            }
            if (!isEmptyResult(resultModel) && this.currentSource != ActiveSource.MAIN) {
                this.currentSource = ActiveSource.MAIN;
            }
            // Backup is tried only when the source is MAIN or BACKUP. Once the fallback has
            // succeeded, both main and backup are bypassed.
            if (isEmptyResult(resultModel) && this.backupResolver != null && (this.currentSource == ActiveSource.MAIN || this.currentSource == ActiveSource.BACKUP)) {
                resultModel = this.backupResolver.resolve(host, async);
                if (!isEmptyResult(resultModel) && this.currentSource != ActiveSource.BACKUP) {
                    this.currentSource = ActiveSource.BACKUP;
                }
            }
            // The fallback is tried whenever there is still no result, whatever the current
            // source.
            if (isEmptyResult(resultModel) && this.fallbackResolver != null) {
                resultModel = this.fallbackResolver.resolve(host, async);
                if (!isEmptyResult(resultModel) && this.currentSource != ActiveSource.FALLBACK) {
                    this.currentSource = ActiveSource.FALLBACK;
                }
            }
            if (!isEmptyResult(resultModel)) {
                resultModel.token = NetworkManager.getInstance().getNetworkSp();
                dnsRequest = resultModel;
            } else {
                // A total failure resets the source to MAIN. For example, if the source is
                // FALLBACK and the fallback returns nothing, the next call starts again with main.
                this.currentSource = ActiveSource.MAIN;
            }
        }
        return dnsRequest;
    }

    /**
     * A result counts as empty if it is null, has a null address list, or has no addresses.
     */
    public static boolean isEmptyResult(DnsRequest dnsRequest) {
        return dnsRequest == null || dnsRequest.headers == null || dnsRequest.headers.size() == 0;
    }

    static final class ActiveSource {
        public static final int MAIN = 1;
        public static final int BACKUP = 2;
        public static final int FALLBACK = 3;
        private static final int[] VALUES = new int[]{MAIN, BACKUP, FALLBACK};

        protected ActiveSource() {
        }
    }
}
