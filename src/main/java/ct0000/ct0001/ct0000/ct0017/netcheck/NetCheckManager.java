/*
 * Takes network probes and, on one background thread, runs a DNS lookup and a ping against each
 * probe's host, stores the text results on the probe and hands it to the reporter for its type.
 * addTask builds a key from host, exception code and network type. It rejects a key accepted less
 * than CHECK_INTERVAL earlier unless the probe ignores the interval, queues the rest and starts a
 * CheckThread when none is alive. The thread drains taskQueue and clears checkThread when the
 * queue is empty, so the next addTask starts a new one.
 */
package ct0000.ct0001.ct0000.ct0017.netcheck;

import android.text.TextUtils;

import com.mivaro.statistics.CloudytraceStatisticsProcessor;
import com.mivaro.statistics.beans.HttpInformationEntry;

import ct0000.ct0001.tasks.StatisticsService;
import ct0000.ct0001.ct0000.http.HttpMonitor;
import app.device.monitor.DeviceInfo2;
import app.monitor.executor.SafeRunnable;
import app.monitor.webview.NetworkProbe;
import app.monitor.webview.ProbeResult;
import app.monitor.webview.WebViewErrorData;
import ct0000.ct0001.ct0000.database.LogFileHelper;
import app.crash.StatUtils;
import app.crash.TraceLog;

import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

public class NetCheckManager {
    public String tag = NetCheckManager.class.getSimpleName();

    public CheckThread checkThread;

    private static final int MAX_TASK_SIZE = 100;
    /**
     * Adds happen only in synchronized addTask after the size check, so offer below does not hit
     * the bound and drop a task unnoticed.
     */
    public final LinkedBlockingQueue<CheckTask> taskQueue = new LinkedBlockingQueue<>(MAX_TASK_SIZE);

    /**
     * 30 * 60 * 1000 = 1,800,000, the minimum gap between two accepted tasks with the same key.
     */
    private static final long CHECK_INTERVAL = 30 * 60 * 1000;
    /**
     * Maps each task key to the time of its last accepted enqueue as a decimal string; no code
     * here removes entries.
     */
    public final HashMap<String, String> recentTasks = new HashMap<>();

    public static NetCheckManager instance;

    public synchronized boolean addTask(NetworkProbe entry) {
        if (entry == null || taskQueue.size() >= MAX_TASK_SIZE) {
            return false;
        }

        try {
            URL url = new URL(entry.getRequestHostUrl());
            String host = url.getHost();
            if (TextUtils.isEmpty(host)) {
                TraceLog.logWarnTagged(tag, "host is empty");
                return false;
            }
            // The network type is part of the key, so the same host failing with the same code on
            // another network type is checked again at once.
            String id = LogFileHelper.md5(host + entry.getExceptionCode() + DeviceInfo2.getNetworkType(StatisticsService.appContext));

            String last = recentTasks.get(id);

            // Example: last = "1000000" and now is 2,000,000 gives a gap of 1,000,000 < 1,800,000,
            // so the task is dropped; at 2,900,000 it is accepted. A key with no entry always
            // passes.
            if (!TextUtils.isEmpty(last) && !entry.ignoreInterval()
                    && StatUtils.getCurrentTime() - LogFileHelper.parseLongSafe(last) < CHECK_INTERVAL) {
                TraceLog.logWarnTagged(tag, "task taskQueue repeat: " + host);
                return false;
            }

            taskQueue.offer(new CheckTask(id, entry, host));
            // The time is stored when the task is queued, not when its check finishes.
            recentTasks.put(id, String.valueOf(StatUtils.getCurrentTime()));

            if (checkThread == null || !checkThread.isAlive()) {
                checkThread = new CheckThread();
                checkThread.start();
                TraceLog.logVerboseTagged(tag, "create thread!");
            }

            TraceLog.logVerboseTagged(tag, "Task Check...");
            return true;
        } catch (Throwable e) {
            TraceLog.logException(tag, e);
            return false;
        }
    }

    /**
     * Each step of the probe is caught together, so a probe is still passed to its reporter even
     * if DNS or ping throws.
     */
    public final class CheckTask extends SafeRunnable {
        public String taskKey;
        public String host;
        public NetworkProbe entry;

        public CheckTask(String taskKey, NetworkProbe entry, String host) {
            this.taskKey = taskKey;
            this.host = host;
            this.entry = entry;
        }


        @Override
        public void doWork() {
            try {
                long start = StatUtils.getCurrentTime();
                List<InetAddress> inetAddresses = new ArrayList<>();
                // The resolver and ping helpers are created lazily on the worker thread and reused
                // by later tasks.
                if (DnsResolver.instance == null) {
                    DnsResolver.instance = new DnsResolver();
                }
                String dns = DnsResolver.instance.lookupAll(host, inetAddresses);
                entry.setDnsValue(dns);
                if (PingUtils.instance == null) {
                    PingUtils.instance = new PingUtils();
                }
                String ping = PingUtils.instance.ping(host);
                entry.setPingValue(ping.trim());

                // Traceroute is not run; the field is set to an empty string.
                String trace = "";
                entry.setTraceRouteValue(trace);
                TraceLog.logVerboseTagged(tag, "net check task time: " + (StatUtils.getCurrentTime() - start)
                        + "ms, id: " + taskKey);
                TraceLog.logVerboseTagged(tag, "\nDnsValue ===>>" + entry.getDnsValue());
                TraceLog.logVerboseTagged(tag, "\nPingValue===>>" + entry.getPingValue());
            } catch (Throwable e) {
                // a failed probe still reports the entry below
            }

            // Probes of any other type get their values set but are not reported here.
            if (entry instanceof HttpInformationEntry) {
                HttpMonitor.recordHttpEntry((HttpInformationEntry) entry);
            } else if (entry instanceof WebViewErrorData) {
                HttpMonitor.addWebViewData((WebViewErrorData) entry);
            } else if (entry instanceof ProbeResult) {
                ProbeResult result = (ProbeResult) entry;
                // The probe's sourceName is used as the data type of the custom statistics record.
                String dataType = result.sourceName;
                Map<String, String> map = new HashMap<>();
                map.put("url", result.getRequestHostUrl());
                map.put("ping", result.getPingValue());
                map.put("dns", result.getDnsValue());
                map.put("tracert", result.traceRouteValue);
                map.put("code", result.getExceptionCode());
                CloudytraceStatisticsProcessor.setCustomData("info", dataType, map);
            }
        }
    }

    /**
     * 线程，用于异步处理任务
     */
    public class CheckThread extends Thread {
        public CheckThread() {
            super("statistics:NetCheck");
        }

        @Override
        public void run() {

            try {
                CheckTask task;
                // poll does not block, so the thread ends as soon as the queue is empty instead of
                // waiting for more work.
                while ((task = taskQueue.poll()) != null) {
                    TraceLog.logVerboseTagged(tag, "task Thread run size: " + taskQueue.size());
                    task.run();
                }
            } catch (Exception e) {
                TraceLog.logException(tag, e);
            }
            // Clearing the field lets the next addTask see that no worker is running and start a
            // new one.
            checkThread = null;
            TraceLog.logVerboseTagged(tag, "task Thread complete...");
        }
    }
}
