/*
 * Static flags and a parked CatchTask shared by the stall monitor, the ANR checker and the reset
 * task.
 */
package app.crash;

import app.monitor.webview.CatchTask;

public final class StatisticFlags {
    /**
     * True while an AnrChecker loop should keep polling.
     */
    public static boolean anrScanning;
    public static boolean sampling = true;
    public static CatchTask pendingTask;

    public StatisticFlags() {
    }

    public static boolean setAnrScanning(boolean scanning) {
        anrScanning = scanning;
        return scanning;
    }
}
