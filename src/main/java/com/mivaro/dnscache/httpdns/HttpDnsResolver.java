/*
 * Resolves a host through an HTTP DNS API and returns its addresses as a DnsRequest. Server
 * settings are read once from the DnsCacheManager config when the resolver is built. resolve tries
 * servers in a fixed order and stops at the first reply that has addresses: first the sticky
 * currentServer, then each configured server domain, then one random IP from each configured IP
 * group. queryAddress builds the request, sends it, parses the JSON reply, and makes the server
 * that answered sticky. Every attempt also feeds the error, perf and link statistics, and failures
 * are sent through ReportBridge.
 */
package com.mivaro.dnscache.httpdns;

import android.text.TextUtils;
import android.util.Base64;

import com.mivaro.dnscache.DnsCacheManager;
import com.mivaro.dnscache.HttpDnsConfig;
import com.mivaro.dnscache.model.DnsRequest;
import com.mivaro.dnscache.net.HttpRequester;
import com.mivaro.dnscache.net.HttpResult;
import com.mivaro.dnscache.net.RequestConfig;
import com.mivaro.dnscache.net.networktype.NetworkManager;
import com.mivaro.dnscache.resolver.DnsManager;
import com.mivaro.dnscache.resolver.DnsProvider;
import com.mivaro.dnscache.resolver.LookupStrategy;
import com.mivaro.dnscache.resolver2.DnsResolver;
import com.mivaro.dnscache.resolver2.HttpDnsUtils;
import com.mivaro.dnscache.resolver2.ReportBridge;
import com.mivaro.dnscache.stats.DnsErrorStats;
import com.mivaro.dnscache.stats.DnsLinkStats;
import com.mivaro.dnscache.stats.DnsPerfStats;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * jxdns httpdns解析实现
 */
public final class HttpDnsResolver implements LookupStrategy {
    private static String TAG = "JxHttpDns";
    /**
     * Server (host or host:port) that new resolvers try first, before the config's lists; the
     * app's setting. Empty means none.
     */
    public static String firstServer = "";
    /**
     * Server domain names taken from the config's ";"-separated domain list.
     */
    private Set domains;
    /**
     * IP groups taken from the config's "#"-separated IP list. Each group is itself a
     * ";"-separated list of server IPs.
     */
    private Set ips;
    /**
     * The server (domain or IP) that last returned a non-null reply. resolve tries it first. It is
     * volatile because resolve reads and resets it while queryAddress may set it.
     */
    private volatile String currentServer;
    /**
     * Network operator string from NetworkManager, recorded when currentServer was last adopted. A
     * change clears a sticky IP server.
     */
    private String lastNetwork;
    private String accountType;
    private String accountId;
    private int timeout;
    /**
     * Host header sent when the server is addressed by IP. It is used only when it is not itself
     * an IP.
     */
    private String hostHeader;
    /**
     * Marks whether this is the main or the backup resolver in the link statistics and in logging.
     */
    private final boolean isMain;
    private HttpRequester httpClient;

    public HttpDnsResolver(boolean isMain) {
        this.domains = new HashSet();
        this.ips = new HashSet();
        this.currentServer = firstServer;
        this.lastNetwork = "";
        this.accountType = "";
        this.accountId = "";
        this.timeout = 5000;
        this.hostHeader = "";
        this.isMain = isMain;
        this.httpClient = new HttpRequester();
        // Overwrites the defaults above, so the DnsCacheManager config must already be available
        // when the resolver is constructed.
        this.loadConfig();
    }

    /**
     * Each list is cleared and refilled only when its config value is non-empty, so an empty
     * config value keeps whatever the set already held. Empty pieces left by the splits are
     * dropped.
     */
    private void loadConfig() {
        HttpDnsConfig config = DnsCacheManager.getInstance().getConfig();
        this.accountType = config.jxScheme;
        this.accountId = config.jxAccountId;
        if (!TextUtils.isEmpty(config.jxServerDomainList)) {
            this.domains.clear();
            for (String domain : config.jxServerDomainList.split(";")) {
                if (!TextUtils.isEmpty(domain)) {
                    this.domains.add(domain);
                }
            }
        }

        if (!TextUtils.isEmpty(config.jxServerIpList)) {
            this.ips.clear();
            String[] ipGroups;
            // 不含分隔符时按Base64编码处理
            if (!config.jxServerIpList.contains(".") && !config.jxServerIpList.contains("#") && !config.jxServerIpList.contains(";")) {
                ipGroups = (new String(Base64.decode(config.jxServerIpList, Base64.NO_WRAP))).split("#");
            } else {
                ipGroups = config.jxServerIpList.split("#");
            }

            for (String ipGroup : ipGroups) {
                if (!TextUtils.isEmpty(ipGroup)) {
                    this.ips.add(ipGroup);
                }
            }
        }

        if (!TextUtils.isEmpty(config.jxServerIp)) {
            this.hostHeader = config.jxServerIp;
        }

        // The read timeout has a floor of 2000 ms. For example, a configured 1500 becomes 2000,
        // while 8000 stays 8000.
        this.timeout = Math.max(2000, config.jxServerConnTimeout);
    }

