/*
 * Callback for a host's DNS outcome; its one method is deprecated.
 */
package com.mivaro.dnscache;

/**
 * DNS 解析结果监听
 */
public interface DnsListener {
    @Deprecated
    void onDnsResult(String host, boolean status);

}
