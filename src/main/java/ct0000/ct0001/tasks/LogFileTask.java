/*
 * Prepares one log file for packing. doWork builds a JSON body from the service's device info and
 * the caller's source, then wraps it with the current time, the log path and the caller's flags in
 * a LogFileData. It logs that record and submits a LogFileZipRunnable carrying it and the listener
 * to the service's executor. Nothing is queued here, and this task does not wait for that
 * runnable.
 */
package ct0000.ct0001.tasks;

import com.mivaro.statistics.CloudytraceLogFileUploadListener;

import app.crash.StatUtils;
import app.crash.TraceLog;
import app.monitor.webview.LogFileData;
import app.monitor.executor.SafeRunnable;
import app.upload.LogFileZipRunnable;
import ct0000.text.StringBuilderUtil;

public class LogFileTask extends SafeRunnable {
    public final StatisticsService store;
    public final Object source;
    public final String logPath;
    public final boolean sendImmediately;
    public final boolean deleteSourceFile;
    public final boolean structured;
    public final boolean sdkLog;
    public final CloudytraceLogFileUploadListener listener;

    public LogFileTask(StatisticsService service, Object source, String logPath, boolean sendImmediately, boolean deleteSourceFile, boolean structured, boolean sdkLog, CloudytraceLogFileUploadListener listener) {
        super();
        this.store = service;
        this.source = source;
        this.logPath = logPath;
        this.sendImmediately = sendImmediately;
        this.deleteSourceFile = deleteSourceFile;
        this.structured = structured;
        this.sdkLog = sdkLog;
        this.listener = listener;
    }

    @Override
    public void doWork() {
        // The JSON body is passed in the slot that the log below prints as packageInfo.
        String buildJsonBody = StatUtils.buildJsonBody(this.store.getDeviceInfo(), this.source);
        // The zip path starts as null; the log therefore shows logZipPath='null'.
        LogFileData logFileData = new LogFileData(StatUtils.getCompactNow(), this.logPath, null, buildJsonBody, this.sendImmediately, this.deleteSourceFile, this.structured, this.sdkLog);
        StringBuilder logStr = new StringBuilder();
        logStr.append("LogFileData{");
        StringBuilder sb = StringBuilderUtil.appendSeparated(logStr.append("logTime='"), logFileData.logTime, '\'', logStr, ", logPath='");
        sb = StringBuilderUtil.appendSeparated(sb, logFileData.logPath, '\'', logStr, ", logZipPath='");
        sb = StringBuilderUtil.appendSeparated(sb, logFileData.logZipPath, '\'', logStr, ", packageInfo='");
        StringBuilderUtil.appendSeparated(sb, logFileData.packageInfo, '\'', logStr, ", isSendImmediately=").append(logFileData.sendImmediately);
        logStr.append(", isDeleteLogSourceFile=").append(logFileData.deleteSourceFile);
        logStr.append(", isStructured=").append(logFileData.structured);
        logStr.append(", isSDKLog=").append(logFileData.sdkLog);
        logStr.append('}');
        TraceLog.logVerboseTagged("addUploadLogFile", logStr.toString(), new Object[0]);
        // The listener is passed along unchanged, so any upload callback comes from
        // LogFileZipRunnable, not from this task.
        this.store.executor.execute(new LogFileZipRunnable(logFileData, this.listener));
    }
}
