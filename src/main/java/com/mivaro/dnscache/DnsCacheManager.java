/*
 * Singleton front end of the HTTP DNS cache. init wires together the config, an in-memory cache, a
 * resolver source and a DNS policy. resolve answers only for hosts on the configured support list,
 * and only once the config has enabled the service. Updates for a host go through requestUpdate,
 * which runs a DnsUpdateTask at most once a minute per host and tracks it in pendingHosts until
 * the task stores a result. A java.util.Timer drives RefreshTask, which periodically uploads stats
 * and re-requests supported domains, and a network change triggers a config pull.
 */
package com.mivaro.dnscache;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.mivaro.dnscache.cache.DnsCache;
import com.mivaro.dnscache.cache.MemoryDnsCache;
import com.mivaro.dnscache.model.DnsInfo;
import com.mivaro.dnscache.model.ServerScore;
import com.mivaro.dnscache.net.networktype.NetworkManager;
import com.mivaro.dnscache.resolver.DnsManager;
import com.mivaro.dnscache.resolver.Resolver2;
import com.mivaro.dnscache.resolver.SwitchConfig;
import com.mivaro.dnscache.resolver2.ForegroundTracker;
import com.mivaro.dnscache.resolver2.HttpDnsUtils;
import com.mivaro.dnscache.source.DnsResolverSource;
import com.mivaro.dnscache.stats.DnsErrorStats;
import com.mivaro.dnscache.stats.DnsLinkStats;
import com.mivaro.dnscache.stats.DnsPerfStats;
import com.mivaro.dnscache.task.TaskExecutor;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Http DNS 主入口类（单例模式）。
 */
public final class DnsCacheManager {
    private static DnsCacheManager instance = null;
    private static Object lock = new Object();
    private static Context context;

    /**
     * Set by parseConfig from the server's HttpDnsStart value; resolve, startTimer and the refresh
     * task do nothing while it is false.
     */
    public boolean enabled = false;

    public boolean autoRefresh = true;
    /**
     * Set from the server's httpdnsPerfer value; when it is false, the refresh task only updates
     * hosts whose SwitchConfig flag is set.
     */
    public boolean preferHttpDns = true;

    public int refreshIntervalMs = 60000;
    public boolean started = false;

    public DnsListener listener = null;
    public DnsCache cacheStore = null;
    public DnsResolverSource dnsResolverSource = null;

    /**
     * DNS 解析源
     */
    public Resolver2 ipPolicy = null;
    private HttpDnsConfig config = null;
    /**
     * Maps each host to its CacheEntry. An entry stays until its DnsUpdateTask stores a non-empty
     * result, which is what throttles repeated requests for that host.
     */
    ConcurrentHashMap pendingHosts = new ConcurrentHashMap();
    /**
     * Initialised from refreshIntervalMs because that field is declared first, so it is 60000 and
     * does not follow later changes to refreshIntervalMs. It serves as both the timer period and
     * the optional first delay.
     */
    public final int minRefreshIntervalMs = refreshIntervalMs;
    private boolean timerRunning = false;
    private Timer timer = null;
    private RefreshTask refreshTask = null;

    private DnsCacheManager() {

    }

    /**
     * Lazily creates the single instance with double-checked locking on lock; if construction
     * throws, the error is logged and null is returned.
     */
    public static DnsCacheManager getInstance() {
        try {
            if (instance == null) {
                synchronized (lock) {
                    if (instance == null) {
                        instance = new DnsCacheManager();
                    }
                }
            }
        } catch (Exception e) {
            HttpDnsUtils.debugWithTag("DNSCache", "getInstance failure: " + e);
            instance = null;
        }

        return instance;
    }

    /**
     * 初始化：设置上下文、配置、缓存和解析源，开始跟踪网络和前后台。之后调用 getConfig().pullConfig(true) 拉取配置。
     *
     * @param configKey the app name the config server keys this app's config by
     */
    public final void init(Context appContext, String configKey) {
        // Keeps the application context rather than the caller's; the Application cast below
        // relies on it.
        context = appContext.getApplicationContext();
        this.config = new HttpDnsConfig(context, configKey);
        this.cacheStore = new MemoryDnsCache();
        this.dnsResolverSource = new DnsResolverSource(this);
        this.ipPolicy = new DnsManager();
        NetworkManager.getInstance().init(context);
        ((Application) context).registerActivityLifecycleCallbacks(ForegroundTracker.getInstance());
        // started is set only after every component exists, since resolve, pullConfig and the
        // timer check it first.
        this.started = true;
        // Called last, so the helper's readiness snapshot sees the objects created above.
        DnsTtlHelper.onManagerReady(this);
    }

    public final HttpDnsConfig getConfig() {
        return this.config;
    }

