/*
 * Measures main-thread stalls through MonitorPrinter, whose successive println calls alternately
 * open and close a timing window. While a window is open, checkTask runs every 52 ms on a
 * dedicated HandlerThread and samples the main-thread stack into a counting map keyed by the
 * stack's md5. If reporting is enabled and a window stays open past 5 s, a one-off AnrChecker
 * thread is started with a snapshot of all thread stacks. When a window closes after the
 * configured latency, a CatchTask with the duration and an estimated frame count is either posted
 * or parked in StatisticFlags for that checker.
 */
package app.crash;

import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.WorkerThread;
import android.util.Printer;

import ct0000.ct0001.tasks.StatisticsService;
import ct0000.ct0001.ct0000.config.SamplingConfig;
import app.monitor.webview.AdrData;
import app.monitor.webview.CatchTask;
import app.monitor.webview.CountingMap;
import ct0000.ct0001.ct0000.database.LogFileHelper;
import app.monitor.executor.SafeRunnable;

import java.util.ArrayList;
import java.util.List;

public final class StatisticsMonitor {

    public static final List<AdrData> pendingTasks = new ArrayList<>();
    public static StatisticsMonitor instance;
    public static MonitorPrinter printer;
    public static boolean scanning = false;
    public static boolean reportEnabled = false;
    public static boolean monitoring = false;


    public final CountingMap<String, String> cache = new CountingMap<>();
    public long startTime = 0L;
    public long elapsedTime = 0L;
    public SafeRunnable checkTask = new SafeRunnable() {
        @Override
        public void doWork() {
            runAdrUnitFetch(StatisticsMonitor.this);
            // Setting anrScanning before the thread starts stops the next tick from launching a
            // second checker. Clearing sampling makes the next start2 schedule a ResetFlagTask.
            if (reportEnabled && System.currentTimeMillis() - StatisticsMonitor.this.startTime > 5000L && !StatisticFlags.anrScanning) {
                StatisticFlags.anrScanning = true;
                StatisticFlags.sampling = false;
                String stack = StatUtils.getAllThreadStackInfo(getInstance().cache.mostFrequentValue);
                SafeRunnable task = new AnrChecker(stack);

                try {
                    if (LogFileHelper.not(true)) {
                        TraceLog.logWarnTagged("executeRunnableInNewThread", "runnable is not instanceof SNRunnable!", new Object[0]);
                    }
                    (new Thread(task, "statistics:NewThread")).start();
                } catch (Throwable e) {
                    TraceLog.logThrowable(e);
                }
            }

            if (monitoring) {
                // Rescheduling happens only while monitoring, so stop() together with this check
                // ends the sampling loop.
                StatisticsMonitor.this.handler.postDelayed(StatisticsMonitor.this.checkTask, 52L);
            }

        }
    };
    public Handler handler;
    public SamplingConfig config;

    public StatisticsMonitor() {
        // A separate looper thread keeps stack sampling off the thread that is being sampled.
        HandlerThread thread = new HandlerThread("statistics:AdrMonitor");
        thread.start();
        this.handler = new Handler(thread.getLooper());
        printer = new MonitorPrinter();
        StatisticsService service = StatisticsService.getInstance();
        config = service.getSettings();
    }

    public static StatisticsMonitor getInstance() {
        if (instance == null) {
            synchronized (StatisticsMonitor.class) {
                if (instance == null) {
                    instance = new StatisticsMonitor();
                }
            }
        }
        return instance;
    }

    public static void runAdrUnitFetch(StatisticsMonitor monitor) {
        monitor.cacheAdrUnit();
    }

    public final void start2() {
        if (!monitoring) {
            monitoring = true;
            // An elapsedTime of 0 marks the duration as not yet measured for the new window.
            this.startTime = System.currentTimeMillis();
            this.elapsedTime = 0L;
            cache.clear();
            // If a checker turned sampling off, it is turned back on here, and 2 s later
            // ResetFlagTask clears anrScanning, which ends that checker's loop.
            if (!StatisticFlags.sampling) {
                StatisticFlags.sampling = true;
                StatisticsService.getInstance().getMainHandler().postDelayed(new ResetFlagTask(), 2000);
            }
            handler.postDelayed(this.checkTask, config.adrTimeLatency);
        }
    }

    public final void stop() {
        if (monitoring) {
            monitoring = false;
            this.handler.removeCallbacks(this.checkTask);
        }
    }

    public final boolean isSampleReady() {
        // Requires both the scanning flag and a window longer than the configured latency.
        return scanning && getElapsed() > config.adrTimeLatency;
    }

    public final boolean isDelayExceeded() {
        return reportEnabled && getElapsed() > 5000L;
    }

    @WorkerThread
    public final void cacheAdrUnit() {
        try {
            String[] stackInfo = StatUtils.getMainThreadStackInfo();
            if (stackInfo != null) {
                // Identical stacks share an md5 key, which lets the map count repeats of the same
                // stall location.
                String md5 = LogFileHelper.md5(stackInfo[0]);
                this.cache.put(md5, stackInfo[1]);
            }
        } catch (Throwable e) {
            TraceLog.logException("CatchAdrUnits", e);
        }
    }

    public final long getElapsed() {
        // The duration is latched on the first call after start2. With a start at 1000 ms and a
        // first call at 1800 ms, it stays 800 until the next start2, even if read later.
        if (this.elapsedTime == 0L && this.startTime != 0L) {
            this.elapsedTime = System.currentTimeMillis() - this.startTime;
        }
        return this.elapsedTime;
    }

    public class MonitorPrinter implements Printer {

        @Override
        public void println(String pattern) {
            // A call while monitoring closes the window and may report it; any other call opens a
            // new window.
            if (StatisticsMonitor.monitoring) {
                StatisticsMonitor.this.stop();
                if (StatisticsMonitor.this.isSampleReady()) {
                    // Frame count estimated at about 16.6 ms per frame
                    CatchTask task = new CatchTask(StatisticsMonitor.this.getElapsed(), (int) ((float) StatisticsMonitor.this.getElapsed() / 16.6F), StatisticsMonitor.this.cache.mostFrequentValue);
                    // A stall over 5 s with reporting enabled is parked for AnrChecker, which runs
                    // it only if it finds no ANR. Shorter stalls are posted right away.
                    if (StatisticsMonitor.this.isDelayExceeded()) {
                        StatisticFlags.pendingTask = task;
                    } else {
                        StatisticsService.getInstance().getMainHandler().post(task);
                    }
                }
            } else {
                StatisticsMonitor.this.start2();
            }

        }
    }
}
