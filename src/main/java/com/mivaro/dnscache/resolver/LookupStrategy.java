/*
 * Contract for one way of resolving a host into a DnsRequest.
 */
package com.mivaro.dnscache.resolver;

import com.mivaro.dnscache.model.DnsRequest;

/**
 *httpdns,publicdns解析策略
 */
public interface LookupStrategy {
    DnsRequest resolve(String host, boolean filterDegrade);
}