    /**
     * 从解析源获取域名的 DNS 结果。服务未启用、域名不受支持或解析结果为空时返回 NULL
     *
     * @param host 域名
     * @return DNSInfo
     * @see DnsInfo
     */
    public final DnsInfo resolve(String host) {
        DnsInfo dnsInfo = null;
        try {
            if (this.started && this.enabled) {
                host = HttpDnsUtils.extractHost(host);
                if (host == null || TextUtils.isEmpty(host)) {
                    return null;
                }

                // Only hosts listed in the server config are resolved; any other host returns null
                // without a lookup.
                if (!isSupportedHost(host)) {
                    return null;
                }

                String.valueOf(NetworkManager.getInstance().getNetworkType());
                dnsInfo = this.dnsResolverSource.lookup(host);

                // An empty answer is turned into null, so callers get either null or an entry with
                // at least one address.
                if (dnsInfo == null || dnsInfo.ips == null || dnsInfo.ips.size() == 0) {
                    dnsInfo = null;
                }
            } else {
                dnsInfo = null;
            }
        } catch (Exception e) {
            dnsInfo = null;
        }

        return dnsInfo;
    }

    /**
     * 是否对该domain 提供解析服务
     */
    public static boolean isSupportedHost(String host) {

        // Requires init to have run. The support list stays null until a response lists domains,
        // and while it is null no host is supported.
        HttpDnsConfig config = DnsCacheManager.getInstance().config;

        if (config.domainSupportList == null || !config.domainSupportList.contains(host)) {
            return false;
        }

        return true;
    }

    /**
     * 触发域名更新，距上次检查不足 60 秒时会跳过
     */
    public final void requestUpdate(String host, Boolean immediately, boolean zdns) {

        CacheEntry entry = (CacheEntry) this.pendingHosts.get(host);

        // The first request for a host creates its entry with a DnsUpdateTask and runs it at once.
        if (entry == null) {

            // The task is built once per entry, so later calls for the same host rerun it with the
            // first call's immediately and zdns values; only setUpdating receives the new zdns.
            entry = new CacheEntry(new DnsUpdateTask(this, host, immediately, host, zdns));
            entry.setUpdating(zdns);
            this.pendingHosts.put(host, entry);
            entry.execute();
        } else {

            long timestamp = entry.timestamp;
            long now = System.currentTimeMillis();

            // Example: a request at 0 s runs, one at 30 s is skipped, and one at 61 s reruns and
            // resets the timestamp, as long as the entry is still pending.
            if (now - timestamp > 60000) {
                entry.timestamp = now;
                entry.setUpdating(zdns);
                entry.execute();
            } else {
                HttpDnsUtils.debugWithTag("checkUpdates", "domain: " + host + " interval check time too short. " + (now - timestamp) + " ms");
            }
        }
    }

    public final void refreshHosts(String[] hosts) {

        for (String s : hosts) {
            // Each host is forced to refresh, with the config's netCheck passed as the zdns
            // argument.
            requestUpdate(s, true, this.config.netCheck);
        }
    }

    /**
     * 启动自动定时刷新
     *
     * @param deferTimer 是否延迟执行定时
     */
    public final void startTimer(boolean deferTimer) {
        try {
            // timerRunning prevents scheduling twice, and the service must be both started and
            // enabled.
            if (this.timerRunning || !this.started || !this.enabled) {
                return;
            }
            HttpDnsUtils.debugWithTag("DNSCache", "startTimer");



            this.timerRunning = true;
            if (this.timer == null) {
                this.timer = new Timer();
            }

            if (this.refreshTask == null) {
                this.refreshTask = new RefreshTask();
            }

            if (this.timer != null && this.refreshTask != null) {
                // With deferTimer the first run waits a full period; otherwise it runs at once.
                // After that it repeats every minRefreshIntervalMs.
                this.timer.schedule(this.refreshTask, deferTimer ? this.minRefreshIntervalMs : 0L, minRefreshIntervalMs);
            }
        } catch (Exception e) {
            HttpDnsUtils.errorWithTag("DNSCache", "HttpDnsTimerTask--startTimer failure");
        }
    }

    /**
     * 停止定时
     */
    public final void stopTimer() {
        try {
            if (!this.timerRunning) {
                return;
            }

            HttpDnsUtils.debugWithTag("DNSCache", "stopTimer");


            if (this.timer != null) {
                // The timer and task are cancelled and dropped because a cancelled java.util.Timer
                // or TimerTask cannot be scheduled again; startTimer then makes new ones.
                this.timer.cancel();
                this.timer = null;
            }

            if (this.refreshTask != null) {
                this.refreshTask.cancel();
                this.refreshTask = null;
            }

            this.timerRunning = false;
        } catch (Exception e) {
            HttpDnsUtils.debugWithTag("DNSCache", "HttpDnsTimerTask--stopTimer failure");
        }
    }