    @Override
    public final DnsRequest resolve(String host, boolean async) {
        long startTime = System.currentTimeMillis();
        DnsRequest response;
        HttpDnsUtils.debugWithTag(TAG, String.format("request %s httpdns in the %s", host, this.isMain ? "main" : "backup"));
        //net ip type
        HttpDnsUtils.IpType ipType = NetworkManager.getInstance().ipType;
        // Local snapshot of the volatile field. After a failed reuse it still holds the old
        // server, so the domain loop below skips that same domain instead of trying it twice.
        String currentServer = this.currentServer;
        if (!TextUtils.isEmpty(currentServer)) {
            boolean reuseServer = true;
            // A sticky IP is tied to the network it was learned on. If the operator string is
            // non-null and differs, ignoring case, the IP is dropped and is not tried. A sticky
            // domain is always reused.
            if (HttpDnsUtils.isIpAddress(this.currentServer)) {
                String networkSp = NetworkManager.getInstance().getNetworkSp();
                if (networkSp != null && !networkSp.equalsIgnoreCase(this.lastNetwork)) {
                    HttpDnsUtils.debugWithTag(TAG, "lastNetSp=" + this.lastNetwork + ", curNetSp=" + networkSp);
                    this.currentServer = "";
                    currentServer = "";
                    reuseServer = false;
                }
            }

            if (reuseServer) {
                DnsErrorStats.getInstance().record(host, 1003);
                response = this.queryAddress(currentServer, ipType, host);
                if (!DnsManager.isEmptyResult(response)) {
                    return response;
                }

                // The sticky server gave no addresses, so it is cleared. The next call then starts
                // from the lists.
                this.currentServer = "";
            }
        }

        // Iterates over a copy, so the set can change during the loop without breaking it. HashSet
        // order is unspecified, so the order in which domains are tried is not fixed.
        Iterator iterator = (new ArrayList<String>(this.domains)).iterator();
        while (iterator.hasNext()) {
            String domain = (String) iterator.next();
            if (TextUtils.isEmpty(domain) || domain.equalsIgnoreCase(currentServer)) {
                continue;
            }

            InetAddress[] addresses = DnsResolver.getLocalDns(domain);
            if (HttpDnsUtils.isEmptyArray(addresses)) {
                // 本地dns解析失败时转用ip列表重试
                HttpDnsUtils.errorWithTag(TAG, String.format("host %s get localDNS failure/timeout, skip to ips retry", domain));
                // A domain that local DNS cannot resolve ends the whole domain pass. Any later
                // domains are not tried, and resolution goes straight to the IP groups.
                break;
            }

            // Only domains whose local DNS answer passes checkHijack are queried. Otherwise the
            // loop moves to the next domain.
            if (!DnsResolver.checkHijack(addresses)) {
                HttpDnsUtils.debug(String.format("use domain %s request httpdns api，waited %d ms", domain, System.currentTimeMillis() - startTime));
                DnsErrorStats.getInstance().record(host, 1003);
                response = this.queryAddress(domain, ipType, host);
                if (!DnsManager.isEmptyResult(response)) {
                    return response;
                }
            }
        }

        // Groups are shuffled, and so are the IPs inside a group. Only one IP per group is tried
        // per call, which spreads load across servers. For example, a group "a;b;c" sends this
        // call to just one of a, b or c.
        if (this.ips.size() != 0) {
            List<String> ipGroups = new ArrayList<String>(this.ips);
            if (ipGroups.size() > 1) {
                Collections.shuffle(ipGroups);
            }

            for (String ipGroup : ipGroups) {
                if (TextUtils.isEmpty(ipGroup)) {
                    continue;
                }

                List<String> ipList = new ArrayList<String>();
                // Entries that are not valid IP addresses are dropped. A group with no valid IP is
                // skipped.
                for (String candidate : ipGroup.split(";")) {
                    if (!TextUtils.isEmpty(candidate) && HttpDnsUtils.isIpAddress(candidate)) {
                        ipList.add(candidate);
                    }
                }

                if (ipList.isEmpty()) {
                    continue;
                }

                if (ipList.size() > 1) {
                    Collections.shuffle(ipList);
                }

                String ip = ipList.get(0);
                // A local-host IP skips the whole group, even if the group has other IPs.
                if (DnsResolver.isLocalHost(ip)) {
                    continue;
                }

                HttpDnsUtils.IpType serverIpType = HttpDnsUtils.resolveIpType(ip);
                // A server whose address family conflicts with the network's is skipped: an IPv4
                // server on an IPV6 network, or an IPv6 server on an IPV4 network. On IPV64 both
                // families are allowed.
                if (serverIpType == HttpDnsUtils.IpType.IPV4 && ipType == HttpDnsUtils.IpType.IPV6
                        || serverIpType == HttpDnsUtils.IpType.IPV6 && ipType == HttpDnsUtils.IpType.IPV4) {
                    HttpDnsUtils.error("use ip-host request diff from user network ipType");
                    continue;
                }

                HttpDnsUtils.debug(String.format("use ip %s request httpdns api，waited %d ms", ip, System.currentTimeMillis() - startTime));
                DnsErrorStats.getInstance().record(host, 1003);
                response = this.queryAddress(ip, ipType, host);
                if (!DnsManager.isEmptyResult(response)) {
                    return response;
                }
            }
        }

        // Reached only when every source failed or returned no addresses.
        return null;
    }

