/*
 * Keeps resolved DNS records in memory keyed by host, along with the time each was put, so getAll
 * can report which records have outlived their TTL. getByProvider only builds records from
 * resolver answers and leaves storing them to put. Both maps are concurrent, so lookups and puts
 * can come from different threads without locking.
 */
package com.mivaro.dnscache.cache;

import android.os.SystemClock;

import com.mivaro.dnscache.model.DnsInfo;
import com.mivaro.dnscache.model.DnsRequest;
import com.mivaro.dnscache.model.ServerScore;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 内存缓存：每个域名一条记录，记录自写入起 ttl 秒后过期
 */
public final class MemoryDnsCache implements DnsCache {

    private final ConcurrentHashMap<String, DnsInfo> records = new ConcurrentHashMap<String, DnsInfo>();
    /**
     * host -> SystemClock.elapsedRealtime() when its record was put
     */
    private final ConcurrentHashMap<String, Long> putTimes = new ConcurrentHashMap<String, Long>();

    /**
     * Turns a resolver answer into a record: url is the host, requestId the TTL, each header label
     * an IP, callback the provider. The record is not stored here.
     */
    @Override
    public final DnsInfo getByProvider(DnsRequest dnsModel) {
        DnsInfo dnsInfo = new DnsInfo();
        dnsInfo.host = dnsModel.url;
        // requestId is taken as the TTL in seconds; ttlMillis parses it when expiry is checked.
        dnsInfo.ttl = dnsModel.requestId;
        dnsInfo.callback = dnsModel.callback;
        dnsInfo.ips = new ArrayList();
        // Each header must be a DnsRequest.Label, since the cast would throw on any other type.
        for (Object header : dnsModel.headers) {
            ServerScore score = new ServerScore();
            score.name = ((DnsRequest.Label) header).text;
            dnsInfo.ips.add(score);
        }
        // ip is the first address in answer order; with no labels, ips stays empty and ip stays
        // unset.
        if (dnsInfo.ips.size() > 0) {
            dnsInfo.ip = ((ServerScore) dnsInfo.ips.get(0)).name;
        }
        return dnsInfo;
    }

    @Override
    public final DnsInfo getByHost(String host) {
        return this.records.get(host);
    }

    /**
     * @return the records whose TTL has run out
     */
    @Override
    public final ArrayList getAll() {
        ArrayList expired = new ArrayList();
        long now = SystemClock.elapsedRealtime();
        for (Map.Entry<String, DnsInfo> entry : this.records.entrySet()) {
            Long putTime = this.putTimes.get(entry.getKey());
            // A record with no put time, or a TTL that is not a number (read as 0), counts as
            // expired at once. Example: ttl "60" put at 10000 ms is expired from 70000 ms.
            if (putTime == null || now - putTime >= ttlMillis(entry.getValue())) {
                expired.add(entry.getValue());
            }
        }
        return expired;
    }

    private static long ttlMillis(DnsInfo dnsInfo) {
        try {
            // Converts seconds to milliseconds; a negative TTL gives a negative limit, so that
            // record is expired immediately.
            return Long.parseLong(dnsInfo.ttl) * 1000;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public final void put(String host, DnsInfo dnsRecord) {
        // elapsedRealtime counts from boot including deep sleep, so changes to the wall clock do
        // not move expiry.
        this.putTimes.put(host, SystemClock.elapsedRealtime());
        this.records.put(host, dnsRecord);
    }

    @Override
    public final void clear() {
        this.records.clear();
        this.putTimes.clear();
    }
}
