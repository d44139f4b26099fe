/*
 * Records one performance sample. doWork wraps the current compact time and the five caller
 * strings in a ReportParams, adds it to the service's perfQueue, logs it and asks for a send once
 * the queue exceeds 100 entries.
 */
package ct0000.ct0001.tasks;

import app.crash.StatUtils;
import app.crash.TraceLog;
import app.monitor.webview.ReportParams;
import app.monitor.executor.SafeRunnable;
import ct0000.text.StringBuilderUtil;

public class PerfTask extends SafeRunnable {
    public final StatisticsService store;
    public final String name;
    public final String signalStrength;
    public final String usageTime;
    public final String requestLength;
    public final String responseLength;

    public PerfTask(StatisticsService service, String name, String signalStrength, String usageTime, String requestLength, String responseLength) {
        super();
        this.store = service;
        this.name = name;
        this.signalStrength = signalStrength;
        this.usageTime = usageTime;
        this.requestLength = requestLength;
        this.responseLength = responseLength;
    }

    @Override
    public void doWork() {
        ReportParams reportParams = new ReportParams(StatUtils.getCompactNow(), this.name, this.signalStrength, this.usageTime, this.requestLength, this.responseLength);
        this.store.perfQueue.add(reportParams);
        StringBuilder logStr = new StringBuilder();
        logStr.append("PerfData{");
        // The log prints the ReportParams fields appKey, appVersion, deviceId, osVersion, network
        // and channel, in that order, under the labels createTime through responsectlongth. The
        // same-builder chaining puts them all in logStr.
        StringBuilder sb = StringBuilderUtil.appendSeparated(logStr.append("createTime='"), reportParams.appKey, '\'', logStr, ", name='");
        sb = StringBuilderUtil.appendSeparated(sb, reportParams.appVersion, '\'', logStr, ", sinalStrength='");
        sb = StringBuilderUtil.appendSeparated(sb, reportParams.deviceId, '\'', logStr, ", usageTime='");
        sb = StringBuilderUtil.appendSeparated(sb, reportParams.osVersion, '\'', logStr, ", requestctlongth='");
        StringBuilderUtil.appendSeparated(sb, reportParams.network, '\'', logStr, ", responsectlongth='").append(reportParams.channel);
        logStr.append('\'');
        logStr.append('}');
        TraceLog.logVerboseTagged("addPerfData", logStr.toString(), new Object[0]);
        // The 101st queued sample triggers sendQueueSysInfo.
        if (this.store.perfQueue.size() > 100) {
            this.store.sendQueue("sendQueueSysInfo");
        }
    }
}
