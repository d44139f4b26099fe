/*
 * Gathers device and process runtime figures into static fields and keeps recent samples of CPU
 * and memory use. init records the process identity and free disk space, then takes a first
 * sample. collect, run again by RuntimeInfoTask, refreshes battery, memory and CPU figures and
 * adds a RuntimeSample to the bounded cache. snapshot averages the cached samples into a
 * PerfMetrics. The static initializer reads StatisticsService.appContext, so that context must be
 * set before this class is first used.
 */
package app.device.monitor;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import ct0000.ct0001.tasks.StatisticsService;
import ct0000.ct0001.ct0000.config.TagPair;
import ct0000.ct0001.ct0000.database.LogFileHelper;
import app.monitor.webview.PerfMetrics;
import app.crash.StatUtils;
import app.crash.TraceLog;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class RuntimeInfo {
    public static long availableDisk;
    public static int charging = 0;
    public static long appMaxMemory = 0;
    public static long appUsedMemory = 0;
    public static long totalMemory = 0;
    public static long appUsedMemoryTotal = 0;
    /**
     * Stays -1 below API 23, or when no ActivityManager is returned.
     */
    public static int largeMemoryClass = -1;
    public static String appCpuUsageText;
    public static String cpuUsageText;
    /**
     * Created with a bound of 60; snapshot averages over whatever it holds.
     */
    public static final BoundedList<RuntimeSample> cache = new BoundedList<>(60);
    public static String processName = "";
    public static int cpuCoreCount = -1;
    public static String batteryLevel = "0.0";
    /**
     * Holds the process name from the application info (name), the PID (code) and the name read
     * from /proc (expected). SafeRunnable puts code and expected into its crash reports.
     */
    public static TagPair processInfo = new TagPair();

    static {
        if (Build.VERSION.SDK_INT >= 23) {
            ActivityManager activityManager = StatisticsService.appContext.getSystemService(ActivityManager.class);
            if (activityManager != null) {
                largeMemoryClass = activityManager.getLargeMemoryClass();
            }
        }
    }

    public static class RuntimeSample {
        public float systemCpu;
        public float appCpu;
        public long appUsedMemory;

        public RuntimeSample() {
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("\u7cfb\u7edf\u603bCPU\u4f7f\u7528\u7387=").append(this.systemCpu).append("%");
            sb.append(", \u5e94\u7528CPU\u4f7f\u7528\u7387=").append(this.appCpu).append("%");
            sb.append(", \u5e94\u7528\u6700\u5927\u53ef\u7528\u5185\u5b58=").append(RuntimeInfo.appMaxMemory).append(" KB");
            sb.append(", \u5e94\u7528\u5df2\u7528\u5185\u5b58=").append(this.appUsedMemory).append(" KB");
            sb.append(", \u7cfb\u7edf\u603b\u5185\u5b58=").append(RuntimeInfo.totalMemory).append(" KB");
            sb.append(", \u7cfb\u7edf\u53ef\u7528\u78c1\u76d8=").append(RuntimeInfo.availableDisk).append(" KB");
            return sb.toString();
        }
    }

    public static void collect() {
        try {
            Context context = StatisticsService.appContext;
            DeviceInfo2.getWifiRssi(context);
            // -1 marks the value as unset, so it is fetched only on the first collect.
            if (cpuCoreCount == -1) {
                cpuCoreCount = DeviceInfo2.getOperatorType(context);
            }
            try {
                // A null receiver returns the current sticky battery broadcast without registering
                // anything, so nothing has to be unregistered.
                Intent registerReceiver = StatisticsService.appContext.registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
                if (registerReceiver != null) {
                    float intExtra = registerReceiver.getIntExtra("level", -1);
                    float intExtra2 = registerReceiver.getIntExtra("scale", -1);
                    // Example: level 45 and scale 50 give 90.0, formatted as "90.0". A missing
                    // level or scale gives -1 and "-1.0".
                    float f = (intExtra < 0.0f || intExtra2 <= 0.0f) ? -1.0f : (intExtra * 100.0f) / intExtra2;
                    batteryLevel = new DecimalFormat("0.0").format(f);
                    int intExtra3 = registerReceiver.getIntExtra("status", 1);
                    // 2 and 5 are BatteryManager's charging and full states, and both count as
                    // charging.
                    if (intExtra3 == 2 || intExtra3 == 5) {
                        charging = 1;
                    } else {
                        charging = 0;
                    }
                }
            } catch (Throwable th) {
                TraceLog.logThrowable(th);
            }
            // The array is read by position: max, used, total, and used-total memory, in that
            // order.
            long[] memoryUsage = DeviceInfo2.getMemoryUsage();
            appMaxMemory = memoryUsage[0];
            appUsedMemory = memoryUsage[1];
            totalMemory = memoryUsage[2];
            appUsedMemoryTotal = memoryUsage[3];
            float[] cpuUsage = DeviceInfo2.getCpuUsage();
            // Formatting to two decimals and parsing back rounds each sample; for example 3.14159
            // becomes "3.14" and then 3.14. Locale.CHINA uses a dot as the decimal separator, so
            // parseFloat accepts the text.
            appCpuUsageText = String.format(Locale.CHINA, "%.2f", Float.valueOf(cpuUsage[0]));
            cpuUsageText = String.format(Locale.CHINA, "%.2f", Float.valueOf(cpuUsage[1]));
            RuntimeSample runtimeSample = new RuntimeSample();
            runtimeSample.appCpu = Float.parseFloat(appCpuUsageText);
            runtimeSample.systemCpu = Float.parseFloat(cpuUsageText);
            runtimeSample.appUsedMemory = appUsedMemory;
            cache.add(runtimeSample);
        } catch (Throwable th2) {
            // On a failure, fields set before it keep their new values and the rest keep their old
            // ones. No sample is added, since cache.add is the last step.
            TraceLog.logExceptionAndReport("Catch.GetRuntimeInfo", th2, true);
        }
    }

    public static void init(Context context) {
        processInfo.name = context.getApplicationInfo().processName;
        processInfo.code = android.os.Process.myPid();
        // expected comes from /proc and is null when that read fails.
        processInfo.expected = getProcessName(android.os.Process.myPid());
        // Free disk space is read only here, not on each collect.
        availableDisk = DeviceInfo2.getAvailableStorage();
        collect();
    }

    public static PerfMetrics snapshot() {
        PerfMetrics perfMetrics = new PerfMetrics();
        List<RuntimeSample> snapshot = cache.snapshot();
        try {
            // deviceName and osName take the service's session time and timestamp, and duration
            // takes totalMemory, in both branches.
            String str = StatisticsService.getInstance().sessionTime;
            String str2 = StatisticsService.getInstance().timeStamp;
            String currNetWork = DeviceInfo2.getNetworkType(StatisticsService.appContext);
            // With no samples, all three rates are zero; otherwise each is the mean over the
            // cache.
            if (snapshot.size() == 0) {
                perfMetrics.deviceName = str;
                perfMetrics.osName = str2;
                perfMetrics.netType = currNetWork;
                perfMetrics.setFps(0.0f);
                perfMetrics.setCpuRate(0.0f);
                perfMetrics.setMemRate(0.0f);
                perfMetrics.duration = totalMemory;
            } else {
                int size = snapshot.size();
                Iterator<RuntimeSample> it = snapshot.iterator();
                float f = 0.0f;
                float f2 = 0.0f;
                float f3 = 0.0f;
                while (it.hasNext()) {
                    RuntimeSample next = it.next();
                    f3 += next.systemCpu;
                    f2 += next.appCpu;
                    f += next.appUsedMemory;
                }
                float f4 = size;
                perfMetrics.deviceName = str;
                perfMetrics.osName = str2;
                perfMetrics.netType = currNetWork;
                // The mean system CPU goes to setFps, the mean app CPU to setCpuRate and the mean
                // app memory to setMemRate. For example, systemCpu samples of 10 and 30 give
                // setFps(20).
                perfMetrics.setFps(f3 / f4);
                perfMetrics.setCpuRate(f2 / f4);
                perfMetrics.setMemRate(f / f4);
                perfMetrics.duration = totalMemory;
            }
        } catch (Exception e) {
            // On failure, the partly filled PerfMetrics is still returned.
            TraceLog.logThrowable(e);
        }
        return perfMetrics;
    }

    // Reads the process name from /proc/<pid>/cmdline; null when it cannot be read
    private static String getProcessName(int i) {
        String name = null;
        BufferedReader bufferedReader = null;
        try {
            // readLine takes everything up to the first line break. trim then strips NUL bytes at
            // the ends, since they fall below U+0020.
            bufferedReader = new BufferedReader(new FileReader("/proc/" + i + "/cmdline"), 128);
            String readLine = bufferedReader.readLine();
            // A null line stays null.
            name = LogFileHelper.isNotEmpty(readLine) ? readLine.trim() : readLine;
        } catch (Throwable th) {
            ThrowableExtension.printStackTrace(th);
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }
        return name;
    }
}