    private DnsRequest queryAddress(String server, HttpDnsUtils.IpType ipType, String host) {
        // Maps the network type to the API's query value: IPV64 becomes "4,6", IPV6 becomes "6",
        // and any other type becomes "4".
        RequestConfig requestConfig = this.buildRequest(server, ipType == HttpDnsUtils.IpType.IPV64 ? "4,6" : (ipType == HttpDnsUtils.IpType.IPV6 ? "6" : "4"), host);
        HttpResult httpResult = this.httpClient.request(requestConfig);
        DnsRequest dnsRequest = this.parseResponse(host, requestConfig.getUrl(), ipType, httpResult);
        // Any non-null parse result makes this server sticky, and the current operator is stored
        // alongside it. That lets the network-change check in resolve work.
        if (dnsRequest != null && !server.equalsIgnoreCase(this.currentServer)) {
            this.currentServer = server;
            this.lastNetwork = NetworkManager.getInstance().getNetworkSp();
        }

        return dnsRequest;
    }

    private RequestConfig buildRequest(String server, String queryType, String host) {
        boolean isIp = HttpDnsUtils.isIpAddress(server);
        RequestConfig requestConfig = new RequestConfig(buildUrl(this.accountType, server, queryType, host));
        // The connect timeout is fixed at 5000 ms. Only the read timeout follows the configured
        // value.
        requestConfig.setConnectTimeout(5000);
        requestConfig.setReadTimeout(this.timeout);
        // When the server is an IP, the configured domain is carried in the Host header so the
        // server can tell which site is meant.
        if (isIp && !TextUtils.isEmpty(this.hostHeader) && !HttpDnsUtils.isIpAddress(this.hostHeader)) {
            requestConfig.setHeaders(Collections.singletonMap("Host", this.hostHeader));
        }

        // Counted as a request in the perf and link statistics as soon as the request is built,
        // before anything is sent.
        DnsPerfStats.getInstance().onRequest(DnsProvider.JXDNS);
        DnsLinkStats.getInstance().onRequest(this.isMain);
        return requestConfig;
    }

    private String buildUrl(String scheme, String server, String queryType, String host) {
        if (!TextUtils.isEmpty(scheme) && !TextUtils.isEmpty(server) && !TextUtils.isEmpty(queryType) && !TextUtils.isEmpty(host)) {
            String url = "SCHEME://HOST/v1/ACCOUNTID/resolve?query=QUERYTYPE&host=".replaceFirst("SCHEME", scheme).replaceFirst("HOST", server).replaceFirst("ACCOUNTID", this.accountId).replaceFirst("QUERYTYPE", queryType);
            url = url + host;
            HttpDnsUtils.debugWithTag(TAG, "dns_httpdns_api_url: " + url);
            return url;
        } else {
            return "";
        }
    }

