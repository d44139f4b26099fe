/*
 * Buffers app log lines, writes them to time-named .log files under ct_log, zips each full or
 * flushed file with packageInfo.json into ct_log_zips, and uploads the zips while the switch is
 * on. appendLog hands 204800-character chunks to the single-thread executor, and WriteLogTask
 * calls writeToFile, which rolls, zips and queues the upload on the HTTP executor. init sets the
 * directories and the oldest allowed log time, and appendLog and setLogSwitch call it on demand.
 * enforceZipLimits trims the tracked zips past 10 MiB or older than that time.
 */
package ct0000.ct0001.ct0000.log;

import android.content.Context;
import android.util.Log;

import ct0000.ct0001.tasks.StatisticsService;
import app.device.monitor.JsonSerializer;
import app.monitor.executor.ExecutorPools;
import app.monitor.executor.SafeRunnable;
import ct0000.ct0001.ct0000.database.LogFileHelper;
import app.crash.StatUtils;
import app.crash.TraceLog;
import ct0000.text.StringBuilderUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.zip.ZipOutputStream;

import org.json.JSONStringer;

/**
 * 日志管理
 */

public final class LogManager {

    // 日志上传开关，未设置时为 null
    public static Boolean enabled;
    /**
     * Set by init: baseDir is the app's external files directory and the other two are its
     * subfolders. All three stay null until init succeeds.
     */
    public static String baseDir = null;
    public static String logDir = null;
    public static String zipDir = null;

    /**
     * Starts true so the first zip in the process rewrites packageInfo.json with current device
     * info, even when the file exists.
     */
    public static boolean packageInfoPending = true;
    /**
     * Millisecond cutoff that init sets to now minus days * 86400000; for 3 days that is now -
     * 259200000.
     */
    public static long minLogTime = 0; // 最小日志时间

    /**
     * Running byte total of the tracked zips; enforceZipLimits recomputes it from disk while it is
     * 0 or less.
     */
    public static long zipTotalBytes = 0; // zip content size cross all files

    public static File currentLogFile = null;
    public static final StringBuffer buffer = new StringBuffer();
    /**
     * Kept oldest first by name. Every access locks on the ".zip" literal, and because string
     * literals are interned, all those blocks share one monitor.
     */
    public static List<File> zipFiles = new ArrayList<>(); // sort by name , auto trim
    public static boolean inited = false; // 是否初始化过

    /**
     * 压缩日志文件，早于最小日志时间的日志直接删除；
     * 压缩成功后删除原日志并记录 zip 文件
     */
    public static File zipLogFile(File file) {
        try {
            // Only existing .log files are zipped; any other input, including .json files from
            // cleanLogDir, returns null.
            if (null == file || !file.exists() || LogFileHelper.not(file.getName().endsWith(".log"))) {
                return null;
            }
            // 时效判断、删除
            if (LogFileHelper.parseLongSafe(file.getName().replace(".log", "")) < minLogTime) {
                TraceLog.logVerboseTagged("mobileClientLog", "日志文件不符合要求，进行删除");
                LogFileHelper.deleteRecursively(file);
                return null;
            }
        } catch (Throwable throwable) {
            return null;
        }

        try {
            File packageInfo = new File(baseDir + "/packageInfo.json");
            if (!packageInfo.exists() || packageInfoPending) {
                packageInfoPending = false;
                JSONStringer stringer = new JSONStringer();
                Map<String, String> deviceInfo = StatisticsService.getInstance().getDeviceInfo().toMap();
                JsonSerializer.writeValue(stringer, deviceInfo);
                LogFileHelper.writeTextToFile(stringer.toString(), packageInfo, false);
            }
            Vector<File> files = new Vector<>();
            files.add(packageInfo);
            files.add(file);
            File zipFile = LogFileHelper.createFile(zipDir, StatisticsService.getInstance().createZipName());
            Collection<File> enumeration = Collections.list(files.elements());
            // Uses a 1 MiB write buffer, and each source file is added at the archive root.
            ZipOutputStream zipOutputStream = new ZipOutputStream(new BufferedOutputStream(
                    new FileOutputStream(zipFile), 1024 * 1024));
            for (File srcFile : enumeration) {
                LogFileHelper.zipFileEntry(srcFile, zipOutputStream, "");
            }
            zipOutputStream.close();

            TraceLog.logVerboseTagged("zipFile", "zipFile name:" + zipFile.getAbsolutePath());
            // An empty archive leaves the log in place and returns null. Otherwise the log is
            // deleted and the zip is tracked, which can trigger trimming.
            if (zipFile.length() != 0) {
                LogFileHelper.deleteRecursively(file);
                addZipFile(zipFile);
                return zipFile;
            }
        } catch (Throwable throwable) {
            TraceLog.logErrorTagged("mobileClientLog", StringBuilderUtil.newBuilder("文件压缩失败: ").append(Log.getStackTraceString(throwable)).toString());
        }
        return null;
    }

