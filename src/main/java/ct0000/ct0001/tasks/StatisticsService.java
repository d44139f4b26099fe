/*
 * Collects app statistics and uploads them, as one process-wide instance. init copies the build
 * options, registers for activity lifecycle callbacks and posts the rest of setup to a dedicated
 * HandlerThread. Caller events are formatted on that thread and appended to synchronized in-memory
 * lists. buildQueueData turns one named queue into a map of the shared sys_data string plus one
 * payload, and sendQueue, sendRemainData and flushQueues hand those maps to StatUploader,
 * QueueSender or CrashUploader. Paired foreground and background tasks start and stop schedulers,
 * receivers and monitors held in static fields of other classes. Most public entry points first
 * pass isReadyToCollect, which needs init to have run and the server sampling settings to allow
 * collection.
 */
package ct0000.ct0001.tasks;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.WorkerThread;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.mivaro.statistics.CloudytraceStatisticsProcessor;
import com.mivaro.statistics.MAAService;
import com.mivaro.statistics.agent.outenum.ModuleDataType;

import ct0000.ct0001.ct0000.config.QueueNames;
import ct0000.ct0001.ct0000.config.SamplingConfig;
import app.crash.CrashHandler;
import app.crash.CrashUploader;
import app.crash.KeyValueStore;
import app.crash.NativeCrashReporter;
import app.crash.StatUtils;
import app.crash.StatisticsMonitor;
import app.crash.TraceLog;
import ct0000.ct0001.ct0000.database.LogFileHelper;
import ct0000.ct0001.ct0000.http.HttpMonitor;
import ct0000.ct0001.ct0000.log.LogManager;
import app.device.monitor.ActivityLifecycleTracker;
import app.device.monitor.BoundedList;
import app.device.monitor.CallbackTask;
import app.device.monitor.ConnectivityMonitor;
import app.device.monitor.DeviceInfo2;
import app.device.monitor.FlushTask;
import app.device.monitor.NetworkMonitorEnabler;
import app.device.monitor.PhoneSignalStarter;
import app.device.monitor.ProgressBroadcastReceiver;
import app.device.monitor.RateLimiter;
import app.device.monitor.RuntimeInfo;
import app.device.monitor.RuntimeInfoTask;
import app.monitor.executor.ExecutorPools;
import app.monitor.executor.SafeRunnable;
import app.upload.QueueSender;
import ct0000.ct0001.ct0000.upload.StatUploader;
import app.monitor.webview.BusiErrorData;
import app.monitor.webview.ClientInfo;
import app.monitor.webview.ExclusiveData;
import app.monitor.webview.FstData;
import app.monitor.webview.LaunchRecord;
import app.monitor.webview.ReportParams;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Receives onForeground and onBackground from ActivityLifecycleTracker, which init registers it
 * with. It keeps its mutable state in public fields, several of them static, so other classes read
 * and write them directly.
 */
public class StatisticsService implements ActivityLifecycleTracker.Listener {
    public String appKey;
    public boolean catchCrash;
    public boolean catchNativeCrash;
    public String channel;
    public boolean enableLocation;
    public ExecutorService executor;
    public boolean locationDisabled;
    /**
     * Set by the constructor to 50 * 1024 * 1024 = 52,428,800 bytes.
     */
    public long maxFileSize;
    /**
     * Compact timestamp taken when the app goes to the background. backgroundTask joins it with
     * timeStamp into one time_data entry.
     */
    public String processTime;
    public String serverEnv;
    public SamplingConfig settings;
    /**
     * Compact timestamp taken by initOther when setup starts on the worker thread.
     */
    public String sessionTime;
    public KeyValueStore storage;
    /**
     * Compact timestamp taken by foregroundTask. It is the start half of the "start|end" pair
     * appended to time_data on the next background.
     */
    public String timeStamp;
    public StatUploader uploader;
    /**
     * When true, every foreground reschedules the server sampling fetch and keeps the minute-based
     * CallbackTask scheduler running.
     */
    public boolean updateRatio;
    /**
     * Thread that backs mainHandler. getMainHandler replaces both when this thread is no longer
     * alive.
     */
    public static HandlerThread workThread;
    /**
     * Lines shaped "createTime|dataType|traceId|key|value", built by addCustomData and drained
     * through the "sendQueueCustom" case of buildQueueData.
     */
    public final List<String> customQueue;
    public final List<String> businessQueue;
    public final List<JSONObject> businessJsonQueue;
    public final List<BusiErrorData> itemQueue;
    public final List<String> fstQueue;
    public final List<ReportParams> perfQueue;
    public final List<LaunchRecord> acsQueue;
    /**
     * Despite its name, this handler runs on workThread's looper and not on the UI looper. All
     * posted work in this class is serialized on it.
     */
    public static MainHandler mainHandler;
    /**
     * Holds at most 50 FstData entries. setModuleTime and addModuleInitTimeData look entries up by
     * id, and addModuleInitTimeData removes an entry once it is finalized.
     */
    public final BoundedList<FstData> moduleCache;
    public final List<JSONObject> miniProgramErrorQueue;
    /**
     * Set once by init. It blocks a second init and is the first condition checked by
     * isReadyToCollect.
     */
    public static boolean initialized = false;
    public static Context appContext = null;
    /**
     * Fetches sampling settings from the server. It runs directly from initOther and is posted
     * with a random delay by scheduleServerSetting.
     */
    public final SafeRunnable serverSettingTask;
    /**
     * Posted by onForeground to the worker handler, so all of its steps run in order on that one
     * thread.
     */
    public Runnable foregroundTask;
    /**
     * Posted by onBackground with a 300 ms delay. It undoes most of what foregroundTask set up.
     */
    public Runnable backgroundTask;

    /**
     * Written to storage as sysLandType by collectSysData.
     */
    public String landType = "G";
    /**
     * Time of the last background transition. It stays 0 until the first one, so the 30-second
     * check in foregroundTask passes on the first foreground.
     */
    public long lastActiveMillis = 0L;