    private DnsRequest parseResponse(String host, String url, HttpDnsUtils.IpType ipType, HttpResult httpResult) {
        try {
            String body = httpResult.getBody();
            // Status and timing are reported before the body is checked, so failed and empty
            // replies are recorded too.
            this.reportStats(host, url, httpResult);
            HttpDnsUtils.debugWithTag(TAG, "response: " + body);
            if (TextUtils.isEmpty(body)) {
                return null;
            }

            JSONArray dnsArr = new JSONObject(body).optJSONArray("dns");
            if (dnsArr == null) {
                return null;
            }
            // Success is counted once the reply has a "dns" array, even if no entry in it matches
            // the host.
            DnsPerfStats.getInstance().onSuccess(DnsProvider.JXDNS);
            DnsLinkStats.getInstance().onSuccess(this.isMain);

            for (int i = 0; i < dnsArr.length(); ++i) {
                JSONObject jsonObject = dnsArr.getJSONObject(i);
                // Uses the first entry whose "host" matches, ignoring case. An entry with no
                // "host" makes getString throw, which leads to the catch below.
                if (host.equalsIgnoreCase(jsonObject.getString("host"))) {
                    DnsErrorStats.getInstance().record(host, 1000);
                    DnsRequest dnsRequest = new DnsRequest(DnsProvider.JXDNS);
                    dnsRequest.url = host;
                    dnsRequest.method = NetworkManager.NetworkState.getNetworkType();
                    dnsRequest.body = NetworkManager.getInstance().getNetworkSp();
                    // requestId carries the entry's ttl, with a floor of 60. A missing ttl reads
                    // as 0 and gives "60", while 300 stays "300".
                    dnsRequest.requestId = "" + Math.max(60, jsonObject.optInt("ttl"));

                    JSONArray ipsV6JSON = jsonObject.optJSONArray("ipsv6");
                    JSONArray ipsV4JSON = jsonObject.optJSONArray("ips");
                    dnsRequest.headers = new ArrayList();
                    // IPV4 networks take only "ips" and IPV6 networks take only "ipsv6". For any
                    // other type, both lists are added: IPv6 first when ipPrefer is 1, otherwise
                    // IPv4 first.
                    if (ipType == HttpDnsUtils.IpType.IPV4) {
                        addIps(ipsV4JSON, dnsRequest);
                    } else if (ipType == HttpDnsUtils.IpType.IPV6) {
                        addIps(ipsV6JSON, dnsRequest);
                    } else if (DnsCacheManager.getInstance().getConfig().ipPrefer == 1) {
                        addIps(ipsV6JSON, dnsRequest);
                        addIps(ipsV4JSON, dnsRequest);
                    } else {
                        addIps(ipsV4JSON, dnsRequest);
                        addIps(ipsV6JSON, dnsRequest);
                    }
                    return dnsRequest;
                }
            }
            return null;
        } catch (Exception exception) {
            // A parse or lookup exception is reported with its class, message, URL and provider
            // label, and the method returns null.
            Map errorMap = HttpDnsUtils.mapOf("ex_name", exception.getClass().getCanonicalName(), "ex_info", exception.getMessage(), "ex_url", url, "dtype", DnsProvider.JXDNS.label);
            this.reportStats(host, url, (new HttpResult()).setException(exception));
            ReportBridge.sendDefaultCustomData("info", "snmaahttpdns_reqerr", errorMap);

            HttpDnsUtils.errorWithTag(TAG, "requestDns--exception:" + exception);
            return null;
        }
    }

    /**
     * Adds each non-empty string of the array as a Label. A null or empty array adds nothing.
     */
    private static void addIps(JSONArray ips, DnsRequest dnsRequest) {
        if (ips != null && ips.length() > 0) {
            for (int i = 0; i < ips.length(); ++i) {
                String ip = ips.optString(i);
                if (!TextUtils.isEmpty(ip)) {
                    dnsRequest.headers.add(new DnsRequest.Label(ip));
                }
            }
        }
    }

    private void reportStats(String host, String url, HttpResult httpResult) {
        if (httpResult != null) {
            // A positive status that is not 200 is recorded as 1005 and reported. A 200 that took
            // longer than dnsServerThresholdMs counts as slow. With no status, an exception is
            // recorded as 1004 for an I/O error and 1006 otherwise. A result with neither a status
            // nor an exception records nothing.
            if (httpResult.getStatusCode() > 0) {
                if (httpResult.getStatusCode() != 200) {
                    DnsErrorStats.getInstance().record(host, 1005);
                    ReportBridge.sendDefaultCustomData("info", "snmaahttpdns_request", HttpDnsUtils.mapOf("statusCode", httpResult.getStatusCode(), "url", url, "spendtime", httpResult.getCostMillis(), "dtype", DnsProvider.JXDNS.label));
                } else if (httpResult.getCostMillis() > DnsCacheManager.getInstance().getConfig().dnsServerThresholdMs) {
                    HttpDnsUtils.error("Network request spendTime: " + httpResult.getCostMillis());
                    DnsPerfStats.getInstance().onSlow(DnsProvider.JXDNS);
                    DnsLinkStats.getInstance().onSlow(this.isMain);
                }
            } else if (httpResult.getExceptionClass() != null) {
                DnsErrorStats.getInstance().record(host, httpResult.isIoError() ? 1004 : 1006);
                ReportBridge.sendDefaultCustomData("info", "snmaahttpdns_reqerr", HttpDnsUtils.mapOf("ex_name", httpResult.getExceptionClass(), "ex_info", httpResult.getExceptionMessage(), "ex_url", url, "spendtime", httpResult.getCostMillis(), "dtype", DnsProvider.JXDNS.label));
            }
        }
    }
}
