/*
 * Holds one host's lookup result: a single address, an address list, TTL and retry count as
 * strings, plus a provider callback.
 */
package com.mivaro.dnscache.model;

import com.mivaro.dnscache.resolver.DnsProvider;

import java.util.ArrayList;

public final class DnsInfo {
    public String host = "";
    public String ip = "";
    public String ttl = "0";
    public ArrayList ips = null;
    public String retryCount = "0";
    public DnsProvider callback = null;
}