    /**
     * Copies host, ip, ttl, retryCount and callback by reference, but builds a new ServerScore for
     * each address. Changes to weight and name on the copy therefore do not reach the cached
     * original. Expects ips to be an ArrayList of ServerScore.
     */
    public static DnsInfo copyResult(DnsInfo result) {
        DnsInfo copy = new DnsInfo();
        copy.host = result.host;
        copy.ip = result.ip;
        copy.ttl = result.ttl;
        copy.retryCount = result.retryCount;
        copy.callback = result.callback;
        ArrayList ips = new ArrayList();
        for (ServerScore ip : (ArrayList<ServerScore>) result.ips) {
            ServerScore clone = new ServerScore();
            clone.weight = ip.weight;
            clone.name = ip.name;
            ips.add(clone);
        }
        copy.ips = ips;
        return copy;
    }

    public final void onNetworkChanged() {

        HttpDnsUtils.debugWithTag("DNSCache", "onNetworkStatusChanged..........");

        // A pull with false makes parseConfig reload the whole cache; the pull is skipped while
        // the app is in the background.
        if (this.started && !ForegroundTracker.getInstance().isBackground()) {
            this.config.pullConfig(false);
        }
    }

    /**
     * 清空缓存，并重新获取所有支持域名的 DNS 信息
     */
    public final void reloadCache() {

        if (this.enabled && this.cacheStore != null) {
            // Clearing first means every supported domain is fetched again rather than served from
            // old entries, and error stats restart along with it.
            this.cacheStore.clear();

            DnsErrorStats.getInstance().reset();

            String domain = "";

            // Requires a support list from a parsed config.
            for (int i = 0; i < this.config.domainSupportList.size(); i++) {
                domain = (String) this.config.domainSupportList.get(i);
                requestUpdate(domain, true, this.config.netCheck);
            }
        }
    }

    /**
     * 定时刷新任务，定时任务到期后将执行 run 方法
     */
    private final class RefreshTask extends TimerTask {

        /**
         * Counts every tick, including skipped ones, so stats upload on every uploadTimeSec-th
         * tick. With the 60 s period and uploadTimeSec 5, that is about every five minutes.
         */
        private AtomicInteger runCount = new AtomicInteger(0);

        @Override
        public final void run() {
            HttpDnsUtils.debugWithTag("DNSCache", "HttpDnsTimerTask--run before. count = " + this.runCount.incrementAndGet());
            try {
                //服务未启用，跳过本次
                if (!DnsCacheManager.getInstance().started || !DnsCacheManager.this.enabled) {
                    return;
                }

                if (this.runCount.get() % DnsCacheManager.this.getConfig().uploadTimeSec == 0) {
                    DnsPerfStats.getInstance().upload();
                    DnsLinkStats.getInstance().upload();
                }

                if (!NetworkManager.NetworkState.isAvailable()) {
                    //网络不可用
                    return;
                }

                if (ForegroundTracker.getInstance().isBackground() || HttpDnsUtils.isAppInForeground(context)) {
                    //当前app非前台，退定时
                    DnsCacheManager.this.stopTimer();
                    return;
                }

                //更新cache中存活数据
                ArrayList cacheDomains = DnsCacheManager.this.cacheStore.getAll();

                String domain = "";
                for (int i = 0; i < DnsCacheManager.this.config.domainSupportList.size(); i++) {
                    domain = (String) DnsCacheManager.this.config.domainSupportList.get(i);

                    if (!DnsCacheManager.getInstance().preferHttpDns
                            && !SwitchConfig.getInstance().getFlag(domain)) {
                        //不允许更新且接入方没有决策权host，跳过
                        HttpDnsUtils.debugWithTag("DNSCache", "HttpDnsTimerTask--run 虽过期但一致host: " + domain);
                        continue;
                    }
                    // A cache miss and a still-held entry both trigger a forced update;
                    // requestUpdate's one-minute throttle keeps this from repeating faster than
                    // that per host.
                    DnsInfo result = DnsCacheManager.this.cacheStore.getByHost(domain);
                    if (result == null) {
                        //缓存未命中，强制更新
                        DnsCacheManager.this.requestUpdate(domain, Boolean.TRUE, false);
                    } else if (cacheDomains.size() != 0 && cacheDomains.contains(result)) {
                        //重新拉去该域名
                        DnsCacheManager.this.requestUpdate(domain, Boolean.TRUE, false);
                    }
                }
            } catch (Exception e) {
                HttpDnsUtils.debugWithTag("DNSCache", "HttpDnsTimerTask--exception");
            }
        }
    }

    /**
     * Pairs a host's update task with the time it last ran, which requestUpdate compares against
     * its one-minute limit.
     */
    private final static class CacheEntry {
        public Runnable task;
        public long timestamp;
        private boolean updating = false;

        public CacheEntry(Runnable runnable) {
            this.task = runnable;
            this.timestamp = System.currentTimeMillis();
        }

        /**
         * Hands the task to the shared executor; any Throwable from submitting it is swallowed, so
         * requestUpdate does not fail because of it.
         */
        public final void execute() {
            try {
                TaskExecutor.getInstance().execute(this.task);
            } catch (Throwable e) {
            }
        }

        public final void setUpdating(boolean updating) {
            this.updating = updating;
        }
    }
}
