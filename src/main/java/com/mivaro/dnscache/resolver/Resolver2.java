package com.mivaro.dnscache.resolver;

import com.mivaro.dnscache.model.DnsRequest;

/**
 * dns解析器(用于多httpdns实例管理)
 */
public interface Resolver2 {
    /**
     * 初始化主备dns解析器
     *
     * @param mainDp     主dns
     * @param backupDp   备dns
     * @param isHaveIntl 是否启用保底udp dns
     */
    void init(DnsProvider mainDp, DnsProvider backupDp, boolean isHaveIntl);

    /**
     * 根据host解析对应的dns地址
     *
     * @param domain host
     * @param async  是否异步解析
     * @return 解析结果, 失败时为null
     */
    DnsRequest resolve(String domain, boolean async);
}
