/*
 * Installs a process-wide uncaught exception handler that turns a Java crash into a stored, queued
 * crash report and then passes the throwable on to the handler that was installed before it. The
 * constructor saves the previous default in defaultHandler and registers itself. uncaughtException
 * filters the throwable, calls reportCrash, runs the processor's kill hook and then chains.
 * reportCrash gathers runtime data, Build data, the stack trace, other threads and logs into a
 * CrashData, inserts it through CrashUploader into the "sendQueueCrash" table, and starts a
 * QueueSender for that table on the HTTP executor.
 */
package app.crash;

import android.os.Build;
import android.text.TextUtils;

import ct0000.ct0001.tasks.StatisticsService;
import ct0000.ct0001.ct0000.database.LogFileHelper;
import app.device.monitor.DeviceInfo2;
import app.device.monitor.PageTrackManager;
import app.device.monitor.RuntimeInfo;
import app.monitor.executor.ExecutorPools;
import app.monitor.webview.CrashData;
import app.upload.QueueSender;

import com.mivaro.statistics.CloudytraceConfig;
import com.mivaro.statistics.CloudytraceLog;
import com.mivaro.statistics.CloudytraceStatisticsProcessor;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Holds the handler that was the default before this one; uncaughtException forwards to it
     * last. It also serves as the constructor's guard, and it stays null if no default existed at
     * install time.
     */
    public static Thread.UncaughtExceptionHandler defaultHandler = null;

    public static boolean reported = false;

    /**
     * Uses double-checked locking on the class so that concurrent constructions register only
     * once. The old default is read before this instance replaces it; otherwise chaining would
     * find this handler instead of the previous one.
     */
    public CrashHandler() {
        if (defaultHandler == null) {
            synchronized (CrashHandler.class) {
                if (defaultHandler == null) {
                    defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
                    Thread.setDefaultUncaughtExceptionHandler(this);
                }
            }
        }
    }


    /**
     * Returns without recording anything when stackTrace is null or empty. RuntimeInfo.collect()
     * runs before any RuntimeInfo field below is read.
     */
    public static void reportCrash(String crashType, String stackTrace) {
        if (TextUtils.isEmpty(stackTrace)) {
            return;
        }
        RuntimeInfo.collect();

        CrashData crashData = new CrashData();
        crashData.createTime = StatUtils.getCompactNow();
        StringBuilder stringBuilder = new StringBuilder(256);
        // Crash types that do not contain "java" get a marker line first; for example, "native"
        // gives "#native#" plus a line separator. uncaughtException passes "java", so Java reports
        // start directly with versionName.
        if (!crashType.contains("java")) {
            stringBuilder.append(String.format(Locale.US, "#%s#%n", crashType));
        }
                // Writes one key=value line per item with its unit (%, KB or M), then the Build
                // constants, forming the environment block of the decoded crash text.
                stringBuilder
                .append("versionName=")
                .append(LogFileHelper.getVersionName(StatisticsService.appContext)).append("\n")
                .append("versionCode=")
                .append(LogFileHelper.getVersionCode(StatisticsService.appContext)).append("\n")
                .append("sysCpuRate=")
                .append(RuntimeInfo.cpuUsageText).append("%\n")
                .append("appCpuRate=")
                .append(RuntimeInfo.appCpuUsageText).append("%\n")
                .append("sysTotalMemory=")
                .append(RuntimeInfo.totalMemory).append(" KB\n")
                .append("sysAvailableMemory=")
                .append(RuntimeInfo.appUsedMemoryTotal).append(" KB\n")
                .append("appMaxAvailableMemory=")
                .append(RuntimeInfo.appMaxMemory).append(" KB\n")
                .append("largeMemoryClass=")
                .append(RuntimeInfo.largeMemoryClass).append(" M\n")
                .append("appUsedMemory=")
                .append(RuntimeInfo.appUsedMemory).append(" KB\n")
                .append("sysAvailableDisk=")
                .append(RuntimeInfo.availableDisk).append(" KB\n")
                .append("BOARD=")
                .append(Build.BOARD).append("\n")
                .append("BOOTLOADER=")
                .append(Build.BOOTLOADER).append("\n")
                .append("BRAND=")
                .append(Build.BRAND).append("\n")
                .append("CPU_ABI=")
                .append(Build.CPU_ABI).append("\n")
                .append("CPU_ABI2=")
                .append(Build.CPU_ABI2).append("\n")
                .append("DEVICE=")
                .append(Build.DEVICE).append("\n")
                .append("DISPLAY=")
                .append(Build.DISPLAY).append("\n")
                .append("HARDWARE=")
                .append(Build.HARDWARE).append("\n")
                .append("SERIAL=")
                .append(Build.SERIAL).append("\n")
                .append("MANUFACTURER=")
                .append(Build.MANUFACTURER).append("\n")
                .append("FINGERPRINT=")
                .append(Build.FINGERPRINT).append("\n")
                .append("MODEL=")
                .append(Build.MODEL).append("\n")
                .append("PRODUCT=")
                .append(Build.PRODUCT).append("\n")
                .append("TYPE=")
                .append(Build.TYPE).append("\n")
                .append("TAGS=")
                .append(Build.TAGS).append("\n")
                .append("TIME=").append(Build.TIME).append("\n");
        // The dashes separate the environment block from the stack trace, so the decoded crash
        // field can be split into header and trace at this line.
        stringBuilder.append("----------\n");
        if (!TextUtils.isEmpty(stackTrace)) {
            stringBuilder.append(stackTrace);
        }
        crashData.crash = StatUtils.encodeStringBase64(stringBuilder.toString());

        // All three extras share one try. If readLogcat throws, for example, otherThread is
        // already set, systemLog and userCustomLog keep their CrashData defaults, and the report
        // continues without them.
        try {
            crashData.otherThread = StatUtils.encodeStringBase64(StatUtils.getAllThreadStackInfo(null));
            crashData.systemLog = StatUtils.encodeStringBase64(LogFileHelper.readLogcat());
            crashData.userCustomLog = StatUtils.encodeStringBase64(CloudytraceLog.getLogs());
        } catch (Throwable e) {
            TraceLog.logThrowable(e);
        }
        crashData.sysRate = RuntimeInfo.cpuUsageText;
        // appRate is taken from RuntimeInfo.snapshot().cpuRate, while sysRate reuses the text
        // field read for the header.
        crashData.appRate = String.valueOf(RuntimeInfo.snapshot().cpuRate);
        crashData.appMemory = RuntimeInfo.appUsedMemory;
        crashData.sysMemory = RuntimeInfo.totalMemory;
        crashData.freeMemory = RuntimeInfo.appUsedMemoryTotal;
        crashData.freeDisk = RuntimeInfo.availableDisk;

        String batteryLevel = RuntimeInfo.batteryLevel;
        // An empty battery level is reported as "0.0" rather than as an empty string.
        crashData.freeBattery = TextUtils.isEmpty(batteryLevel) || batteryLevel.equals("") ? "0.0" : batteryLevel;
        crashData.charging = String.valueOf(RuntimeInfo.charging);
        // Element 0 becomes the page trail and element 1 the screen activity, so getPageTrail must
        // return at least two entries here.
        String[] pageTrail = PageTrackManager.instance.getPageTrail();
        crashData.trace = pageTrail[0];
        crashData.screenActivity = pageTrail[1];
        crashData.appStartTime = StatisticsService.getInstance().sessionTime;
        crashData.orientation = DeviceInfo2.getScreenOrientation(StatisticsService.appContext);
        crashData.previousVersion = StatisticsService.getInstance().getStorage().getValueOrDefault("sysAppPreviousVersionName", "");
        // sys_data holds the device info text and crash_data the CrashData text. The encrypted
        // form of this map is passed as keyData, so the stored record carries it under key_data.
        Map<String, Object> map = new HashMap<>();
        map.put("sys_data", StatisticsService.getInstance().getDeviceInfo().toString());
        map.put("crash_data", crashData.toString());
        CrashUploader.sendCrashReport("sendQueueCrash", StatUtils.encryptParams(map), map);
        StringBuilder logBuilder = new StringBuilder("CrashData{");
        logBuilder.append("createTime='").append(crashData.createTime).append('\'');
        logBuilder.append(", appStartTime='").append(crashData.appStartTime).append('\'');
        logBuilder.append(", sysrate='").append(crashData.sysRate).append('\'');
        logBuilder.append(", apprate='").append(crashData.appRate).append('\'');
        logBuilder.append(", sysmemory='").append(crashData.sysMemory).append('\'');
        logBuilder.append(", appmemory='").append(crashData.appMemory).append('\'');
        logBuilder.append(", freeMemory='").append(crashData.freeMemory).append('\'');
        logBuilder.append(", freeDisk='").append(crashData.freeDisk).append('\'');
        logBuilder.append(", freeBattery='").append(crashData.freeBattery).append('\'');
        logBuilder.append(", orientation='").append(crashData.orientation).append('\'');
        logBuilder.append(", charging='").append(crashData.charging).append('\'');
        logBuilder.append(", previousVersion='").append(crashData.previousVersion).append('\'');
        logBuilder.append(", screenActivity='").append(crashData.screenActivity).append('\'');
        logBuilder.append(", trace='").append(crashData.trace).append('\'');
        logBuilder.append(", systemLog='").append(crashData.systemLog).append('\'');
        logBuilder.append(", crash='").append(crashData.crash).append('\'');
        logBuilder.append(", otherThread='").append(crashData.otherThread).append('\'');
        logBuilder.append(", exclusive='").append(crashData.exclusive).append('\'');
        logBuilder.append(", userCustomLog='").append(crashData.userCustomLog).append('\'');
        TraceLog.logErrorTagged("crashData", logBuilder.append('}').toString(), new Object[0]);
        // Started only after the insert above, and for the same table name.
        ExecutorPools.getHttpExecutor().execute(new QueueSender("sendQueueCrash", null));
    }

    /**
     * Synchronized so that crashes on several threads are handled one at a time. Filtering,
     * reporting and the kill hook run only when the service is ready to collect. Chaining to
     * defaultHandler happens in both cases, unless the innermost fallback rethrows.
     */
    @Override
    public synchronized void uncaughtException(Thread t, Throwable e) {
        if (StatisticsService.getInstance().isReadyToCollect()) {
            try {
                // Reports only a non-null throwable, and only when catchCrash is on and the
                // settings do not match collection strategy 0.
                if (null != e && StatisticsService.getInstance().catchCrash && !StatisticsService.getInstance().getSettings().matchesCollectionStrategy(0)) {
                    boolean crashFlag;
                    if (CloudytraceConfig.isCatchFatalExceptionFlag() && !(e instanceof Error) && !(e instanceof RuntimeException)) {
                        // If only fatal exceptions are caught and this is neither an Error nor a RuntimeException,
                        // then ignore the exception.
                        crashFlag = false;
                    } else {
                        crashFlag = true;
                    }

                    if (crashFlag){
                        // The throwable's stack text becomes the trace section of the report; type
                        // "java" means no marker line is added.
                        String callStack = TraceLog.stackTraceOf(e);
                        reportCrash("java", callStack);
                    }
                }
            } catch (Throwable e2) {
                // Fallback for when reporting itself failed: records a custom "error" entry with
                // Java heap figures and the original crash stack, then logs e2. Figures are
                // bytes/1024; for example, a totalMemory of 8388608 gives 8192.
                try {
                    String memoryInfo = "appUsedMemory/appMaxAvailableMemory：" + Runtime.getRuntime().totalMemory() / 1024 + '/' + Runtime.getRuntime().maxMemory() / 1024 + "\n";
                    StatisticsService.getInstance().addCustomData("error", "", "CatchCrashUnits", memoryInfo + TraceLog.stackTraceOf(e), false, true);
                    TraceLog.logExceptionAndReport("CatchCrashUnits", e2, true);
                } catch (Throwable e3) {
                    CloudytraceStatisticsProcessor.onKillProcess();
                    throw e3;
                }
            }
            // Runs after the try, whether the report succeeded or went through the fallback.
            CloudytraceStatisticsProcessor.onKillProcess();
        }

        if (defaultHandler != null) {
            // Passes the same thread and throwable on, so the previous handler's own handling
            // still happens after this report.
            defaultHandler.uncaughtException(t, e);
        }
    }
}
