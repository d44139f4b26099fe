/*
 * Records one app-launch event. doWork stamps a LaunchRecord with the current compact time and
 * appends it to the StatisticsService's shared acsQueue. It then logs the record verbosely and
 * asks the service to send the queue once it holds more than 100 records.
 */
package ct0000.ct0001.tasks;

import com.mivaro.statistics.agent.outenum.AppLaunchType;

import app.crash.StatUtils;
import app.crash.TraceLog;
import app.monitor.webview.LaunchRecord;
import app.monitor.executor.SafeRunnable;
import ct0000.text.StringBuilderUtil;

public class AcsTask extends SafeRunnable {
    public final StatisticsService store;
    public final String page;
    public final long launchTime;
    public final AppLaunchType appLaunchType;

    public AcsTask(StatisticsService service, String pageName, long launchTime, AppLaunchType appLaunchType) {
        super();
        this.store = service;
        this.page = pageName;
        this.launchTime = launchTime;
        this.appLaunchType = appLaunchType;
    }

    @Override
    public void doWork() {
        LaunchRecord launchRecord = new LaunchRecord(StatUtils.getCompactNow(), this.page, this.launchTime, this.appLaunchType);
        this.store.acsQueue.add(launchRecord);
        StringBuilder logStr = new StringBuilder();
        logStr.append("AcsData{");
        // logStr.append returns logStr, so sb and the target are one builder. The chain writes the
        // label value, a quote and the next key in order.
        StringBuilder sb = StringBuilderUtil.appendSeparated(logStr.append("logTime='"), launchRecord.label, '\'', logStr, ", page='");
        StringBuilderUtil.appendSeparated(sb, launchRecord.detail, '\'', logStr, ", launchTime=").append(launchRecord.timestamp);
        logStr.append(", appLaunchType=").append(launchRecord.launchType);
        logStr.append('}');
        TraceLog.logVerboseTagged("setAppLaunchTime", logStr.toString(), new Object[0]);
        // The 101st queued record is the first to trigger sendQueue.
        if (this.store.acsQueue.size() > 100) {
            this.store.sendQueue("sendQueueAcs");
        }
    }
}
