/*
 * Polls the system list of processes in an error state every 500 ms, on its own thread, while the
 * shared ANR scan flag stays set, looking for this app's process in the not-responding state. On a
 * match it builds one text report: a pid header, the system's long message, every readable static
 * field of Build, fresh runtime CPU, memory and disk figures, the stack text passed in, and a
 * footer. The report is Base64-encoded behind a compact timestamp, encrypted along with the device
 * info, handed to CrashUploader, and then a QueueSender is queued on the HTTP executor. If
 * scanning is switched off without a match, any parked CatchTask runs in its place.
 */
package app.crash;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import ct0000.ct0001.tasks.StatisticsService;
import app.upload.QueueSender;
import app.device.monitor.RuntimeInfo;
import app.monitor.executor.ExecutorPools;
import app.monitor.executor.SafeRunnable;
import ct0000.text.StringBuilderUtil;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class AnrChecker extends SafeRunnable {
    /**
     * Stack text taken before this checker starts; it is copied verbatim into the report body.
     */
    public final String stack;

    public AnrChecker(String stack) {
        this.stack = stack;
    }

    @Override
    public void doWork() {
        TraceLog.logWarnTagged("CatchAnrUnits", "扫描ANR进程...", new Object[0]);
        String processName = StatisticsService.appContext.getPackageName();
        ActivityManager am = (ActivityManager) StatisticsService.appContext.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            List anrProcs = null;

            // The loop ends only when a match returns or when something else clears the flag
            // (ResetFlagTask does), so an interrupted sleep is ignored and polling goes on.
            while (StatisticFlags.anrScanning) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                }

                // The list can be null when no process is in trouble; the loop then just waits
                // another half second.
                anrProcs = am.getProcessesInErrorState();
                if (anrProcs != null) {
                    Iterator it = anrProcs.iterator();

                    while (it.hasNext()) {
                        ActivityManager.ProcessErrorStateInfo info = (ActivityManager.ProcessErrorStateInfo) it.next();
                        // Condition 2 is ProcessErrorStateInfo.NOT_RESPONDING, so crash entries
                        // are skipped, and only an entry whose process name equals the package
                        // name counts.
                        if (info.condition == 2 && info.processName.equals(processName)) {
                            TraceLog.logErrorTagged("CatchAnrUnits", "发现ANR进程！添加到ANR队列", new Object[0]);
                            String stackInfo = this.stack;
                            StringBuilder beginSign = new StringBuilder(32);
                            // For pid 1234 the header reads "----- pid 1234 at <formatted time>
                            // -----", and the footer later closes with "----- end 1234 -----".
                            beginSign.append("----- pid ").append(info.pid);
                            beginSign.append(" at ").append(StatUtils.getFormattedTime());
                            beginSign.append(" -----");
                            StringBuilder endSign = new StringBuilder();
                            endSign.append("----- end ").append(info.pid).append(" -----");
                            StringBuilder deviceInfo = new StringBuilder();
                            try {
                                // Each static Build field is read through reflection with a null
                                // target. A field that throws, including one whose value is null
                                // and fails on toString, is simply left out.
                                Field[] fields = Build.class.getDeclaredFields();
                                deviceInfo.append("--DEVICE INFO--").append("\n");

                                for (Field field : fields) {
                                    try {
                                        field.setAccessible(true);
                                        deviceInfo.append(field.getName()).append("=").append(field.get((Object) null).toString()).append("\n");
                                    } catch (Exception e) {
                                    }
                                }
                            } catch (Exception e) {
                            }

                            // Refreshes the RuntimeInfo statics so the figures below describe the
                            // moment of the ANR.
                            RuntimeInfo.collect();
                            StringBuilder runtime = new StringBuilder();
                            // Each helper call returns the same builder, so the innermost call is
                            // written first and the labels come out in the order they appear here.
                            StringBuilderUtil.appendLong(StringBuilderUtil.appendLong(StringBuilderUtil.appendLong(StringBuilderUtil.appendLong(StringBuilderUtil.appendAll(StringBuilderUtil.appendAll(StringBuilderUtil.appendAll(runtime,
                                    "--RUNTIME INFO--", "\n", "sysCpuRate="), RuntimeInfo.cpuUsageText, "%\n",
                                    "appCpuRate="), RuntimeInfo.appCpuUsageText, "%\n", "sysTotalMemory="),
                                    RuntimeInfo.totalMemory, " KB\n", "sysAvailableMemory="),
                                    RuntimeInfo.appUsedMemoryTotal, " KB\n", "appMaxAvailableMemory="),
                                    RuntimeInfo.appMaxMemory, " KB\n", "appUsedMemory="),
                                    RuntimeInfo.appUsedMemory, " KB\n", "sysAvailableDisk=")
                                    .append(RuntimeInfo.availableDisk).append(" KB\n");
                            try {
                                StringBuilder report = (new StringBuilder(256)).append(beginSign.toString()).append("\n");
                                report.append(info.longMsg).append("\n");
                                report.append(deviceInfo).append("\n");
                                report.append(runtime).append("\n");
                                report.append(stackInfo).append("\n");
                                report.append(endSign.toString()).append("\n");
                                String now = StatUtils.getCompactNow();
                                Map params = new HashMap();
                                params.put("sys_data", StatisticsService.getInstance().getDeviceInfo().toString());
                                StringBuffer sb = new StringBuffer();
                                // anr_data takes the form "<compact time>|<Base64 of the whole
                                // report>".
                                sb.append(now).append("|").append(StatUtils.encodeStringBase64(report.toString()));
                                params.put("anr_data", sb.toString());
                                String postData = StatUtils.encryptParams(params);
                                // The same queue name is given to the upload call and to the
                                // QueueSender that follows.
                                CrashUploader.sendCrashReport("sendQueueAnr", postData, params);
                                ExecutorPools.getHttpExecutor().execute(new QueueSender("sendQueueAnr", null));
                            } catch (Exception e) {
                                TraceLog.logException("CatchAnrUnits", e);
                            }

                            // Returning here means a checker run produces at most one report, and
                            // it discards any parked CatchTask.
                            StatUtils.resetAbnormalExit();
                            StatisticFlags.pendingTask = null;
                            return;
                        }
                    }
                }
            }

            TraceLog.logWarnTagged("CatchAnrUnits", "未发现ANR进程！", new Object[0]);
            // No ANR was seen, so the stall that MonitorPrinter parked is reported here instead,
            // on this thread, and then cleared.
            if (StatisticFlags.pendingTask != null) {
                StatisticFlags.pendingTask.run();
                StatisticFlags.pendingTask = null;
            }
        } else {
            // Without an ActivityManager nothing is scanned and the parked task stays in place.
            TraceLog.logErrorTagged("CatchAnrUnits", "ActivityManager is null", new Object[0]);
        }

    }
}
