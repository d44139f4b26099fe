/*
 * Resolves one host through the system resolver on a pool thread, storing the addresses in a
 * HostAddresses created with the task, so a caller can hold the result object before the task has
 * run.
 */
package com.mivaro.dnscache.task;

import com.mivaro.dnscache.model.HostAddresses;
import com.mivaro.dnscache.resolver2.DnsResolver;
import com.mivaro.dnscache.resolver2.HttpDnsUtils;

import java.net.UnknownHostException;

/**
 * 本地dns解析任务，结果写入 getResult()；解析失败时结果为空数组
 */
public final class LocalDnsTask extends NamedTask {

    private final HostAddresses result;

    public LocalDnsTask(String host) {
        super("localdns-" + host);
        this.result = new HostAddresses(host);
    }

    public final HostAddresses getResult() {
        return this.result;
    }

    @Override
    public final void runTask() {
        try {
            // On UnknownHostException setAddresses is not called, so the result keeps its initial
            // state; other exceptions reach NamedTask.run, which logs them.
            this.result.setAddresses(DnsResolver.resolveAll(this.result.getHostName()));
        } catch (UnknownHostException e) {
            HttpDnsUtils.debug("localDNS failure: " + this.result.getHostName() + ", e=" + e);
        }
    }
}
