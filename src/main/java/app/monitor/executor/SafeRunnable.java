/*
 * Base class for pool tasks. run calls doWork and turns any Throwable into an error report with
 * the thread name, process name and PID, so nothing escapes to the pool.
 */
package app.monitor.executor;

import app.device.monitor.RuntimeInfo;
import app.crash.TraceLog;

import java.util.concurrent.ThreadPoolExecutor;

public abstract class SafeRunnable implements Runnable {
    public String name;

    public abstract void doWork();

    public SafeRunnable() {
    }

    public SafeRunnable(String str) {
        this.name = str;
    }

    public String getName() {
        String str = this.name;
        // Without a name, the decimal hashCode stands in, as used in duplicate warnings.
        return str != null ? str : String.valueOf(hashCode());
    }

    /**
     * Hook that RejectedHandler calls when a pool refuses the task; it does nothing by default.
     */
    public void onRejected(ThreadPoolExecutor threadPoolExecutor) {
    }

    @Override // java.lang.Runnable
    public void run() {
        try {
            doWork();
        } catch (Throwable th) {
            StringBuilder sb = new StringBuilder(128);
            sb.append("\r\n");
            sb.append("FATAL EXCEPTION:").append(Thread.currentThread().getName()).append("\r\n");
            // Reads RuntimeInfo.processInfo, so before RuntimeInfo.init runs these fields hold
            // their defaults.
            sb.append("Process: ").append(RuntimeInfo.processInfo.expected).append(", PID: ").append(RuntimeInfo.processInfo.code).append("\r\n");
            TraceLog.logErrorAndReport("SNRunnable", sb.append(TraceLog.stackTraceOf(th)).toString(), true);
        }
    }
}