    /**
     * Returns the holder's instance, which the JVM creates once when InstanceHolder is first
     * loaded.
     */
    public static synchronized StatisticsService getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Sets defaults that init overwrites later, and builds the three task objects. The task bodies
     * only run when posted or called, so fields such as executor and appContext are read at run
     * time, not here.
     */
    public StatisticsService() {
        this.sessionTime = "";
        this.timeStamp = "";
        this.processTime = "";

        // Default server environment is "1" until init copies build.serverEnv.
        this.serverEnv = String.valueOf(1);

        this.catchCrash = true;
        this.catchNativeCrash = true;

        this.updateRatio = true;
        this.enableLocation = false;
        this.appKey = "";
        this.maxFileSize = 50 * 1024 * 1024;
        this.locationDisabled = false;

        // The lists are wrapped so that each add, size or read call is synchronized, because
        // producers run on the worker thread while uploads can read from executor threads.
        this.customQueue = Collections.synchronizedList(new ArrayList<>());
        this.businessQueue = Collections.synchronizedList(new ArrayList<>());
        this.businessJsonQueue = Collections.synchronizedList(new ArrayList<>());
        this.itemQueue = Collections.synchronizedList(new ArrayList<>());
        this.fstQueue = Collections.synchronizedList(new ArrayList<>());
        this.perfQueue = Collections.synchronizedList(new ArrayList<>());
        this.acsQueue = Collections.synchronizedList(new ArrayList<>());

        this.moduleCache = new BoundedList<>(50);

        this.miniProgramErrorQueue = Collections.synchronizedList(new ArrayList<>());

        // Constructed only for its constructor's effects; the instance is not kept.
        new CrashHandler();

        this.serverSettingTask = new SafeRunnable() {
            @Override
            public void doWork() {
                // Uses the same "getServerSetting" key and 3000 ms window as
                // scheduleServerSetting, so both paths share one limiter.
                if (RateLimiter.tryAcquire("getServerSetting", 3000L)) {
                    // An empty network type means no connection. In that case the fetch is skipped
                    // and a warning is logged; otherwise the upload runs on the executor, off the
                    // worker thread.
                    if (!"".equals(DeviceInfo2.getNetworkType(appContext))) {
                        executor.execute(new SafeRunnable() {
                            @Override
                            public void doWork() {
                                getUploader().uploadSampling();
                            }
                        });
                        return;
                    }
                    TraceLog.logWarn("当前网络异常，获取采样率失败！ ");
                }
            }
        };
        this.foregroundTask = new SafeRunnable() {
            @Override
            public void doWork() {
                // Marks the start of this foreground session for the time_data pair written on
                // background.
                StatisticsService.this.timeStamp = StatUtils.getCompactNow();
                if (StatisticsService.this.updateRatio) {
                    StatisticsService.this.scheduleServerSetting();
                }
                // Resends leftover data after a gap of more than 30 s, or when
                // CrashUploader.sending is set. Example: background at t and foreground at t +
                // 45,000 ms gives 45,000 > 30,000, so sendRemainData runs; a return after 10,000
                // ms does not send unless the flag is set.
                if (System.currentTimeMillis() - StatisticsService.this.lastActiveMillis > 30000 || CrashUploader.sending) {
                    StatisticsService.this.sendRemainData();
                }
                // timerSwitch is in seconds. For example, 60 schedules FlushTask first after 60 s
                // and then every 60 s. Because an existing future is kept, a changed interval only
                // takes effect after backgroundTask cancels and clears it.
                int reqInterval = StatisticsService.this.getSettings().timerSwitch;
                if (reqInterval > 0) {
                    if (LogFileHelper.uploadFuture == null) {
                        ScheduledExecutorService scheduler = ExecutorPools.getLoopScheduler();
                        FlushTask task = new FlushTask();
                        long j = reqInterval;
                        LogFileHelper.uploadFuture = scheduler.scheduleAtFixedRate(task, j, j, TimeUnit.SECONDS);
                    }
                } else if (LogFileHelper.uploadFuture != null && !LogFileHelper.uploadFuture.isCancelled()) {
                    LogFileHelper.uploadFuture.cancel(true);
                    LogFileHelper.uploadFuture = null;
                }
                // reqInterval is in minutes and only applies while updateRatio is true. A value of
                // 0 or less, or updateRatio false, cancels a running zip schedule.
                int reqInterval2 = StatisticsService.getInstance().getSettings().reqInterval;
                if (StatisticsService.getInstance().updateRatio && reqInterval2 > 0) {
                    if (LogFileHelper.zipFuture == null) {
                        ScheduledExecutorService scheduler2 = ExecutorPools.getLoopScheduler();
                        CallbackTask task2 = new CallbackTask();
                        long j4 = reqInterval2;
                        LogFileHelper.zipFuture = scheduler2.scheduleAtFixedRate(task2, j4, j4, TimeUnit.MINUTES);
                    }
                } else if (LogFileHelper.zipFuture != null && !LogFileHelper.zipFuture.isCancelled()) {
                    LogFileHelper.zipFuture.cancel(true);
                    LogFileHelper.zipFuture = null;
                }
                // Runs RuntimeInfoTask every 60,000 ms, first after one minute. The null check
                // keeps it to a single schedule until backgroundTask clears it.
                if (LogFileHelper.cleanupFuture == null) {
                    LogFileHelper.cleanupFuture = ExecutorPools.getLoopScheduler().scheduleAtFixedRate(new RuntimeInfoTask(), 60000L, 60000L, TimeUnit.MILLISECONDS);
                }
                try {
                    Context context = appContext;
                    // Registers the connectivity receiver only once per foreground.
                    // connectivityEnabled starts false, and a NetworkMonitorEnabler is posted to
                    // run 1000 ms later on the same handler. backgroundTask unregisters the
                    // receiver and nulls it so that this branch runs again.
                    if (ConnectivityMonitor.connectivityReceiver == null) {
                        ConnectivityMonitor.connectivityEnabled = false;
                        ConnectivityMonitor.connectivityReceiver = new ConnectivityMonitor.ConnectivityReceiver();
                        IntentFilter intentFilter = new IntentFilter();
                        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                        context.registerReceiver(ConnectivityMonitor.connectivityReceiver, intentFilter);
                        StatisticsService.getInstance().getMainHandler().postDelayed(new NetworkMonitorEnabler(), 1000L);
                    }
                } catch (Exception e) {
                    TraceLog.logThrowable(e);
                }
                try {
                    Context context2 = appContext;
                    // The signal listener starts only when both static fields are null, which
                    // backgroundTask restores after it stops listening.
                    if (ConnectivityMonitor.signalListener == null && ConnectivityMonitor.telephonyManager == null) {
                        StatisticsService.getInstance().getMainHandler().post(new PhoneSignalStarter(context2));
                    }
                } catch (Exception e2) {
                    TraceLog.logThrowable(e2);
                }
                // Paired with MAAService.pause in backgroundTask.
                MAAService.resume();
                if (StatisticsService.getInstance().getSettings().nativeCrashSwitch && StatisticsService.getInstance().isNativeCrashEnabled()) {
                    // The flag is still "1" when the previous session never reached the background
                    if ("1".equals(StatisticsService.getInstance().getStorage().getValueOrDefault("appAbnormalExit", ""))) {
                        Context context3 = appContext;
                        // z becomes true when native dumps are flagged as pending or when either
                        // dump directory holds at least one file. A null listFiles result, for
                        // example a missing directory, counts as empty.
                        boolean z = NativeCrashReporter.hasPendingDumps;
                        if (!z) {
                            File[] files = new File(NativeCrashReporter.getNativeDumpDir(context3)).listFiles();
                            if (files == null || files.length <= 0) {
                                File[] files2 = new File(NativeCrashReporter.getZipDumpDir(context3)).listFiles();
                                if (files2 != null && files2.length > 0) {
                                    z = true;
                                } else {
                                    z = false;
                                }
                            } else {
                                z = true;
                            }
                        }
                        // The logcat capture runs only when no native dump was found and the
                        // manufacturer string does not contain the listed value.
                        if (!z && !DeviceInfo2.getManufacturer().contains("vivo")) {
                            StringBuilder sb2 = new StringBuilder();
                            BufferedReader bufferedReader = null;
                            try {
                                // "-d" dumps the buffer and exits, so readLine reaches end of
                                // stream. "-t 500" limits the output to the last 500 lines, and
                                // "*:W" keeps warning level and above, with time-prefixed lines.
                                Process exec = Runtime.getRuntime().exec("logcat -d -v time -t " + 500 + " *:W");
                                bufferedReader = new BufferedReader(new InputStreamReader(exec.getInputStream()));
                                while (true) {
                                    String readLine = bufferedReader.readLine();
                                    if (readLine == null) {
                                        break;
                                    }
                                    sb2.append(readLine);
                                    sb2.append("\n");
                                }
                                // Drops the trailing newline added after the last line.
                                if (sb2.length() > 0) {
                                    sb2.setLength(sb2.length() - 1);
                                }
                                exec.destroy();
                            } catch (IOException e3) {
                                TraceLog.logThrowable(e3);
                            } catch (Exception e4) {
                                TraceLog.logThrowable(e4);
                            } finally {
                                if (bufferedReader != null) {
                                    try {
                                        bufferedReader.close();
                                    } catch (IOException ignored) {
                                    }
                                }
                            }
                            // The report is sent even when reading logcat failed, in which case
                            // the text is empty. The early return skips setting the flag below for
                            // this session.
                            TraceLog.logErrorAndReport("AppAbnormalExit", sb2.toString(), true);
                            return;
                        }
                    }
                    // Marks the session as open. A later foreground that still finds "1" treats
                    // the previous run as one that never reached the background.
                    StatisticsService.getInstance().getStorage().putValue("appAbnormalExit", "1");
                }
            }
        };
        this.backgroundTask = new SafeRunnable() {
            @Override
            public void doWork() {
                // Read by the next foregroundTask for its 30-second resend check.
                StatisticsService.this.lastActiveMillis = System.currentTimeMillis();
                StatisticsService.this.processTime = StatUtils.getCompactNow();
                KeyValueStore store = StatisticsService.this.getStorage();
                String str = StatisticsService.this.timeStamp;
                String str2 = StatisticsService.this.processTime;
                StringBuffer stringBuffer = new StringBuffer(100);
                stringBuffer.append(str);
                stringBuffer.append("|").append(str2);
                // Appends "timeStamp|processTime", for example "A|B" when the two timestamps are A
                // and B. The "sendQueueSysInfo" case of buildQueueData reads this value and then
                // removes it.
                store.appendValue("time_data", stringBuffer.toString());
                // flushQueues hands every non-empty queue to CrashUploader first; sendRemainData
                // then starts a QueueSender per queue name if its own checks pass.
                StatisticsService.this.flushQueues();
                StatisticsService.this.sendRemainData();
                Context context = appContext;
                // Only the main process broadcasts. Sub-processes register a
                // ProgressBroadcastReceiver for this action in initOther. setPackage limits
                // delivery to this app, and the extra carries the main process pid.
                if (context != null && RuntimeInfo.processInfo.isMainProcess()) {
                    try {
                        Intent intent = new Intent("statistic.action.sendinfo.background");
                        intent.setPackage(context.getPackageName());
                        intent.putExtra("process_pid", RuntimeInfo.processInfo.getPid());
                        context.sendBroadcast(intent);
                    } catch (Exception e) {
                        TraceLog.logException("sendSubProgressBroadcast", e);
                    }
                }
                // Cancels and clears all three schedulers, so the null checks in foregroundTask
                // schedule them again on the next foreground.
                if (LogFileHelper.uploadFuture != null && !LogFileHelper.uploadFuture.isCancelled()) {
                    LogFileHelper.uploadFuture.cancel(true);
                    LogFileHelper.uploadFuture = null;
                }
                if (LogFileHelper.zipFuture != null && !LogFileHelper.zipFuture.isCancelled()) {
                    LogFileHelper.zipFuture.cancel(true);
                    LogFileHelper.zipFuture = null;
                }
                if (LogFileHelper.cleanupFuture != null && !LogFileHelper.cleanupFuture.isCancelled()) {
                    LogFileHelper.cleanupFuture.cancel(true);
                    LogFileHelper.cleanupFuture = null;
                }
                try {
                    Context context2 = appContext;
                    if (ConnectivityMonitor.connectivityReceiver != null) {
                        context2.unregisterReceiver(ConnectivityMonitor.connectivityReceiver);
                        ConnectivityMonitor.connectivityReceiver = null;
                    }
                } catch (Exception e2) {
                    TraceLog.logThrowable(e2);
                }
                try {
                    if (ConnectivityMonitor.signalListener != null && ConnectivityMonitor.telephonyManager != null) {
                        // Listening with events 0 (LISTEN_NONE) stops signal callbacks. Nulling
                        // both fields lets foregroundTask start a fresh listener.
                        ConnectivityMonitor.telephonyManager.listen(ConnectivityMonitor.signalListener, 0);
                        ConnectivityMonitor.signalListener = null;
                        ConnectivityMonitor.telephonyManager = null;
                    }
                } catch (Exception e3) {
                    TraceLog.logThrowable(e3);
                }
                MAAService.pause();
                // Called after background work is done; flushAndWait calls it too.
                StatUtils.resetAbnormalExit();
            }
        };
    }