    /**
     * 上传待发送的 zip 文件
     */
    public static void uploadPendingZips() {
        if (LogFileHelper.not(isEnabled()) || zipFiles.isEmpty()) return;
        synchronized (".zip") {
            // Iterates a copy so upload tasks finishing on other threads can remove entries from
            // zipFiles; the uploads themselves run later on the HTTP executor.
            List<File> fileList = new ArrayList<>(zipFiles); // 利用副本进行遍历，同时保证线程安全
            for (final File file : fileList) {
                uploadZipFile(file);
            }
        }
    }

    // 初始化，统一管理log目录
    public synchronized static void init(Context context, int days) {
        // inited is set before the try block, so a failed setup is not retried.
        if (null == context || inited) return;
        inited = true;
        try {
            // Clamps the window to 1 to 7 days: 10 becomes 7, and 0 or -2 becomes 1.
            if (days > 0) days = Math.min(days, 7); // max 7 days
            else days = 1; // min 1 days
            minLogTime = StatUtils.getCurrentTime() - 24 * 60 * 60 * 1000L * days;
            baseDir = LogFileHelper.getExternalDirectory(context, null).getAbsolutePath();
            logDir = baseDir + File.separator + "ct_log";
            zipDir = baseDir + File.separator + "ct_log_zips";
            enforceZipLimits();
            cleanLogDir();
        } catch (Throwable throwable) {
            TraceLog.logErrorTagged("mobileClientLog", StringBuilderUtil.newBuilder("initLogPath failed: ").append(Log.getStackTraceString(throwable)).toString());
        }
    }

    // 立即写入
    public static void writeLogAsync(final String log, final boolean flush) {
        // Resets the shared buffer, then queues this log with the given flush flag.
        buffer.setLength(0); // clear
        SafeRunnable runnable = new WriteLogTask(log, flush);
        ExecutorPools.getSingleExecutor().execute(runnable);
    }

    // 清理日志目录：删除非日志文件，压缩其余文件
    public static void cleanLogDir() {
        if(LogFileHelper.isEmpty(logDir)) return;
        File folder = new File(logDir);
        if (LogFileHelper.not(folder.exists()) || folder.isFile()) {
            return;
        }

        File[] files = folder.listFiles();
        if (files == null) {
            TraceLog.logError("文件路径异常");
            return;
        }

        for (File file : files) {
            // Other files are deleted; .log files are zipped, or deleted if they are too old.
            if (!file.getName().endsWith(".log") && !file.getName().endsWith(".json")) { // 清除所有非日志文件
                LogFileHelper.deleteRecursively(file);
                continue;
            }
            zipLogFile(file);
        }
    }

    // 上传日志服务器
    public static void uploadZipFile(final File file) {
        if (null == file || LogFileHelper.not(file.exists()) || !isEnabled()) return;
        ExecutorPools.getHttpExecutor().execute(new SafeRunnable() {
            @Override
            public void doWork() {
                // A non-zip file is deleted and untracked without an upload. A failed upload
                // leaves the zip tracked for the next uploadPendingZips.
                if (LogFileHelper.not(file.getName().endsWith(".zip"))
                        || StatisticsService.getInstance().getUploader().upload(file)) {
                    removeZipFile(file, true);
                }
            }
        });
    }

    public static boolean isEnabled() {
        return enabled != null && enabled;
    }

    // 每条日志一行：时间\t内容\n
    public static void appendLog(String message) {
        // Starts lazily with a 3-day window, then re-enters to append the message.
        if (!inited) {
            init(StatisticsService.appContext, 3);
            appendLog(message);
            return;
        }
        String toAppend = "";
        try {
            String msg = message;
            // A 5000-character message is cut to 4000 characters plus "...", giving 4003.
            if (msg.length() > 4000) {
                msg = msg.substring(0, 4000) + "...";
                TraceLog.logWarnTagged("mobileClientLog", "字符过长截断(单条字符长度上限: 4000)");
            }
            if (msg.contains("\n")){
                msg = msg.replace("\n", " | ");
                TraceLog.logWarnTagged("mobileClientLog", "字符串存在换行符以' | '替换整合在一行中进行上传");
            }
            // If any step above fails, toAppend stays empty and nothing is added.
            toAppend = String.format("%s\t%s\n", StatUtils.getFormattedTime(), msg);
        } catch (Throwable throwable) {
            TraceLog.logException("mobileClientLog", throwable);
        }
        buffer.append(toAppend);
        // 缓冲达到阈值后异步写入文件
        if (buffer.length() >= 204800) {
            // The buffer is copied and cleared before the task is queued, so later appends start a
            // new chunk.
            String content = buffer.toString();
            buffer.setLength(0); // clear
            SafeRunnable runnable = new WriteLogTask(content, false);
            ExecutorPools.getSingleExecutor().execute(runnable);
        }
    }

