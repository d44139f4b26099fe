/*
 * Queues one mini-program error. doWork normalises its lengths, drops it when filtering is on and
 * the queue already contains it, then adds its JSON form and sends the queue past 10 entries.
 */
package ct0000.ct0001.tasks;

import com.mivaro.statistics.CloudytraceConfig;
import com.mivaro.statistics.beans.MiniProgramErr;

import app.crash.TraceLog;
import app.monitor.executor.SafeRunnable;
import ct0000.text.StringBuilderUtil;

public class MiniProgramErrTask extends SafeRunnable {
    public final StatisticsService store;
    public final MiniProgramErr error;

    public MiniProgramErrTask(StatisticsService store, MiniProgramErr error) {
        super();
        this.store = store;
        this.error = error;
    }

    @Override
    public void doWork() {
        // checkLength runs first, so the duplicate check, the queued JSON and the log all see the
        // checked values.
        error.checkLength();

        if (CloudytraceConfig.isMiniProgramFilterFlag() && this.store.miniProgramErrorQueue.contains(error)) {
            TraceLog.logWarnTagged("addMiniProgramError", StringBuilderUtil.newBuilder("MiniProgramErr 存在重复数据: ").append(error.toString2()).toString(), new Object[0]);
            return;
        }

        this.store.miniProgramErrorQueue.add(error.getJson());

        TraceLog.logVerboseTagged("addMiniProgramError", error.toString2(), new Object[0]);

        // The 11th queued entry triggers sendQueueMiniProgramError.
        if (this.store.miniProgramErrorQueue.size() > 10) {
            this.store.sendQueue("sendQueueMiniProgramError");
        }
    }
}
