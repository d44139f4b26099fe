/*
 * Runs off the caller's thread to turn one detected stutter into an AdrData record and put it on
 * StatisticsMonitor.pendingTasks. Once that queue grows past ten entries, it asks
 * StatisticsService to send the ADR queue. The page trail is read when the task is built, so the
 * record shows the pages at detection time.
 */
package app.monitor.webview;

import android.text.TextUtils;

import ct0000.ct0001.tasks.StatisticsService;
import ct0000.ct0001.ct0000.database.LogFileHelper;
import app.monitor.executor.SafeRunnable;
import app.device.monitor.PageTrackManager;
import app.crash.StatisticsMonitor;
import app.crash.TraceLog;

public class CatchTask extends SafeRunnable {
    public long stutterMs;
    public long sampleMemory;
    public String pageInfo;
    public String pageTrace;
    public String pageSpec;

    /**
     * getPageTrail must return at least two elements, or indexing element 1 throws here in the
     * caller's thread, outside doWork's catch.
     */
    public CatchTask(long j, long j2, String str) {
        this.stutterMs = j;
        this.sampleMemory = j2;
        this.pageInfo = str;
        String[] pageTrail = PageTrackManager.instance.getPageTrail();
        this.pageTrace = pageTrail[0];
        this.pageSpec = pageTrail[1];
    }

    @Override // app.monitor.executor.SafeRunnable
    public void doWork() {
        try {
            // Nothing is recorded unless the collector readiness check (through LogFileHelper.not)
            // passes and pageInfo is non-empty.
            if (!LogFileHelper.not(StatisticsService.getInstance().isReadyToCollect()) && !TextUtils.isEmpty(this.pageInfo)) {
                AdrData adrData = new AdrData();
                adrData.checkSpendTime = this.stutterMs;
                adrData.requestInfo = this.pageInfo;
                adrData.sampleMemory = this.sampleMemory;
                adrData.pageTrace = this.pageTrace;
                // the page spec has the form "...@topPageName"
                if (!TextUtils.isEmpty(this.pageSpec) && this.pageSpec.contains("@")) {
                    // With "list@Home" the split gives ["list","Home"], so topPageName is "Home".
                    // With "a@b@c" it takes "b". A spec of just "x@" splits to one element and
                    // leaves topPageName null.
                    String[] split = this.pageSpec.split("@");
                    if (split.length > 1) {
                        adrData.topPageName = split[1];
                    }
                }
                TraceLog.logVerboseTagged("CatchAdrUnits", "发现卡顿，卡顿时长：" + this.stutterMs + " ms," + adrData.describe());
                StatisticsMonitor.pendingTasks.add(adrData);
                // The send happens only once the size exceeds 10, so it fires when the 11th record
                // is added and again on each add after that until something drains the queue.
                if (StatisticsMonitor.pendingTasks.size() <= 10) {
                    return;
                }
                StatisticsService.getInstance().sendQueue("sendQueueAdr");
            }
        } catch (Exception e) {
            // Any failure is logged and swallowed, so the executor never sees it.
            TraceLog.logException("CatchAdrUnits", e);
        }
    }
}