    /**
     * Lazy holder: the instance is created on first access to this class, with class
     * initialization giving thread-safe publication.
     */
    public static class InstanceHolder {
        public static final StatisticsService instance;

        static {
            instance = new StatisticsService();
        }
    }

    /**
     * Handler bound to whatever looper it is given; getMainHandler always passes workThread's
     * looper.
     */
    public static class MainHandler extends Handler {
        public MainHandler(Looper looper) {
            super(looper);
        }
    }

    /**
     * Starts main-looper message monitoring when it is not already running and collection is
     * ready. scanning comes from the low-end device check and reportEnabled from anrRatio; if
     * either is true, StatisticsMonitor's printer is installed, so the looper logs to it around
     * each dispatched UI-thread message. The foreground task itself always runs on the worker
     * handler.
     */
    public void onForeground() {
        TraceLog.logVerbose(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> onForeground");
        if (!StatisticsMonitor.monitoring && getInstance().isReadyToCollect()) {
            StatisticsMonitor.scanning = StatUtils.isLowEndDevice();
            StatisticsMonitor.reportEnabled = getInstance().getSettings().anrRatio;
            if (StatisticsMonitor.scanning || StatisticsMonitor.reportEnabled) {
                StatisticsMonitor.getInstance();
                if (StatisticsMonitor.scanning && StatisticsMonitor.reportEnabled) {
                    TraceLog.logVerboseTagged("CatchAdrUnits", "ADR,ANR Monitor Start!");
                } else if (StatisticsMonitor.scanning) {
                    TraceLog.logVerboseTagged("CatchAdrUnits", "ADR Monitor Start!");
                } else if (StatisticsMonitor.reportEnabled) {
                    TraceLog.logVerboseTagged("CatchAdrUnits", "ANR Monitor Start!");
                }
                Looper.getMainLooper().setMessageLogging(StatisticsMonitor.printer);
            }
        }
        getMainHandler().post(this.foregroundTask);
    }

    public void onBackground() {
        TraceLog.logVerbose(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> onBackground");
        // Removing the printer stops the per-message callbacks installed by onForeground.
        if (StatisticsMonitor.monitoring) {
            TraceLog.logVerboseTagged("CatchAdrUnits", "ADR/ANR Monitor Stop!");
            Looper.getMainLooper().setMessageLogging(null);
        }
        // The 300 ms delay lets work already queued on the worker handler run before background
        // cleanup.
        getMainHandler().postDelayed(this.backgroundTask, 300L);
    }

    /**
     * Blocks the calling thread for about one second after flushing. CrashHandler.reported stays
     * true for that window and is reset to false afterwards; an exception skips the reset and is
     * only logged.
     */
    public void flushAndWait() {
        try {
            if (!LogFileHelper.not(isReadyToCollect())) {
                CrashHandler.reported = true;
                flushQueues();
                StatUtils.resetAbnormalExit();
                Thread.sleep(1000L);
                CrashHandler.reported = false;
            }
        } catch (Exception e) {
            TraceLog.logThrowable(e);
        }
    }

    /**
     * Double-checked creation under the MainHandler class lock. On the first call mainHandler is
     * null, so workThread is never dereferenced while null. If the thread has died, a new thread
     * and handler replace them, and runnables posted to the old looper do not run.
     */
    public Handler getMainHandler() {
        if (mainHandler == null || !workThread.isAlive()) {
            synchronized (MainHandler.class) {
                if (mainHandler == null || !workThread.isAlive()) {
                    workThread = new HandlerThread("statistics:MainWork");
                    workThread.start();
                    mainHandler = new MainHandler(workThread.getLooper());
                }
            }
        }
        return mainHandler;
    }

    /**
     * Runs on the worker thread, posted from init. RuntimeInfo.init comes first because the
     * process checks below read RuntimeInfo.processInfo. Only the main process sets up native
     * crash capture; other processes listen for the main process background broadcast. Any
     * Throwable is logged rather than thrown.
     */
    public final void initOther() {
        try {
            this.sessionTime = StatUtils.getCompactNow();
            RuntimeInfo.init(appContext);
            collectSysData();
            if (RuntimeInfo.processInfo.isMainProcess()) {
                // Native capture needs readiness, the local catchNativeCrash option, the server
                // nativeCrashSwitch and an SDK level above 18.
                if (isReadyToCollect() && this.catchNativeCrash && getSettings().nativeCrashSwitch && Build.VERSION.SDK_INT > 18) {
                    Context context = appContext;
                    try {
                        // The dump directory is created when it is missing. If mkdir fails, native
                        // capture is not started and the failure is reported.
                        File file = new File(NativeCrashReporter.getNativeDumpDir(context));
                        if (!file.exists()) {
                            if (file.mkdir()) {
                                NativeCrashReporter.initBreakpad(file);
                            } else {
                                TraceLog.logErrorAndReport("CatchNativeCrashUnits", "make dir native_cloudytrace failed!", true);
                            }
                        } else {
                            NativeCrashReporter.initBreakpad(file);
                        }
                    } catch (Throwable th) {
                        TraceLog.logExceptionAndReport("CatchNativeCrashUnits", th, true);
                    }
                }
            } else {
                Context context2 = appContext;
                if (context2 != null && !RuntimeInfo.processInfo.isMainProcess()) {
                    try {
                        try {
                            TraceLog.logVerbose("registerSubProgressReceiver");
                            IntentFilter intentFilter = new IntentFilter();
                            intentFilter.addAction("statistic.action.sendinfo.background");
                            context2.registerReceiver(new ProgressBroadcastReceiver(), intentFilter);
                        } catch (Exception e) {
                            TraceLog.logException("registerSubProgressReceiver", e);
                        }
                    } catch (Throwable th2) {
                        TraceLog.logException("StatisticsService.initOther", th2);
                        return;
                    }
                }
            }
            // Restores the lock on later location updates: a stored locationCode of "0" disables
            // them, and the default "-1" leaves them enabled.
            this.locationDisabled = "0".equals(getStorage().getValueOrDefault("locationCode", "-1"));
            TraceLog.logVerboseTagged("SysData", ClientInfo.getInstance().toLogString());
            // Runs the fetch task on this thread; the network call itself moves to the executor.
            this.serverSettingTask.run();
        } catch (Throwable th3) {
            TraceLog.logException("StatisticsService.initOther", th3);
        }
    }

    /**
     * Builds one ContentValues of device and app properties and writes it with a single
     * putAllValues call. The network string holds the Wi-Fi SSID only when the network type is
     * "WIFI" and ACCESS_WIFI_STATE is granted; every other case leaves it empty.
     */
    public final void collectSysData() {
        String str;
        String str2;
        String str3;
        Context context = appContext;
        if ("WIFI".equals(DeviceInfo2.getNetworkType(context))) {
            if (!DeviceInfo2.hasPermission(context, "android.permission.ACCESS_WIFI_STATE")) {
                TraceLog.logWarn("权限错误，请添加并授权android.permission.ACCESS_WIFI_STATE");
                str = "";
            } else {
                try {
                    WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService("wifi");
                    str = "";
                    if (wifiManager != null) {
                        WifiInfo connectionInfo = wifiManager.getConnectionInfo();
                        if (connectionInfo != null) {
                            str = connectionInfo.getSSID();
                        } else {
                            str = "";
                        }
                    }
                } catch (Exception e) {
                    TraceLog.logException("getWifiSSID Error", e);
                    str = "";
                }
            }
        } else {
            str = "";
        }
        MAAService.setNetworkType(str);
        // An empty channel from init falls back to the manifest metadata value or the default in
        // getChannelId.
        if (TextUtils.isEmpty(this.channel)) {
            this.channel = getChannelId(appContext);
        }
        String valueOrDefault = getStorage().getValueOrDefault("sysAppVersionName", "");
        ContentValues contentValues = new ContentValues();
        // Records the stored version as the previous one whenever it differs from the installed
        // version. For example, stored "1.0" and installed "1.1" store "1.0". On a first run the
        // stored value is "", which also differs and is stored as the previous version.
        if (!valueOrDefault.equals(LogFileHelper.getVersionName(appContext))) {
            contentValues.put("sysAppPreviousVersionName", valueOrDefault);
        }
        contentValues.put("sysAppChannel", this.channel);
        contentValues.put("sysConnectType", str);
        // 15 is SCREENLAYOUT_SIZE_MASK, and sizes 3 (large) and 4 (xlarge) get the tablet label;
        // smaller sizes get the phone label.
        if ((appContext.getResources().getConfiguration().screenLayout & 15) >= 3) {
            str2 = "平板";
        } else {
            str2 = "手机";
        }
        contentValues.put("sysDeviceType", str2);
        contentValues.put("sysDeviceResolution", DeviceInfo2.getScreenResolution(appContext));
        contentValues.put("sysDeviceManufacturer", DeviceInfo2.getManufacturer());
        Context context2 = appContext;
        // The telephony device id is used only with READ_PHONE_STATE, and the two listed
        // placeholder ids are cleared. An empty id falls back to the secure android_id unless it
        // equals the listed constant; otherwise "-" is stored.
        if (DeviceInfo2.hasPermission(context2, "android.permission.READ_PHONE_STATE")) {
            try {
                str3 = ((TelephonyManager) context2.getSystemService("phone")).getDeviceId();
                if (LogFileHelper.isNotEmpty(str3) && (str3.equalsIgnoreCase("0123456789abcdef") || str3.equalsIgnoreCase("000000000000000"))) {
                    str3 = "";
                }
            } catch (Exception e2) {
                TraceLog.logException("DeviceUtils", e2);
                str3 = "";
            }
        } else {
            str3 = "";
        }
        if (TextUtils.isEmpty(str3)) {
            str3 = "-";
            try {
                String string = Settings.System.getString(context2.getContentResolver(), "android_id");
                if (!LogFileHelper.isEmpty(string) && !string.equals("9774d56d682e549c")) {
                    str3 = string;
                }
            } catch (Throwable th) {
                TraceLog.logException("DeviceUtils", th);
            }
        }
        contentValues.put("sysDeviceID", str3);
        contentValues.put("sysDeviceModel", Build.MANUFACTURER + " " + Build.MODEL);
        contentValues.put("sysDeviceSDK", Build.VERSION.RELEASE);
        contentValues.put("sysOperatingSystemName", Build.DISPLAY);
        String str5 = "其他";
        // Operator types 1, 2 and 3 map to three carrier labels; any other value keeps the default
        // label.
        int operatorType = DeviceInfo2.getOperatorType(appContext);
        if (operatorType != 1) {
            if (operatorType != 2) {
                if (operatorType == 3) {
                    str5 = "中国电信";
                }
            } else {
                str5 = "中国联通";
            }
        } else {
            str5 = "中国移动";
        }
        contentValues.put("sysNetworkProvider", str5);
        contentValues.put("sysPackageName", appContext.getPackageName());
        contentValues.put("sysAppVersionName", LogFileHelper.getVersionName(appContext));
        contentValues.put("sysAppVersionCode", LogFileHelper.getVersionCode(appContext));
        Context context3 = appContext;
        String str6 = "";
        try {
            // A failed label lookup leaves the app name empty.
            str6 = context3.getPackageManager().getPackageInfo(context3.getPackageName(), 0).applicationInfo.loadLabel(context3.getPackageManager()).toString();
        } catch (Exception unused) {
        }
        contentValues.put("sysAppName", str6);
        contentValues.put("sysLandType", this.landType);
        contentValues.put("sysAppKey", this.appKey);
        contentValues.put("sysDeviceRoot", isDeviceRooted(appContext) ? "1" : "0");
        contentValues.put("sysDeviceApiLevel", String.valueOf(Build.VERSION.SDK_INT));
        contentValues.put("sysCloudTraceVersion", "C4.0.7-okhttp310-nomaa");
        getStorage().putAllValues(contentValues);
    }

    /**
     * Runs its checks in order and returns at the first hit: test-keys in the build tags, a
     * package lookup, su or magisk files in the listed directories, then "which su".
     * getPackageInfo throws when the package is absent; that exception is logged and the method
     * moves on to the file checks.
     */
    private boolean isDeviceRooted(Context context) {
        String str = Build.TAGS;
        if (str != null && str.contains("test-keys")) {
            return true;
        }
        try {
            String[] strArr = {"com.noshufou.android.su", "com.noshufou.android.su.elite", "eu.chainfire.supersu", "com.koushikdutta.superuser", "com.thirdparty.superuser", "com.yellowes.su", "com.topjohnwu.magisk"};
            PackageManager packageManager = context.getPackageManager();
            if (strArr.length > 0) {
                packageManager.getPackageInfo(strArr[0], 0);
                return true;
            }
        } catch (Exception e) {
            TraceLog.logException("DeviceUtils", e);
        }
        for (String str2 : new String[]{"/data/local/", "/data/local/bin/", "/data/local/xbin/", "/sbin/", "/su/bin/", "/system/bin/", "/system/bin/.ext/", "/system/bin/failsafe/", "/system/xbin/", "/system/sd/xbin/", "/system/usr/we-need-root/", "/cache/", "/data/", "/dev/"}) {
            if (new File(str2 + "su").exists() || new File(str2 + "magisk").exists()) {
                return true;
            }
        }
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(new String[]{"which", "su"});
            // Any line of output from "which su" counts as rooted. No output, or an IOException,
            // falls through to false.
            if (new BufferedReader(new InputStreamReader(process.getInputStream())).readLine() != null) {
                process.destroy();
                return true;
            }
            process.destroy();
        } catch (IOException e2) {
            TraceLog.logException("DeviceUtils", e2);
            if (process != null) {
                process.destroy();
            }
        } catch (Throwable th) {
            if (process != null) {
                process.destroy();
            }
            throw th;
        }
        return false;
    }

    /**
     * Synchronized on this instance. Each queue that yields a map is handed to
     * CrashUploader.sendCrashReport with its encrypted parameters, and queues that yield null are
     * skipped. Any buffered log text is then written asynchronously.
     */
    public final synchronized void flushQueues() {
        for (String str : QueueNames.queueNames) {
            Map<String, Object> buildQueueData = buildQueueData(str);
            if (buildQueueData != null) {
                CrashUploader.sendCrashReport(str, StatUtils.encryptParams(buildQueueData), buildQueueData);
            }
        }
        if (LogManager.buffer.length() > 0) {
            LogManager.writeLogAsync(LogManager.buffer.toString(), LogManager.isEnabled());
        }
    }

    /**
     * The result is cached in the static LogFileHelper.cachedHost, so only the first call reads
     * the manifest. 128 is GET_META_DATA. A missing metaData bundle throws, which the catch
     * absorbs, and the value then falls back to "11000".
     */
    private String getChannelId(Context context) {
        if (LogFileHelper.cachedHost == null) {
            try {
                Object obj = context.getPackageManager().getApplicationInfo(context.getPackageName(), 128).metaData.get("Suning_MobAd_CHANNEL");
                if (obj != null) {
                    LogFileHelper.cachedHost = obj.toString();
                }
            } catch (Exception unused) {
            }
            if (TextUtils.isEmpty(LogFileHelper.cachedHost)) {
                LogFileHelper.cachedHost = "11000";
            }
        }
        return LogFileHelper.cachedHost;
    }


    /**
     * Synchronized and one-time: a repeat call logs an error and changes nothing. executor is
     * assigned here, so sendQueue and sendRemainData need init to have run first. initialized is
     * set before the posted setup runs, so calls made in between can already pass the first check
     * of isReadyToCollect.
     */
    public synchronized void init(CloudytraceStatisticsProcessor.Build build) {

        if (initialized) {
            TraceLog.logErrorTagged("StatisticsService", "云迹已初始化,请勿重复配置！");
            return;
        }
        TraceLog.disabled = build.isDebug;
        if (TraceLog.disabled) {
            TraceLog.logDebug("云迹debug模式开启，请在发布时把debug关闭");
        }
        this.updateRatio = build.isUpdateRatio;
        this.appKey = build.appKey;
        this.channel = build.channel;
        this.enableLocation = build.isEnableLocation;
        this.serverEnv = String.valueOf(build.serverEnv);
        this.catchCrash = build.isCatchCrash;
        this.catchNativeCrash = build.isCatchNativeCrash;
        this.executor = ExecutorPools.getHttpExecutor();

        ActivityLifecycleTracker.instance.register(appContext, this);

        initialized = true;
        getMainHandler().post(new SafeRunnable() {
            @Override
            public void doWork() {
                // 配置MAA
                MAAService.configMaa(appContext, build);

                // 初始化其他操作
                StatisticsService.this.initOther();
            }
        });
    }


    /**
     * Any logSamp above 0 enables collection; 0 or less disables it. The value is logged on each
     * call.
     */
    public boolean isNormalLogEnabled() {
        boolean z = getSettings().logSamp > 0;
        TraceLog.logInfo("正常日志文件采样率：" + getSettings().logSamp + "，是否采集: " + (z ? "采集" : "不采"));
        return z;
    }

    /**
     * Same rule as isNormalLogEnabled, applied to urgentLogSamp.
     */
    public boolean isUrgentLogEnabled() {
        boolean z = getSettings().urgentLogSamp > 0;
        TraceLog.logInfo("紧急日志文件采样率：" + getSettings().urgentLogSamp + "，是否采集: " + (z ? "采集" : "不采"));
        return z;
    }

    /**
     * Created lazily under the instance lock from appContext.
     */
    public synchronized KeyValueStore getStorage() {
        if (this.storage == null) {
            this.storage = new KeyValueStore(appContext);
        }
        return this.storage;
    }

    public synchronized SamplingConfig getSettings() {
        if (this.settings == null) {
            // Created on first use with a reference to this service.
            this.settings = new SamplingConfig(this);
        }
        return this.settings;
    }

    public synchronized StatUploader getUploader() {
        if (this.uploader == null) {
            // The uploader keeps the appKey value from its first call. A call before init builds
            // it with "", and a later init does not replace it.
            this.uploader = new StatUploader(this.appKey);
        }
        return this.uploader;
    }

    public boolean isNativeCrashEnabled() {
        return this.catchNativeCrash;
    }

    /**
     * Format "<compactNow>_<deviceToken>_<digit>.zip", where the digit is 0 to 9. For example,
     * token "abc" and digit 7 give "<now>_abc_7.zip".
     */
    public String createZipName() {
        StringBuilder sb = new StringBuilder(180);
        sb.append(StatUtils.getCompactNow());
        sb.append("_");
        sb.append(ClientInfo.getInstance().deviceToken);
        sb.append("_");
        sb.append(new Random().nextInt(10));
        sb.append(".zip");
        return sb.toString();
    }

    @WorkerThread
    public ClientInfo getDeviceInfo() {
        return ClientInfo.getInstance();
    }


    /**
     * Replaces any pending fetch with one delayed by nextInt(30) * 1000, which is 0 to 29,000 ms
     * in whole seconds, so devices spread their requests.
     */
    public void scheduleServerSetting() {
        if (RateLimiter.tryAcquire("getServerSetting", 3000L)) {
            getMainHandler().removeCallbacks(this.serverSettingTask);
            getMainHandler().postDelayed(this.serverSettingTask, new Random().nextInt(30) * 1000);
        }
    }


    /**
     * Only the main process sends, and only after the rate limiter, the readiness check and
     * StatUploader.canSend all pass. Each queue name gets its own QueueSender on the executor, and
     * CrashUploader.sending is then cleared.
     */
    public void sendRemainData() {
        boolean canSend = RateLimiter.tryAcquire("sendRemainData", 3000L);
        if (canSend && !LogFileHelper.not(isReadyToCollect()) && StatUploader.canSend("SendRemainData") && RuntimeInfo.processInfo.isMainProcess()) {
            for (String str : QueueNames.queueNames) {
                executor.execute(new QueueSender(str));
            }
            if (CrashUploader.sending) {
                CrashUploader.sending = false;
            }
        }
    }

    /**
     * Unlike sendRemainData, this has no main-process check and builds each queue map
     * synchronously through sendQueue.
     */
    public synchronized void sendAllData() {
        boolean canSend = RateLimiter.tryAcquire("sendAllData", 3000L);
        if (canSend && !LogFileHelper.not(isReadyToCollect())) {
            TraceLog.logDebugTagged("StatisticsService", "SendAllData...");
            for (String str : QueueNames.queueNames) {
                sendQueue(str);
            }
        }
    }


    /**
     * Same format as createZipName, with "_<tag>" inserted before ".zip".
     */
    public String createTaggedZipName(String str) {
        StringBuilder sb = new StringBuilder(180);
        sb.append(StatUtils.getCompactNow());
        sb.append("_");
        sb.append(ClientInfo.getInstance().deviceToken);
        sb.append("_");
        sb.append(new Random().nextInt(10));
        sb.append("_");
        sb.append(str);
        sb.append(".zip");
        return sb.toString();
    }


    /**
     * The map is built on the calling thread and the upload runs on the executor. If the pool
     * rejects the task, onRejected sends the same data through CrashUploader.sendCrashReport
     * instead.
     */
    public void sendQueue(String queueName) {
        final Map<String, Object> buildQueueData = buildQueueData(queueName);
        if (buildQueueData != null) {
            executor.execute(new SafeRunnable() {
                @Override
                public void doWork() {
                    getUploader().send(queueName, StatUtils.encryptParams(buildQueueData), buildQueueData, true);
                }

                @Override
                public void onRejected(ThreadPoolExecutor threadPoolExecutor) {
                    CrashUploader.sendCrashReport(queueName, StatUtils.encryptParams(buildQueueData), buildQueueData);
                }
            });
        }
    }

    /**
     * Formats the value on the worker thread and appends one line to customQueue. The queue is
     * sent once it holds more than 20 entries, or immediately when z2 is true.
     */
    public void addCustomData(String dataType, String valueType, String key, Object value, boolean z, boolean z2) {
        if (!LogFileHelper.not(isReadyToCollect())) {
            // When z is true the entry is sampled: it is kept only if StatUtils.nextRandom(100)
            // (0..99) is below customRatio, so a ratio of 0 keeps none. When z is false it is
            // always kept.
            if (!z || StatUtils.nextRandom(100) < getSettings().customRatio) {
                getMainHandler().post(new SafeRunnable() {
                    @Override
                    public void doWork() {
                        String createTime = StatUtils.getCompactNow();
                        String strVal = dataType;
                        String strId = valueType;
                        String str2 = key;
                        Object obj = value;
                        String strVal2 = "";
                        String strData2;
                        // Strings over 4000 characters keep their first 4000 plus "...". For the
                        // "ERROR" data type the text is then Base64 encoded.
                        if ((obj instanceof String)) {
                            String obj2 = obj.toString();
                            if (obj2.length() > 4000) {
                                strData2 = obj2.substring(0, 4000) + "...";
                                TraceLog.logWarnTagged("addCustomData", "CustomData >4000,截断操作");
                            } else {
                                strData2 = obj2;
                            }
                            if ("ERROR".equalsIgnoreCase(strVal)) {
                                strData2 = StatUtils.encodeStringBase64(strData2);
                            }
                        } else if ((obj instanceof Number)) {
                            strData2 = String.valueOf(obj);
                        } else if ((obj instanceof Map)) {
                            int i2 = 0;
                            StringBuilder sb = new StringBuilder(128);
                            for (Map.Entry<?, ?> entry : ((Map<?, ?>) obj).entrySet()) {
                                int i3 = i2 + 1;
                                if (i3 > 30) {
                                    TraceLog.logWarnTagged("addCustomData", "CustomData.key-value >30,截断操作");
                                    break;
                                }
                                Object key2 = entry.getKey();
                                Object value2 = entry.getValue();
                                sb.append("#$#");
                                sb.append(key2);
                                sb.append(":");
                                if ((value2 instanceof String)) {
                                    String obj3 = value2.toString();
                                    // String map values are cut at 2000 characters, and for
                                    // "ERROR" they are Base64 encoded after the cut.
                                    if (obj3.length() > 2000) {
                                        TraceLog.logWarnTagged("addCustomData", "key:" + key2 + ",value >2000,截断操作");
                                        obj3 = obj3.substring(0, 2000) + "...";
                                    }
                                    if ("ERROR".equalsIgnoreCase(strVal)) {
                                        obj3 = StatUtils.encodeStringBase64(obj3);
                                    }
                                    sb.append(obj3).append(":").append("S");
                                } else if ((value2 instanceof Boolean)) {
                                    sb.append(value2).append(":").append("B");
                                } else if ((value2 instanceof Calendar)) {
                                    sb.append(StatUtils.formatCompactTime(((Calendar) value2).getTimeInMillis())).append(":").append("T");
                                } else if ((value2 instanceof Number)) {
                                    sb.append(value2).append(":").append("D");
                                }
                                i2 = i3;
                            }
                            if (sb.length() != 0) {
                                strVal2 = sb.substring(3);
                            }
                            strData2 = strVal2;
                        } else {
                            TraceLog.logWarnTagged("addCustomData", "未知数据类型,抛弃！");
                            strData2 = "";
                        }
                        if (TextUtils.isEmpty(strId)) {
                        }
                        // traceId stays empty, so every line holds an empty field between dataType
                        // and key.
                        String traceId = "";
                        List<String> list = customQueue;
                        StringBuffer stringBuffer = new StringBuffer(100);
                        stringBuffer.append(createTime).append("|").append(strVal).append("|").append(traceId).append("|").append(str2).append("|").append(strData2);
                        list.add(stringBuffer.toString());
                        StringBuffer stringBuffer2 = new StringBuffer("CustomData{");
                        stringBuffer2.append("createTime='").append(createTime).append('\'');
                        stringBuffer2.append(", dataType='").append(strVal).append('\'');
                        stringBuffer2.append(", key='").append(str2).append('\'');
                        stringBuffer2.append(", value='").append(strData2).append('\'');
                        stringBuffer2.append(", hiro_trace_id='").append(traceId).append('\'');
                        stringBuffer2.append('}');
                        TraceLog.logVerboseTagged("addCustomData", stringBuffer2.toString());
                        if (customQueue.size() > 20 || z2) {
                            sendQueue("sendQueueCustom");
                        }
                    }
                });
            } else {
                TraceLog.logVerboseTagged("addCustomData", "概率性失败！当前采样率：" + getSettings().customRatio);
            }
        }
    }

    /**
     * A locationCode of "0" locks later updates. Once the lock is set, only another "0" call is
     * accepted. Null arguments are left out of the stored values, and ClientInfo reloads its
     * location only when something was stored.
     */
    public void addLocation(String country, String streetName, String province, String city, String longitude, String latitude, String locationCode) {
        boolean z = "0".equals(locationCode);
        if (LogFileHelper.not(isReadyToCollect()) || (this.locationDisabled && !z)) {
            TraceLog.logErrorTagged("Location", "定位设置失败, 配置问题或业务方已设置过");
            return;
        }
        // The lock is set only for code "0" with a non-empty province and city. For example, ("0",
        // "P", "C") blocks a later call with code "1"; ("0", "", "C") does not.
        this.locationDisabled = z && !TextUtils.isEmpty(province) && !TextUtils.isEmpty(city);
        ContentValues contentValues = new ContentValues();
        if (country != null) {
            contentValues.put("locationCountry", country);
        }
        if (streetName != null) {
            contentValues.put("locationStreet", streetName);
        }
        if (province != null) {
            contentValues.put("locationProvince", province);
        }
        if (city != null) {
            contentValues.put("locationCity", city);
        }
        if (longitude != null) {
            contentValues.put("longitude", longitude);
        }
        if (latitude != null) {
            contentValues.put("latitude", latitude);
        }
        if (locationCode != null) {
            contentValues.put("locationCode", locationCode);
        }
        if (contentValues.size() > 0) {
            getStorage().putAllValues(contentValues);
            ClientInfo.getInstance().loadLocationInfo();
        }
    }

    /**
     * Updates timings on an FstData entry already in moduleCache, on the worker thread. An unknown
     * id logs a warning and changes nothing.
     */
    public void setModuleTime(final String moduleId, final long moduleStart, final long moduleEnd, final long init2, final long init1End, final long init2Start, final long init2End) {
        if (TextUtils.isEmpty(moduleId)) {
            TraceLog.logWarnTagged("setModuleTime", "id不能为空");
        } else {
            getMainHandler().post(new SafeRunnable() {
                @Override
                public void doWork() {
                    FstData findItem = moduleCache.findItem(new FstData(moduleId));
                    if (findItem != null) {
                        // The first four timings are skipped when adjustTime returns a negative
                        // value; the two jsonToBean timings below are assigned whatever it
                        // returns.
                        long adjustTime = StatUtils.adjustTime(moduleStart);
                        if (adjustTime >= 0) {
                            findItem.httpStartTime = adjustTime;
                        }
                        long adjustTime2 = StatUtils.adjustTime(moduleEnd);
                        if (adjustTime2 >= 0) {
                            findItem.httpEndTime = adjustTime2;
                        }
                        long adjustTime3 = StatUtils.adjustTime(init2);
                        if (adjustTime3 >= 0) {
                            findItem.jsonStartTime = adjustTime3;
                        }
                        long adjustTime4 = StatUtils.adjustTime(init1End);
                        if (adjustTime4 >= 0) {
                            findItem.jsonEndTime = adjustTime4;
                        }
                        findItem.jsonToBeanStart = StatUtils.adjustTime(init2Start);
                        findItem.jsonToBeanEnd = StatUtils.adjustTime(init2End);
                        TraceLog.logVerboseTagged("setModuleTime", findItem.describe());
                        return;
                    }
                    TraceLog.logWarnTagged("setModuleTime", "id不存在，请传入moduleStart返回的值");
                }
            });
        }
    }

    /**
     * The timestamp is taken on the calling thread before posting, so worker queue delay does not
     * shift it. The switch uses the enum ordinal, so the mapping depends on ModuleDataType's
     * declaration order; ordinal 0 and unlisted ordinals do nothing.
     */
    public void addModuleInitTimeData(final ModuleDataType type, final String str) {
        if (TextUtils.isEmpty(str)) {
            TraceLog.logWarnTagged("addModuleInitTimeData", "id不能为空");
            return;
        }
        final long currentTime = StatUtils.getCurrentTime();
        getMainHandler().post(new SafeRunnable() {
            @Override
            public void doWork() {
                FstData findItem = moduleCache.findItem(new FstData(str));
                if (findItem != null) {
                    switch (type.ordinal()) {
                        // Finalizes the entry: it stamps log time, memory and exclusive data and
                        // sets moduleEnd. A valid entry is queued, and the queue is sent once it
                        // holds more than 100. The entry leaves the cache whether or not it passed
                        // validation.
                        case 1:
                            long j = currentTime;
                            findItem.logTime = StatUtils.getCompactNow();
                            findItem.appMemory = RuntimeInfo.appUsedMemory;
                            findItem.freeMemory = RuntimeInfo.appUsedMemoryTotal;
                            findItem.exclusive = ExclusiveData.toEncodedJson();
                            if (j >= 0) {
                                findItem.moduleEnd = j;
                            }
                            // Validation needs a module name and request URL, and every start time
                            // must be no later than its end time.
                            if (TextUtils.isEmpty(findItem.moduleName) || TextUtils.isEmpty(findItem.requestUrl) || findItem.moduleStart > findItem.moduleEnd || findItem.httpStartTime > findItem.httpEndTime || findItem.jsonStartTime > findItem.jsonEndTime || findItem.viewStartTime > findItem.viewEndTime) {//数据较验
                                TraceLog.logWarnTagged("addModuleInitTimeData", "数据校验失败！(如：url为空、开始时间大于结束时间)");
                            } else {
                                TraceLog.logVerboseTagged("addModuleInitTimeData", findItem.describe());
                                fstQueue.add(findItem.toString());
                                if (fstQueue.size() > 100) {
                                    sendQueue("sendQueueFst");
                                }
                            }
                            moduleCache.remove(findItem);
                            return;
                        case 2:
                            long j2 = currentTime;
                            if (j2 >= 0) {
                                findItem.httpStartTime = j2;
                                return;
                            }
                            return;
                        case 3:
                            long j3 = currentTime;
                            if (j3 >= 0) {
                                findItem.httpEndTime = j3;
                                return;
                            }
                            return;
                        case 4:
                            long j4 = currentTime;
                            if (j4 >= 0) {
                                findItem.jsonStartTime = j4;
                                return;
                            }
                            return;
                        case 5:
                            long j5 = currentTime;
                            if (j5 >= 0) {
                                findItem.jsonEndTime = j5;
                                return;
                            }
                            return;
                        case 6:
                            long j6 = currentTime;
                            if (j6 >= 0) {
                                findItem.viewStartTime = j6;
                                return;
                            }
                            return;
                        case 7:
                            long j7 = currentTime;
                            if (j7 >= 0) {
                                findItem.viewEndTime = j7;
                                return;
                            }
                            return;
                        // The jsonToBean timings are stored without the non-negative check used by
                        // the other cases.
                        case 8:
                            findItem.jsonToBeanStart = currentTime;
                            return;
                        case 9:
                            findItem.jsonToBeanEnd = currentTime;
                            return;
                        default:
                            return;
                    }
                } else {
                    TraceLog.logWarnTagged("addModuleInitTimeData", "id不存在，请传入moduleStart返回的值");
                }
            }
        });
    }

    /**
     * Maps a queue name to its upload map. Unknown names, and payloads that come back null, return
     * null, which callers treat as nothing to send.
     */
    public final Map<String, Object> buildQueueData(String queueName) {
        Map<String, Object> result = null;

        switch (queueName) {

            case "sendQueueFst":
                result = buildDataMap("fst_data", StatUtils.joinListData(this.fstQueue));
                break;
            case "sendQueueSysInfo":
                // Built only when perfQueue or the HTTP sys-info entries hold data. It reads and
                // then removes the stored time_data and clears RuntimeInfo.cache, so each snapshot
                // is sent once.
                if (!this.perfQueue.isEmpty() || !HttpMonitor.sysInfoEntries.isEmpty()) {
                    RuntimeInfo.collect();
                    result = new HashMap<>();
                    result.put("sys_data", ClientInfo.getInstance().toString());
                    result.put("run_data", RuntimeInfo.snapshot().toString());
                    result.put("http_data", StatUtils.joinListData(HttpMonitor.sysInfoEntries));
                    result.put("perf_data", StatUtils.joinListData(this.perfQueue));
                    result.put("time_data", getStorage().getValueOrDefault("time_data", ""));
                    getStorage().removeValue("time_data");
                    RuntimeInfo.cache.clear();
                }
                break;
            case "sendQueueAdr":
                result = buildDataMap("adr_data", StatUtils.joinListData(StatisticsMonitor.pendingTasks));
                break;
            case "sendQueueAcs":
                result = buildDataMap("acs_data", StatUtils.joinListData(this.acsQueue));
                break;

            case "sendQueueJsError":
                result = buildDataMap("wv_jserror_data", StatUtils.joinListData(HttpMonitor.ajaxEntries));
                break;
            case "sendQueueWebView":
                result = buildDataMap("wv_webview_data", StatUtils.joinListData(HttpMonitor.runEntries));
                break;
            case "sendQueueWebViewError":
                result = buildDataMap("webviewRequestError_data", StatUtils.buildListJson("webviewRequestErrorDataList", HttpMonitor.webViewQueue));
                break;
            case "sendQueueAjaxError":
                result = buildDataMap("ajaxError_data", StatUtils.joinListData(HttpMonitor.busiEntries));
                break;
            case "sendQueueHttpAllError":
                result = buildDataMap("httpError_data", StatUtils.joinListData(HttpMonitor.errorEntries));
                break;

            case "sendQueueBusi":
                result = buildDataMap("businessError_data", StatUtils.joinListData(this.businessQueue));
                break;
            case "sendQueueBusiJson":
                result = buildDataMap("businessError_json_data", StatUtils.buildListJson("businessDataList", this.businessJsonQueue));
                break;
            case "sendQueueMiniProgramError":
                result = buildDataMap("miniProgramError_data", StatUtils.buildListJson("miniProgramErrorDataList", this.miniProgramErrorQueue));
                break;
            case "sendQueueCustom":
                result = buildDataMap("custom_data", StatUtils.joinListData(this.customQueue));
                break;
            default:
                break;
        }

        return result;
    }

    /**
     * 构建数据 Map 结构
     *
     * @param dataKey   数据键
     * @param dataValue 数据值
     * @return 数据 Map 结构，若数据值为空，则返回 null
     */
    public final Map<String, Object> buildDataMap(String dataKey, String dataValue) {
        // Only null counts as missing; an empty string still produces a map.
        if (dataValue == null) {
            return null;
        }

        Map<String, Object> result = new HashMap<>();
        result.put("sys_data", ClientInfo.getInstance().toString());
        result.put(dataKey, dataValue);
        return result;
    }

    /**
     * All three conditions must hold: init has run, collectSwitch is on, and collectStrategy is
     * non-zero. Each failure logs an error, and most entry points call this, so it can log often.
     */
    public boolean isReadyToCollect() {
        if (LogFileHelper.not(initialized)) {
            Log.e("SnCloudyTrace", "云迹SDK未初始化!");
            return false;
        } else if (LogFileHelper.not(getSettings().collectSwitch)) {
            TraceLog.logError("数据采集失败，数据采集开关已关闭; 请至云迹官网-应用设置-启用数据采集开关");
            return false;
        } else if (getSettings().collectStrategy != 0) {
            return true;
        } else {
            TraceLog.logError("数据采集失败，应用被禁用；请至云迹官网-启用应用");
            return false;
        }
    }
}
