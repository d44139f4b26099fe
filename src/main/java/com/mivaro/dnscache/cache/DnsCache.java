/*
 * Contract for a DNS record cache: look up an entry by provider request or by host, list all
 * entries, store one per host, and clear.
 */
package com.mivaro.dnscache.cache;

import com.mivaro.dnscache.model.DnsInfo;
import com.mivaro.dnscache.model.DnsRequest;

import java.util.ArrayList;

/**
 * 缓存基类,用于定义cache实现方法
 */
public interface DnsCache {

    DnsInfo getByProvider(DnsRequest dnsModel);

    DnsInfo getByHost(String host);

    ArrayList getAll();

    void put(String host, DnsInfo dnsRecord);

    void clear();

}
