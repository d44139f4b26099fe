/*
 * Fetches the remote DNS configuration on a background task, trying servers in a fixed order of
 * fallbacks and stopping at the first success. It first retries the host that last answered. Next
 * it tries the two configured domains in a 2:1-weighted order, after resolving each one with local
 * DNS. Then it tries one address from each group of a built-in encoded list, and finally the copy
 * saved on disk. Each attempt goes through HttpDnsConfig.requestConfig, which parses and applies a
 * good response. A host that succeeds over the network is written back to lastSuccessHost, so the
 * next run starts there.
 */
package com.mivaro.dnscache;

import android.text.TextUtils;
import android.util.Base64;

import com.mivaro.dnscache.net.networktype.NetworkManager;
import com.mivaro.dnscache.resolver2.DnsResolver;
import com.mivaro.dnscache.resolver2.HttpDnsUtils;
import com.mivaro.dnscache.task.NamedTask;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

final class ConfigFetchTask extends NamedTask {

    final HttpDnsConfig manager;
    final String source;
    /**
     * Passed to requestConfig as its sync flag, which decides how parseConfig applies the new
     * config.
     */
    final boolean forceRefresh;

    ConfigFetchTask(HttpDnsConfig config, String taskId, String sdkInfo, boolean force) {
        super(taskId);
        this.manager = config;
        this.source = sdkInfo;
        this.forceRefresh = force;
    }

    @Override
    public final void runTask() {
        boolean pullStatus = false;
        // With no network the task ends before touching lastPullTime or pulling.
        if (!NetworkManager.NetworkState.isAvailable()) {
            //网络不可用
            HttpDnsUtils.errorWithTag("getconfig", "Network Colsed!!!");
            return;
        }

        // Holds the host already tried, so the domain loop below does not request the same server
        // twice.
        String usedHost = "";
        long cost = 0;
        long start = System.currentTimeMillis();
        //优先级：1. 上次成功的 host 2. 配置域名 3. 备用地址 4. 本地缓存
        if (!TextUtils.isEmpty(this.manager.lastSuccessHost)) {
            usedHost = this.manager.lastSuccessHost;
            HttpDnsUtils.debugWithTag("getconfig", "use lastSucHost:" + usedHost + " request config api.");
            pullStatus = this.manager.requestConfig(this.source, this.forceRefresh, usedHost);
            // A failed last host is forgotten, so later runs start from the domains.
            if (!pullStatus) {
                this.manager.lastSuccessHost = "";
            }
        }

        int i;

        String baseDomain;
        String[] h;

        if (!pullStatus) {
            h = HttpDnsConfig.orderHosts(HttpDnsConfig.defaultHosts[0], HttpDnsConfig.defaultHosts[1]);

            for (i = 0; i < h.length; ++i) {
                baseDomain = h[i];
                if (baseDomain.equalsIgnoreCase(usedHost)) {
                    continue;
                }

                InetAddress[] ips = DnsResolver.getLocalDns(baseDomain);
                HttpDnsUtils.debugWithTag("getconfig", "localDNS ips : " + Arrays.asList(ips));

                // A local DNS failure ends the domain loop entirely, so the remaining domain is
                // not tried and the built-in list is used next.
                if (HttpDnsUtils.isEmptyArray(ips)) {
                    HttpDnsUtils.errorWithTag("getconfig", String.format("host %s get localDNS failure/timeout, skip to ips retry", baseDomain));
                    break;
                }

                //过滤劫持
                if (DnsResolver.checkHijack(ips)) {
                    continue;
                }

                cost = System.currentTimeMillis() - start;
                HttpDnsUtils.debugWithTag("getconfig", String.format("use domain %s request config api，waited %d ms", baseDomain, cost));
                pullStatus = this.manager.requestConfig(this.source, this.forceRefresh, baseDomain);
                if (pullStatus) {
                    this.manager.lastSuccessHost = baseDomain;
                    break;
                }
            }
        }

        if (!pullStatus) {
            String encodedList = "MjIyLjE5MC4xMTYuMTM7MjIyLjE5MC4xNTAuMTg4IzExMi4yNS4yMzQuMjMzOzM2LjE1Mi4xOS4xOTAjMTAzLjI1NS45My4xMzY7MTAxLjEyNS4zLjE4Mg==";
            // The decoded text holds groups separated by '#', and each group holds entries
            // separated by ';'.
            String decodedList = new String(Base64.decode(encodedList, Base64.NO_WRAP));

            String infos[] = decodedList.split("#");
            List ipList = Arrays.asList(infos);

            // The groups are shuffled, then each group's entries, and the first entry is taken.
            // This makes at most one attempt per group, in random order.
            Collections.shuffle(ipList);

            for (i = 0; i < ipList.size(); ++i) {
                String ip = (String) ipList.get(i);
                List ips = Arrays.asList(ip.split(";"));

                Collections.shuffle(ips);
                usedHost = (String) ips.get(0);
                cost = System.currentTimeMillis() - start;


                HttpDnsUtils.debugWithTag("getconfig", String.format("use IP %s reuqest config api，waited %d ms", usedHost, cost));
                pullStatus = this.manager.requestConfig(this.source, this.forceRefresh, usedHost);
                if (pullStatus) {
                    this.manager.lastSuccessHost = usedHost;
                    break;
                }
            }
        }

        if (!pullStatus) {
            //本地缓存config文件
            cost = System.currentTimeMillis() - start;
            HttpDnsUtils.errorWithTag("getconfig", String.format("use disk cache, waited %d ms", cost));
            // Last resort: parse the config saved by an earlier successful fetch.
            pullStatus = this.manager.loadCachedConfig();
        }

        // Set after all attempts, whether or not any source succeeded.
        this.manager.lastPullTime = System.currentTimeMillis();
        this.manager.pulling = true;

        cost = this.manager.lastPullTime - start;
        HttpDnsUtils.debugWithTag("getconfig", String.format("cur config execute result ：%s, total cost:%d ms", pullStatus ? "suc" : "fail", cost));
    }
}
