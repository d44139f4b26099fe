/*
 * Lets another process of the same app ask this one to flush its statistics: a broadcast that
 * passes the checks makes StatisticsService send all stored data.
 */
package app.device.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ct0000.ct0001.tasks.StatisticsService;
import app.crash.TraceLog;

public final class ProgressBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        // 进程ID
        int statusCode = intent.getIntExtra("process_pid", -1);
        // 广播包必须和当前Context的包一致，且来自其他进程
        if (!(context.getPackageName().equals(intent.getPackage())
                && statusCode != android.os.Process.myPid())) {
            // An intent without the pid extra reads -1, which never equals a real pid, so only the
            // package check filters it.
            return;
        }
        TraceLog.logVerbose("subProgressReceiver...");
        StatisticsService service = StatisticsService.getInstance();
        service.sendAllData();
    }
}
