/*
 * Resolves a host by sending DNS queries over UDP to one configured server, and is used as the
 * fallback resolver. The network's IP type decides whether A records, AAAA records or both are
 * fetched through DnsResolver. The outcome is reported as a pseudo HTTP result: status 200 with
 * the elapsed time on success, or an exception. Whatever addresses were collected are then wrapped
 * in a DnsRequest.
 */
package com.mivaro.dnscache.httpdns;

import android.text.TextUtils;

import com.mivaro.dnscache.DnsCacheManager;
import com.mivaro.dnscache.HttpDnsConfig;
import com.mivaro.dnscache.model.DnsRequest;
import com.mivaro.dnscache.net.HttpResult;
import com.mivaro.dnscache.net.networktype.NetworkManager;
import com.mivaro.dnscache.resolver.DnsProvider;
import com.mivaro.dnscache.resolver.LookupStrategy;
import com.mivaro.dnscache.resolver2.DnsResolver;
import com.mivaro.dnscache.resolver2.HttpDnsUtils;
import com.mivaro.dnscache.resolver2.ReportBridge;
import com.mivaro.dnscache.stats.DnsErrorStats;
import com.mivaro.dnscache.stats.DnsLinkStats;
import com.mivaro.dnscache.stats.DnsPerfStats;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

/**
 * 公共dns解析器(udp协议,作为httpdns解析失败时的保底)
 */
public final class UdpDnsResolver implements LookupStrategy {
    /**
     * DNS server queried on port 53. It uses the built-in default unless the config supplies
     * pubDnsServer.
     */
    private String serverAddress;

    public UdpDnsResolver() {
        this.serverAddress = "114.114.114.114";
        HttpDnsConfig config = DnsCacheManager.getInstance().getConfig();
        if (!TextUtils.isEmpty(config.pubDnsServer)) {
            this.serverAddress = config.pubDnsServer;
        }
    }

    @Override
    public final DnsRequest resolve(String host, boolean async) {
        return this.queryHost(host);
    }

    private DnsRequest queryHost(String host) {
        // Code 1003 is recorded once per call, before any query is sent.
        DnsErrorStats.getInstance().record(host, 1003);
        long startMillis = System.currentTimeMillis();
        HttpDnsUtils.IpType ipType = NetworkManager.getInstance().ipType;
        String route = this.serverAddress;
        // 仅用于上报的伪url
        String format = String.format("udp://%s:53/query/%s/type/%s", route, host, String.valueOf(ipType));
        String[] ipv4Array = new String[0];
        String[] ipv6Array = new String[0];

        try {
            // Record type 1 is A (IPv4) and 28 is AAAA (IPv6). On IPV64 both are queried, and any
            // other type is treated as IPv4.
            if (ipType == HttpDnsUtils.IpType.IPV64) {
                ipv4Array = this.queryRecords(host, 1);
                ipv6Array = this.queryRecords(host, 28);
            } else if (ipType == HttpDnsUtils.IpType.IPV6) {
                ipv6Array = this.queryRecords(host, 28);
            } else {
                ipv4Array = this.queryRecords(host, 1);
            }

            // Success is reported as status 200 with the elapsed time, so a slow lookup is counted
            // by reportStats.
            reportStats(host, format, (new HttpResult()).setStatusCode(200).setCostMillis(System.currentTimeMillis() - startMillis));
        } catch (Throwable throwable) {
            // Arrays filled before the throw are kept. For example, on IPV64 if the A query
            // succeeds and the AAAA query throws, the IPv4 addresses are still returned.
            reportStats(host, format, (new HttpResult()).setException(throwable));
        }

        HttpDnsUtils.debug(String.format("use dnsserver %s parse app domain %s, result: ipv4=%s, ipv6=%s，耗时%d ms", route, host, Arrays.asList(ipv4Array), Arrays.asList(ipv6Array), System.currentTimeMillis() - startMillis));
        // Always builds a result, even with no addresses. The manager's isEmptyResult treats an
        // empty address list as a failure.
        DnsRequest dnsRequest = buildResult(host, format, ipType, ipv4Array, ipv6Array);
        return dnsRequest == null ? null : dnsRequest;
    }