    public static void writeToFile(String log, boolean flush) {
        try {
            File file = getCurrentLogFile();
            if (null != file) {
                LogFileHelper.writeTextToFile(log, file, true);
                // Zips once the file reaches 1048576 bytes or when flush is set; uploadZipFile
                // ignores a null zip.
                if (file.length() >= 1048576L || flush) {
                    File zipFile = zipLogFile(file);
                    uploadZipFile(zipFile);
                }
            }
        } catch (Throwable throwable) {
            TraceLog.logErrorTagged("mobileClientLog", StringBuilderUtil.newBuilder("write to File failure: ").append(Log.getStackTraceString(throwable)).toString());
        }
    }


    /**
     * zip 总大小达到 10M 时从最旧的文件开始删除；<br/>
     * 未达到时只删除早于最小日志时间的文件
     */
    public static void enforceZipLimits() {
        if (LogFileHelper.isEmpty(zipDir)) return;

        // compute sum
        if (zipTotalBytes <= 0) {
            // A total of 0 or less is treated as unknown and rebuilt from the folder size.
            zipTotalBytes = LogFileHelper.getFolderSize(new File(zipDir));
        }

        synchronized (".zip") {
            // The list is loaded from disk only when it is empty, then sorted by the 17-character
            // prefix of each name.
            if (zipFiles.size() <= 0) {
                // 列出目录文件并按名称排序
                List<File> list = LogFileHelper.listFilesRecursively(zipDir, new ArrayList<File>());
                if (list.size() > 0) {
                    Collections.sort(list, new LogFileNameComparator());
                }
                zipFiles = list;
            }
            Iterator<File> iterator = zipFiles.iterator();
            while (iterator.hasNext()) {
                File file = iterator.next();
                // Below 10485760 bytes, the walk stops at the first zip whose name prefix before
                // "_" is not earlier than minLogTime in yyyyMMddHHmmssSSS form; a name that fails
                // to parse also stops it. At or above the limit the oldest zip is deleted
                // regardless of age. For example, 12 MiB with a 3 MiB oldest zip drops to 9 MiB
                // before the time check resumes.
                if (zipTotalBytes < 10485760L) { // 小于上限
                    boolean intime = true;
                    try {
                        String minTime = StatUtils.formatTime("yyyyMMddHHmmssSSS", minLogTime);
                        long num = Long.parseLong(minTime);

                        String curTime = file.getName().substring(0, file.getName().indexOf("_"));
                        intime = Long.parseLong(curTime) - num >= 0;
                    } catch (Exception ignored) {
                    }
                    if (intime) {
                        break;
                    }
                }
                // 删除
                removeZipFile(file, false);
                iterator.remove();
            }
        }
    }

    // 返回当前日志文件
    public static File getCurrentLogFile() {
        File file = new File(logDir);
        if (!file.exists()) {
            boolean success = file.mkdirs();
            if (!success) {
                TraceLog.logErrorTagged("mobileClientLog", "无法创建日志文件路径");
                return null;
            }
        }
        // Rolls to a new file when there is none, it has vanished, it cannot be written, or it has
        // reached 1 MiB.
        if (null == currentLogFile || !currentLogFile.exists() || !currentLogFile.canWrite() || currentLogFile.length() >= 1048576L) {
            currentLogFile = new File(logDir, StatUtils.getCurrentTime() + ".log");
        }
        return currentLogFile;
    }

    // 设置开关：2 开启，-1 关闭，其他值仅在未设置时生效（1 为开启）
    public static void setLogSwitch(int mode) {
        // 2 and -1 always set the switch, while 1 turns it on and 0 off only when it is unset;
        // after that, 0 and 1 change nothing.
        if (2 == mode) {
            enabled = true;
        } else if (-1 == mode) {
            enabled = false;
        } else {
            if (enabled == null) {
                enabled = 1 == mode;
            }
        }
        if (!inited) {
            init(StatisticsService.appContext, 3);
        }
        uploadPendingZips();
    }

    // 添加、移除
    public static void addZipFile(File file) {
        if (file != null && file.exists() && file.isFile()) {
            // The size is added before the zip is tracked, and the trimming that follows may
            // delete older zips, or this one if it becomes the oldest left.
            zipTotalBytes += file.length();
            synchronized (".zip") {
                zipFiles.add(file);
            }
            enforceZipLimits();
        }
    }

    // 删除文件 直接将文件全部删除
    public static void removeZipFile(File file, boolean needRemove) {
        if (file != null && file.exists() && file.isFile()) {
            zipTotalBytes -= file.length();
            // Callers already iterating zipFiles pass false and drop the entry themselves; the
            // size is subtracted only if the file still exists.
            if (needRemove) {
                synchronized (".zip") {
                    zipFiles.remove(file);
                }
            }
            LogFileHelper.deleteRecursively(file);
        }
    }

}