    private String[] queryRecords(String host, int type) throws Exception {
        DnsResolver.getInstance();
        return DnsResolver.lookupRecords(host, type, this.serverAddress);
    }

    /**
     * Records 1000 and fills the DnsRequest the same way as the HTTP resolver does. Address order
     * follows the IP type and the ipPrefer setting. An exception while building is reported, and
     * null is returned.
     */
    private static DnsRequest buildResult(String host, String url, HttpDnsUtils.IpType ipType, String[] ipv4Array, String[] ipv6Array) {
        DnsRequest dnsRequest;
        try {
            DnsErrorStats.getInstance().record(host, 1000);
            dnsRequest = new DnsRequest(DnsProvider.UDP53);
            dnsRequest.url = host;
            dnsRequest.method = NetworkManager.NetworkState.getNetworkType();
            dnsRequest.body = NetworkManager.getInstance().getNetworkSp();
            // Fixed ttl value of "300", because plain UDP lookups here return no TTL.
            dnsRequest.requestId = "300";
            dnsRequest.headers = new ArrayList();
            if (ipType == HttpDnsUtils.IpType.IPV4) {
                addAddresses(dnsRequest, ipv4Array);
            } else if (ipType == HttpDnsUtils.IpType.IPV6) {
                addAddresses(dnsRequest, ipv6Array);
            } else if (DnsCacheManager.getInstance().getConfig().ipPrefer == 1) {
                addAddresses(dnsRequest, ipv6Array);
                addAddresses(dnsRequest, ipv4Array);
            } else {
                addAddresses(dnsRequest, ipv4Array);
                addAddresses(dnsRequest, ipv6Array);
            }
        } catch (Exception exception) {
            Map errorMap = HttpDnsUtils.mapOf("ex_name", exception.getClass().getCanonicalName(), "ex_info", exception.getMessage(), "ex_url", url, "dtype", DnsProvider.UDP53.label);
            reportStats(host, url, (new HttpResult()).setException(exception));
            ReportBridge.sendDefaultCustomData("info", "snmaahttpdns_reqerr", errorMap);
            HttpDnsUtils.errorWithTag("PublicUdpDns", "requestDns--exception:" + exception);
            dnsRequest = null;
        }

        return dnsRequest;
    }

    /**
     * Adds each non-empty string as a Label. A null or empty array adds nothing.
     */
    private static void addAddresses(DnsRequest dnsRequest, String[] serverArr) {
        if (serverArr != null && serverArr.length > 0) {
            for (String server : serverArr) {
                if (!TextUtils.isEmpty(server)) {
                    dnsRequest.headers.add(new DnsRequest.Label(server));
                }
            }
        }

    }

    /**
     * Same rules as the HTTP resolver's reporting, with two differences: every exception is
     * recorded as 1006, and slow lookups count against the non-main link.
     */
    private static void reportStats(String host, String remoteErrorMark, HttpResult httpResult) {
        if (httpResult != null) {
            if (httpResult.getStatusCode() > 0) {
                if (httpResult.getStatusCode() != 200) {
                    DnsErrorStats.getInstance().record(host, 1005);
                    ReportBridge.sendDefaultCustomData("info", "snmaahttpdns_request", HttpDnsUtils.mapOf("statusCode", httpResult.getStatusCode(), "url", remoteErrorMark, "spendtime", httpResult.getCostMillis(), "dtype", DnsProvider.UDP53.label));
                } else if (httpResult.getCostMillis() > DnsCacheManager.getInstance().getConfig().dnsServerThresholdMs) {
                    HttpDnsUtils.errorWithTag("PublicUdpDns", "Network request spendTime: " + httpResult.getCostMillis());
                    DnsPerfStats.getInstance().onSlow(DnsProvider.UDP53);
                    DnsLinkStats.getInstance().onSlow(false);
                }
            } else if (httpResult.getExceptionClass() != null) {
                DnsErrorStats.getInstance().record(host, 1006);
                ReportBridge.sendDefaultCustomData("info", "snmaahttpdns_reqerr", HttpDnsUtils.mapOf("ex_name", httpResult.getExceptionClass(), "ex_info", httpResult.getExceptionMessage(), "ex_url", remoteErrorMark, "spendtime", httpResult.getCostMillis(), "dtype", DnsProvider.UDP53.label));
            }
        }
    }
}
