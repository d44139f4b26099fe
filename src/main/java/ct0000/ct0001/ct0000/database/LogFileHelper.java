/*
 * Groups static helpers for the statistics service: content URIs for the key_value and remain_data
 * tables, JSON-to-map parsing, zipping of log directories, a pass that drains queued log-zip
 * records and uploads them, and file, directory and version lookups. Several values are cached in
 * static fields on first use (provider authority, table URIs, version name and code), so later
 * calls reuse what the first call computed. An upload pass walks a cursor of queue rows. Each row
 * is parsed, checked against network type, zip existence and zip size, uploaded, and then its
 * files and row are removed, with outcomes sent to an optional listener. Zipping walks a directory
 * tree and writes one entry per file.
 */
package ct0000.ct0001.ct0000.database;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.mivaro.statistics.CloudytraceLogFileUploadListener;
import com.mivaro.statistics.CloudytraceLogFileUploadListener.UploadLogFileResult;

import ct0000.ct0001.tasks.StatisticsService;
import app.crash.KeyValueStore;
import app.crash.TraceLog;
import ct0000.ct0001.ct0000.encoding.Utf8Charset;
import ct0000.ct0001.ct0000.json.JsonType;
import app.monitor.webview.LogFileData;
import app.upload.QueueSender;
import app.device.monitor.DeviceInfo2;
import ct0000.ct0001.ct0000.upload.StatUploader;
import ct0000.text.StringBuilderUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日志文件处理工具类
 * <p>
 * 提供日志文件压缩、读取、上传等功能，以及其他通用辅助方法
 * </p>
 *
 */
public class LogFileHelper {
    public static Future zipFuture;

    public static Future uploadFuture;

    public static Future cleanupFuture;

    /**
     * KeyValue表的架构定义
     * <p>用于SharedPreferences信息的持久化</p>
     */
    public static final class KeyValueColumns implements BaseColumns {
        /** 键名字段 */
        public static final String KEY = "key";
        /** 对应的值 */
        public static final String VALUE = "value";

        /**
         * Built lazily by getContentUri and kept for the rest of the process; null until the first
         * call.
         */
        public static Uri contentUri = null;

        /**
         * 获取KeyValue表对应的内容URI
         *
         * @return 内容URI
         */
        public static Uri getContentUri() {
            if (contentUri == null) {
                // getAuthority(null) falls back to the service's application context, so no
                // Context is needed here; whatever authority it cached first is reused.
                contentUri = Uri.parse(StringBuilderUtil.newBuilder(CONTENT_SCHEME)
                        .append(getAuthority(null))
                        .append("/")
                        .append(KEY_VALUE_TABLE_NAME)
                        .toString());
            }
            return contentUri;
        }
    }

    /**
     * RemainData表的架构定义
     * <p>用于未发送数据队列的持久化存储</p>
     */
    public static final class RemainDataColumns implements BaseColumns {
        /** 数据值字段 */
        public static final String DATA = "value";
        /** 数据类型 */
        public static final String DATA_TYPE = "dataType";

        /**
         * Same lazy caching as KeyValueColumns.contentUri, but for the remain_data table.
         */
        public static Uri contentUri = null;

        /**
         * 获取RemainData表对应的内容URI
         *
         * @return 内容URI
         */
        public static Uri getContentUri() {
            if (contentUri == null) {
                contentUri = Uri.parse(StringBuilderUtil.newBuilder(CONTENT_SCHEME)
                        .append(getAuthority(null))
                        .append("/")
                        .append(REMAIN_DATA_TABLE_NAME)
                        .toString());
            }
            return contentUri;
        }
    }

    /** 应用版本名称缓存 */
    public static String versionName;

    /**
     * 格式化Json字符串为Map对象
     *
     * @param json Json字符串
     * @return Json格式化后的Map对象
     * @throws JSONException Json解析异常
     */
    public static Map<String, Object> parseJsonToMap(String json) throws JSONException {
        // Null input returns an empty map; malformed JSON throws JSONException to the caller.
        Map<String, Object> dataMap = new HashMap<>();
        if (json != null) {
            JSONObject obj = new JSONObject(json);
            Iterator<String> iterator = obj.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                Object value = obj.get(key);
                // The type comes only from the first character of the value's string form, so a
                // nested object falls to the default branch and is stored as the JSONObject
                // itself.
                JsonType type = getJsonType(value);
                switch (type) {
                    // Array elements are flattened to strings with String.valueOf, so [1,"a",null]
                    // becomes {"1","a","null"}, because opt returns JSONObject.NULL, whose string
                    // form is "null".
                    case JSON_TYPE_ARRAY:
                        JSONArray array = obj.getJSONArray(key);
                        int size = array.length();
                        String[] ids = new String[size];
                        for (int i = 0; i < size; i++) {
                            ids[i] = String.valueOf(array.opt(i));
                        }
                        dataMap.put(key, ids);
                        break;
                    default:
                        // Key "h" holds epoch milliseconds and becomes a calendar, e.g. 1000 gives
                        // one second after the epoch; a non-numeric value throws
                        // NumberFormatException, which is not caught here.
                        if ("h".equals(key)) {
                            GregorianCalendar calendar = new GregorianCalendar();
                            String time = String.valueOf(value);
                            Date date = new Date(Long.parseLong(time));
                            calendar.setTime(date);
                            dataMap.put(key, calendar);
                        } else
                            dataMap.put(key, value);
                }
            }
        }
        return dataMap;
    }

    /**
     * 获取字符串是否为空
     *
     * @param str 待处理字符串
     * @return 布尔变量,返回字符串是否空
     */
    public static boolean isEmpty(String str) {
        // Only null and "" count as empty; " " has content.
        if (str == null || str.length() == 0) {
            return true;
        }
        return false;
    }

    /**
     * 判断一个字符串是否非空
     *
     * @param str 待处理字符串
     * @return 布尔变量,返回字符串是否非空
     */
    public static boolean isNotEmpty(String str) {
        // Exact negation of isEmpty for every input.
        if (str == null || str.length() <= 0) {
            return false;
        }
        return true;
    }

    /**
     * 格式化String转换成Long
     *
     * @param key 待转换值
     * @return 返回Long类型
     */
    public static long parseLongSafe(String key) {
        // Any parse failure (null, "12a", or a value beyond the long range) yields 0, so a
        // returned 0 cannot be told apart from a real zero.
        try {
            return Long.parseLong(key);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 检测文件大小是否在允许范围以内
     * @param logFile 日志文件
     * @return 文件存在且小于5M返回true，否则返回false
     */
    public static boolean isFileSizeAllowed(File logFile) {
        // False for a null path, a missing path or a directory, and for files at or above
        // LOG_FILE_SIZE_LIMIT. The test is strict, so exactly 5242880 bytes is rejected.
        boolean result = false;
        try {
            if (logFile != null) {
                if (logFile.exists() && logFile.isFile()) {
                    // 如果文件大小大于5M则不上传
                    result = logFile.length() < LOG_FILE_SIZE_LIMIT;
                    TraceLog.logVerboseTagged(LOG_FILE_PROCESS_UNITS, "Upload文件大小 " + logFile.length());
                }
            }
        } catch (Exception e) {
            TraceLog.logException(LOG_FILE_PROCESS_UNITS, e);
        }
        return result;
    }

    /**
     * 遍历发送队列中的日志压缩包记录并上传，上传成功后删除zip文件，并按需删除源日志文件
     * @param uploadListener 上传监听
     */
    public static void uploadLogFiles(CloudytraceLogFileUploadListener uploadListener) {
        // Storage and uploader come from the service singleton, which must be set up before this
        // runs.
        KeyValueStore storage = StatisticsService.getInstance().getStorage();
        StatUploader uploader = StatisticsService.getInstance().getUploader();
        Cursor dataCursor = null;
        try {
            // 查询队列中的文件记录
            dataCursor = storage.queryRecordsByType(SEND_QUEUE_LOG);
            while (dataCursor.moveToNext()) {
                String targetPath = QueueSender.getColumnValue(dataCursor, DATA);
                // id stays -1 when the cursor has no _id column, and removeRecord is then called
                // with -1.
                int id = -1;
                int idIndex = dataCursor.getColumnIndex(_ID);
                if (idIndex >= 0) {
                    id = dataCursor.getInt(idIndex);
                }
                // Unusable rows are removed rather than kept, so they are not re-read on every
                // later pass.
                if (TextUtils.isEmpty(targetPath)) {
                    storage.removeRecord(id);
                    continue;
                }
                // The stored value is three parts joined by "!@!"; only the middle one is used.
                // Its "sendQueueLogFile:" prefix is stripped before JSON parsing, e.g.
                // "a!@!sendQueueLogFile:{...}!@!b" parses "{...}".
                String[] logInfo = targetPath.split("!@!");
                if (logInfo.length != 3) {
                    storage.removeRecord(id);
                    continue;
                }
                // 将字符串解析为LogFileData对象
                LogFileData logFileData = LogFileData.fromJson
                        (logInfo[1].replace(SEND_QUEUE_LOG + SPLITE_COLON, ""));
                if (logFileData == null) {
                    storage.removeRecord(id);
                    continue;
                }
                // 判断不是WIFI环境和sendImmediately上传标签则不上传压缩文件
                if (!WIFI.equals(DeviceInfo2.getNetworkType(StatisticsService.appContext)) && !logFileData.sendImmediately) {
                    notifyUploadResult(UploadLogFileResult.UPLOAD_IT_LATER, uploadListener, logFileData.sdkLog);
                    continue;
                }
                // 读取日志压缩包
                File zipFile = new File(logFileData.logZipPath);
                // A missing zip leaves nothing to send, so only the row is dropped.
                if (!zipFile.exists()) {
                    storage.removeRecord(id);
                    continue;
                }
                // 校验文件大小是否在允许范围以内
                if (!isFileSizeAllowed(zipFile)) {
                    notifyUploadResult(UploadLogFileResult.ZIP_TOO_LARGE, uploadListener, logFileData.sdkLog);
                    TraceLog.logVerboseTagged(LOG_FILE_PROCESS_UNITS, "压缩文件过大！删除zip文件");
                    deleteRecursively(zipFile);
                    storage.removeRecord(id);
                    continue;
                }
                // 上传日志压缩包
                boolean result = uploader.uploadLogFile(zipFile);
                if (!result) {
                    TraceLog.logVerboseTagged(LOG_FILE_PROCESS_UNITS, "上传失败 " + logFileData.logZipPath);
                } else {
                    TraceLog.logVerboseTagged(LOG_FILE_PROCESS_UNITS, "上传成功 " + logFileData.logZipPath);
                    // 上传成功之后通知到用户，不论删除是否成功
                    notifyUploadResult(UploadLogFileResult.SUCCESS, uploadListener, logFileData.sdkLog);
                    // 上传成功，要删除文件则删除源文件
                    if (logFileData.deleteSourceFile) {
                        File sourceFile = new File(logFileData.logPath);
                        if (!deleteRecursively(sourceFile)) {
                            notifyUploadResult(UploadLogFileResult.DELETE_FAILED, uploadListener, logFileData.sdkLog);
                        }
                        TraceLog.logVerboseTagged(LOG_FILE_PROCESS_UNITS, "删除源文件夹：" + logFileData.logPath + "，是否已删除？" + !sourceFile.exists());
                    }
                    // The zip and the row are removed whether or not the source directory was
                    // deleted.
                    deleteRecursively(zipFile);
                    TraceLog.logVerboseTagged(LOG_FILE_PROCESS_UNITS, "删除压缩包：" + logFileData.logZipPath + "，是否已删除？" + !zipFile.exists());
                    storage.removeRecord(id);// 删除记录
                }
            }
        } catch (Throwable t) {
            // Any throwable ends the whole pass; rows not yet reached wait for the next call.
            TraceLog.logThrowable(t);
        } finally {
            if (dataCursor != null) {
                dataCursor.close();
            }
        }
    }

    /**
     * 构建完整URL
     *
     * @param url 请求地址
     * @return 构建好的URL
     */
    public static String buildUrl(String url) {
        StringBuilder sb = new StringBuilder();
        sb.append(LogFileHelper.getProtocol());
        // Environment 1 selects the production host and 0 the pre-production host; any other
        // number picks the third host. Result is protocol + host + "/" + url.
        int serverEnv = LogFileHelper.getApmEnvironment();
        if (DEBUG_ENVIRONMENT_FORMAL == serverEnv) {
            sb.append(DEBUG_HOST_FORMAL);
        } else if (DEBUG_ENVIRONMENT_SIT == serverEnv) {
            sb.append(DEBUG_HOST_SIT);
        } else {
            sb.append(DEBUG_HOST_XG);
        }
        sb.append("/");
        sb.append(url);
        return sb.toString();
    }

    /**
     * 获取日志上传URL的http协议前缀
     * @return 协议类型
     */
    public static String getProtocol() {
        // The https switch is read from the service settings on every call, so a change takes
        // effect on the next URL built.
        if (StatisticsService.getInstance().getSettings().httpsSwitch) {
            return LogFileHelper.HTTPS_PROTOCOL;
        } else {
            return LogFileHelper.HTTP_PROTOCOL;
        }
    }

    /**
     * 将文件夹内所有的文件（文件路径、文件名称+（递归压缩子文件夹的所有文件））压缩到 zip 文件中
     *
     * @param directoryPath String [in] 需要压缩的源文件目录
     * @param zipFile       String [in] 压缩后ZIP文件的完整路径
     * @throws IOException 压缩文件写入或读取过程中产生的IO异常
     */
    public static void zipDirectory(String directoryPath, String zipFile) throws IOException {
        ZipOutputStream zipOut = null;
        try {
            File zipFileName = new File(zipFile);
            // An old archive at the target path is removed first; the delete result is not
            // checked.
            if (zipFileName.exists()) {
                TraceLog.logInfo("UploadLogFile:压缩文件已存在，删除压缩文件");
                zipFileName.delete();
            }
            zipOut = new ZipOutputStream(new FileOutputStream(zipFile));
            File sourceDirectory = new File(directoryPath);
            // A null path makes the source directory the zip root, so entry names leave out the
            // directory's own name.
            addFileToZip(sourceDirectory, null, zipOut);
        } finally {
            // finish writes the archive's central directory before close. This also runs when
            // adding entries threw, and the exception then propagates.
            if (zipOut != null) {
                zipOut.finish();
                zipOut.close();
            }
        }
    }

    /**
     * 读取最后100行系统日志
     *
     * @return 返回系统日志内容
     */
    public static String readLogcat() {
        Process process = null;
        StringBuilder sb = new StringBuilder();
        BufferedReader bufferedReader = null;
        String line;
        int count = 0;
        try {
            // 执行shell命令，输出最近100行日志
            process = Runtime.getRuntime().exec("logcat -d -t 100 -v time");
            bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line).append("\n");
                count++;
                // The line cap repeats the -t limit as a guard in case more lines come back.
                if (count >= MAX_SYS_LOG_LINES) {
                    break;
                }
            }
            if (sb.length() > 0) {
                // Drops the trailing newline so the text ends with the last line; with no output
                // "" is returned.
                sb.setLength(sb.length() - 1);
            }
        } catch (Throwable e) {
            // Failures, including a refused exec, are reported, and whatever was read so far is
            // returned.
            TraceLog.logExceptionAndReport(GET_SYS_LOG, e, true);
        } finally {
            // Close and destroy errors are swallowed so cleanup cannot replace the result.
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (Exception e) {
            }
            try {
                if (process != null) {
                    process.destroy();
                }
            } catch (Exception e) {
            }
        }
        return sb.toString();
    }

    /**
     * 递归删除文件和文件夹
     *
     * @param file 要删除的路径
     * @return 是否删除成功
     */
    public static boolean deleteRecursively(File file) {
        boolean result = false;
        // A null or missing path returns false, so a path that is already gone counts as a failed
        // delete.
        if (file != null && file.exists()) {
            if (file.isDirectory()) {
                // Children go first because File.delete fails on a non-empty directory. Each
                // child's result is overwritten, so only the directory's own delete decides the
                // return value.
                for (File f : file.listFiles()) {
                    result = deleteRecursively(f);
                }
                result = file.delete();
            } else {
                result = file.delete();
            }
        } else {
            TraceLog.logDebug("文件不存在");
        }
        return result;
    }

    /** KeyValue表名 */
    public static final String KEY_VALUE_TABLE_NAME = "key_value";

    /** HTTP协议前缀 */
    public static final String HTTP_PROTOCOL = "http://";

    /** HTTPS协议前缀 */
    public static final String HTTPS_PROTOCOL = "https://";

    /** 应用版本号缓存 */
    public static String versionCode;

    /** 调试服务器-生产环境域名 */
    public static String DEBUG_HOST_FORMAL = "apm.example";
	
    /** 调试服务器-预生产环境域名 */
    public static final String DEBUG_HOST_SIT = "apmpre.example";

    /** 调试服务器-预生产小规模环境域名 */
    public static final String DEBUG_HOST_XG = "apmxgpre.example";

    /** 调试环境标识-生产环境 */
    public static final int DEBUG_ENVIRONMENT_FORMAL = 1;

    /** 调试环境标识-预生产环境 */
    public static final int DEBUG_ENVIRONMENT_SIT = 0;

    /** 队列中日志文件类型项值的前缀 */
    public static final String SEND_QUEUE_LOG = "sendQueueLogFile";

    /** 日志文件上传的最大大小 */
    public static final long LOG_FILE_SIZE_LIMIT = 1024 * 1024 * 5;

    /** 键值分隔符（冒号） */
    public static final String SPLITE_COLON = ":";

    /** 内容提供者URI方案前缀 */
    public static final String CONTENT_SCHEME = "content://";

    /** 日志文件处理的单元名称 */
    public static final String LOG_FILE_PROCESS_UNITS = "LogFileSendUnits";

    /** 获取系统日志的方法名称 */
    public static final String GET_SYS_LOG = "Catch.GetSysLog";

    /** WIFI网络连接标识 */
    public static final String WIFI = "WIFI";

    /** 未上传日志中的id字段 */
    public static final String _ID = "_id";

    /** 未上传日志中的data字段 */
    public static final String DATA = "value";

    /** 未发送数据队列表名 */
    public static final String REMAIN_DATA_TABLE_NAME = "remain_data";

    /** 最大系统日志行数限制 */
    public static final int MAX_SYS_LOG_LINES = 100;

    /** 压缩时读写缓冲区大小（1M） */
    public static final int BYTE_BUFFER_LIMIT = 1048576;

    /** 内容认证信息 */
    public static String cachedAuthority;

    public static String cachedHost;

    /**
     * 计算字符串的MD5校验值
     *
     * @param digestStr 要计算的字符串
     * @return MD5校验值
     */
    public static String md5(String digestStr) {
        String ret = null;
        try {
            // Hashes the UTF-8 bytes and renders the 16 digest bytes as 32 lowercase hex
            // characters.
            MessageDigest digester = MessageDigest.getInstance("MD5");
            byte[] digest = digester.digest(digestStr.getBytes(Utf8Charset.charset));

            StringBuilder md5Str = new StringBuilder(digest.length * 2);
            String hex;
            for (byte b : digest) {
                // 0xFF & b maps a signed byte to 0..255. Values below 16 give one hex digit and
                // get a leading zero, so 0x0A becomes "0a" and -1 becomes "ff".
                hex = Integer.toHexString(0xFF & b);
                if (0x1 == hex.length()) {
                    md5Str.append('0');
                }
                md5Str.append(hex);
            }
            ret = md5Str.toString();
        } catch (Exception e) {
        }
        // null comes back on any failure, including a null input string.
        return ret;
    }

    /**
     * 获取应用程序版本名称信息
     *
     * @param context 上下文环境
     * @return 应用程序版本名称
     */
    public static String getVersionName(Context context) {
        // One package lookup fills both versionName and versionCode, so whichever getter runs
        // first caches the other too; on failure both stay null and the lookup is retried on the
        // next call.
        if (versionName == null) {
            try {
                PackageInfo pinfo = context.getPackageManager().getPackageInfo(
                        context.getPackageName(), 0);
                versionName = pinfo.versionName;
                versionCode = String.valueOf(pinfo.versionCode);
            } catch (Exception ignore) {
            }
        }
        return versionName;
    }

    /**
     * 获取应用程序版本号信息
     *
     * @param context 上下文环境
     * @return 应用程序版本号
     */
    public static String getVersionCode(Context context) {
        // Shares the lookup and caching rules of getVersionName.
        if (versionCode == null) {
            try {
                PackageInfo pinfo = context.getPackageManager().getPackageInfo(
                        context.getPackageName(), 0);
                versionName = pinfo.versionName;
                versionCode = String.valueOf(pinfo.versionCode);
            } catch (Exception ignore) {
            }
        }
        return versionCode;
    }

    /**
     * 获取应用级文件夹大小，传入文件夹则统计文件夹大小，文件则返回文件大小
     * @param file 目录路径
     * @return 文件夹大小
     */
    public static long getFolderSize(File file) {
        long size = 0;
        if (file != null) {
            // listFiles returns null for a plain file or an unreadable directory, and then 0 is
            // returned.
            File[] fileList = file.listFiles();
            if (fileList != null) {
                for (File aFileList : fileList) {
                    if (aFileList.isDirectory()) {
                        // Sizes of nested directories are summed recursively; only regular files
                        // add their length.
                        size = size + getFolderSize(aFileList);
                    } else {
                        size += aFileList.length();
                    }
                }
            }
        }
        return size;
    }

    /**
     * 写入文本到文件
     *
     * @param text     要写入的文本
     * @param file     要写入的文件
     * @param isInsert 是否追加模式
     * @return 写入成功的文件绝对路径，失败返回null
     */
    public synchronized static String writeTextToFile(String text, File file, boolean isInsert) {
        // Synchronized on the class, so writes through this method never overlap. Empty text or a
        // null file returns null without touching disk.
        if (isEmpty(text) || (file == null)) {
            return null;
        }

        String filePath = null;
        FileOutputStream fileOutput = null;
        try {
            File parentFile = file.getParentFile();
            // Missing parent directories are created first; if that fails nothing is written and
            // null is returned.
            if (!parentFile.exists()) {
                if (!parentFile.mkdirs()) {
                    return null;
                }
            }
            // isInsert true appends; false truncates the file before writing.
            fileOutput = new FileOutputStream(file, isInsert);
            fileOutput.write(text.getBytes(Utf8Charset.charset));
            fileOutput.flush();
            TraceLog.logVerboseTagged("writeTxtToFile", "file name:" + file.getAbsolutePath());
            filePath = file.getAbsolutePath();
        } catch (IOException e) {
            TraceLog.logError("文件写入失败: " + file.getAbsolutePath());
        } finally {
            if (fileOutput != null) {
                try {
                    fileOutput.close();
                } catch (Exception e2) {
                    TraceLog.logException("writeTxtToFile", e2);
                }
            }
        }

        return filePath;
    }

    /**
     * Get the external app cache directory.
     *
     * @param context  The context to use.
     * @param dataType The files type to retrieve.
     * @return The external cache dir
     */
    public static File getExternalDirectory(Context context, String dataType) {
        File externalDir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // Empty dataType picks the external cache dir; otherwise the type-specific external
            // files dir is used.
            if (TextUtils.isEmpty(dataType)) {// 判断是否传入数据类型
                externalDir = context.getExternalCacheDir();
            } else {
                externalDir = context.getExternalFilesDir(dataType);
            }
            // When the platform returns null, builds Android/data/<package>/cache/<dataType> under
            // the external storage root instead.
            if (externalDir == null) {
                externalDir = new File(Environment.getExternalStorageDirectory(), StringBuilderUtil.newBuilder("Android/data/")
                        .append(context.getPackageName()).append("/cache/").append(dataType)
                        .toString());
            }
            // A mkdirs failure is only logged, and the directory is still returned even though it
            // does not exist.
            if (!externalDir.exists() && !externalDir.mkdirs()) {
                TraceLog.logWarn("getExternalDirectory fail ,the reason is make directory fail !");
            }
        } else {
            // Without mounted media null is returned, which getCacheDirectory uses to switch to
            // internal storage.
            TraceLog.logWarn("getExternalDirectory fail ,the reason is sdCard nonexistence or sdCard mount fail !");
        }
        return externalDir;
    }

    /**
     * 添加文件到zip压缩文件中
     *
     * @param file    文件/文件夹对象
     * @param path    文件/文件夹相对路径，相对于zip根目录
     * @param zipOut  ZIP压缩流
     * @throws IOException 写入ZIP文件过程中的IO异常
     */
    public static void addFileToZip(File file, String path, ZipOutputStream zipOut)
            throws IOException {
        if (file.exists()) {
            if (file.isDirectory()) {
                // Null path marks the root, whose own name is left out. Deeper directories extend
                // the prefix: for root/a/b.txt, "a" gets prefix "a/" and the file becomes entry
                // "a/b.txt".
                String filePath = path == null ? "" : StringBuilderUtil.newBuilder(path).append(file.getName()).append(File.separator).toString();
                File[] files = file.listFiles();
                if (files.length != 0) {
                    for (File f : files) {
                        addFileToZip(f, filePath, zipOut);
                    }
                } else {
                    // 创建一个空文件夹
                    try {
                        // An empty directory gets an entry whose name ends with the separator,
                        // which zip readers treat as a folder; a failure here is logged and the
                        // archive goes on.
                        zipOut.putNextEntry(new ZipEntry(filePath));
                    } catch (IOException e) {
                        TraceLog.logException("创建ZIP文件失败", e);
                    }
                }

            } else {
                FileInputStream in = null;
                try {
                    byte[] buffer = new byte[1024];
                    int count;
                    in = new FileInputStream(file);
                    // The entry is not closed here explicitly; the next putNextEntry or finish
                    // closes it.
                    zipOut.putNextEntry(new ZipEntry(path + file.getName()));
                    while ((count = in.read(buffer)) != -1) {
                        zipOut.write(buffer, 0, count);
                        zipOut.flush();
                    }
                } finally {
                    try {
                        if (in != null) {
                            in.close();
                        }
                    } catch (IOException e) {
                    }

                }
            }
        }
    }

    /**
     *  获取authority，conentprovider查询时使用
     * @param context 上下文，为空时使用应用上下文
     * @return ContentProvider的authority
     */
    public static String getAuthority(Context context) {
        if (cachedAuthority == null) {
            // The first caller fixes the value for the process, and later calls ignore their
            // context. Result is the package name plus a fixed provider suffix.
            cachedAuthority = (context == null ? StatisticsService.appContext : context).getPackageName() + ".cloudytrace.StatisticContentProvider";
        }
        return cachedAuthority;
    }

    /**
     * 判断传入的String是JSONArray还是JSONObject
     *
     * @param obj 待判断的字符串
     * @return 字符串类型
     */
    public static JsonType getJsonType(Object obj) {
        // Only the first character is checked: "{" gives OBJECT and "[" gives ARRAY. Numbers,
        // strings and booleans give ERROR, and nothing is parsed to confirm the guess.
        String str = obj.toString();
        if (str == null || str.equals("")) {
            return JsonType.JSON_TYPE_ERROR;
        }
        final char[] strChar = str.substring(0, 1).toCharArray();
        final char firstChar = strChar[0];

        return (firstChar == '{') ? JsonType.JSON_TYPE_OBJECT :
                (firstChar == '[') ? JsonType.JSON_TYPE_ARRAY : JsonType.JSON_TYPE_ERROR;
    }

    /**
     * 回调日志文件上传结果，sdk自身日志不回调
     *
     * @param result   上传结果
     * @param listener 上传监听
     * @param sdkLog   是否为sdk自身日志
     */
    public static void notifyUploadResult(UploadLogFileResult result,
            CloudytraceLogFileUploadListener listener, boolean sdkLog) {
        // SDK-internal logs never reach the listener; a null listener or null result is ignored.
        if (result != null && listener != null && !sdkLog) {
            listener.getUploadLogFileResult(result.getCode());
        }
    }

    /**
     * 递归收集目录下的所有文件
     *
     * @param path     目录路径
     * @param fileList 收集结果列表
     * @return 收集结果列表
     */
    public static List<File> listFilesRecursively(String path, List<File> fileList) {
        File dir = new File(path);
        // A non-directory path returns the list unchanged. Only regular files are added;
        // directories are descended into but not listed themselves.
        if (dir.isDirectory()) {
            for (File child : dir.listFiles()) {
                if (child.isDirectory()) {
                    // Results build up in the caller's list, which is also the return value.
                    listFilesRecursively(child.getAbsolutePath(), fileList);
                } else {
                    fileList.add(child);
                }
            }
        }
        return fileList;
    }

    /**
     * 获取服务器环境标识，未设置时默认为生产环境
     *
     * @return 环境标识
     */
    public static int getApmEnvironment() {
        StatisticsService service = StatisticsService.getInstance();
        // An empty value is written back as "1" on the shared service, so the production default
        // sticks for later callers; a non-numeric value throws NumberFormatException.
        if (TextUtils.isEmpty(service.serverEnv)) {
            service.serverEnv = String.valueOf(DEBUG_ENVIRONMENT_FORMAL);
        }
        return Integer.parseInt(service.serverEnv);
    }

    /**
     * 获取缓存目录，优先使用外部存储，不可用时使用内部存储
     *
     * @param context  上下文环境
     * @param dataType 文件类型子目录，为空时使用缓存目录
     * @return 可用的目录，如果为空则无法创建目录
     */
    public static File getCacheDirectory(Context context, String dataType) {
        File appCacheDir = getExternalDirectory(context, dataType);
        // Internal storage is used only when the external lookup returns null, which happens when
        // media is not mounted.
        if (appCacheDir == null) {
            if (TextUtils.isEmpty(dataType)) {
                appCacheDir = context.getCacheDir();
            } else {
                appCacheDir = new File(context.getFilesDir(), dataType);
            }
            // A failed mkdirs on internal storage makes the result null.
            if (!appCacheDir.exists() && !appCacheDir.mkdirs()) {
                TraceLog.logWarn("getInternalDirectory fail ,the reason is make directory fail !");
                appCacheDir = null;
            }
        }
        // This final check covers the external path too: a directory that still does not exist and
        // cannot be made is replaced by null.
        if (appCacheDir == null) {
            //未知机型sd卡异常
            TraceLog.logWarn("getCacheDirectory fail ,the reason is mobile phone unknown exception !");
            appCacheDir = null;
        } else if (!appCacheDir.exists() && !appCacheDir.mkdirs()) {
            //未知原因创建报错
            TraceLog.logWarn("getCacheDirectory fail ,the reason is make directory fail !");
            appCacheDir = null;
        }
        return appCacheDir;
    }

    /**
     * 用递归的方法进行zip压缩文件、子文件夹、子文件的压缩
     */
    public static void zipFileEntry(File  file, ZipOutputStream zipOut, String pathName)
            throws IOException {
        // A fresh 1 MiB buffer is allocated on every call, including each directory level.
        byte[] buf = new byte[BYTE_BUFFER_LIMIT];
        int len;
        BufferedInputStream in = null;
        // Parts are joined with File.separator only when the prefix is non-blank: prefix "" with
        // a.txt gives "a.txt", and prefix "logs" gives "logs/a.txt".
        pathName = StringBuilderUtil.newBuilder(pathName).append(pathName.trim().length() == 0 ? "" : File.separator).append(file.getName()).toString();
        pathName = new String(pathName.getBytes("8859_1"), "GB2312");//防止中文目录，乱码
        // Directories only extend the prefix and write no entry of their own, so empty folders do
        // not appear in the archive.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (File f : files) {
                zipFileEntry(f, zipOut, pathName);
            }
        } else {
            try {
                in = new BufferedInputStream(new FileInputStream(file), BYTE_BUFFER_LIMIT);
                zipOut.putNextEntry(new ZipEntry(pathName));
                while ((len = in.read(buf)) != -1) {
                    zipOut.write(buf, 0, len);
                }
            } finally {
                if (in != null) {
                    in.close();
                }
                // Each file's entry is flushed and closed in finally, even when reading fails,
                // before any exception propagates.
                if (zipOut != null) {
                    zipOut.flush();
                    zipOut.closeEntry();
                }
            }
        }
    }

    /**
     * 检查目录的容量是否超过限制
     * 检查目录下文件总数是否超过限制
     * 如果超过说明内存空间不够，停止继续写文件
     *
     * @param file     目标文件路径
     * @param sizeLimit 预期目录大小
     * @param number   文件数量限制
     * @return the value -1 surpass, else current root dir size
     */
    public static long checkFolderLimit(File file, long sizeLimit, int number) {
        // Bytes are summed over the whole tree, but fileCount restarts in each recursive call, so
        // number limits files per directory level rather than in total.
        long length = 0;
        int fileCount = 0;
        if (file != null) {
            File[] list = file.listFiles();
            if (list != null) {
                for (File aList : list) {
                    if (aList.isDirectory()) {
                        //如果不是最底层文件,则下探长度
                        long l = checkFolderLimit(aList, sizeLimit, number);
                        // A -1 from any subdirectory returns at once through every level.
                        if (l == -1) {
                            return l;
                        } else
                            length += l;
                    } else {
                        //文件长度加法
                        length += aList.length();
                        fileCount++;
                    }
                    //判断文件大小和文件数量是否超过阈值
                    if (length > sizeLimit || fileCount > number) {
                        TraceLog.logVerbose("文件数量： " + fileCount + " 文件大小:" + length + "超过阈值:大小" + sizeLimit + " 个数：" + number);
                        return -1;
                    }
                }
            } else {
                TraceLog.logWarn(file.getName() + " fileList is null");
            }
        }
        return length;
    }

    /**
     * 创建文件
     *
     * @param path     文件路径
     * @param fileName 文件名称
     * @return 文件对象
     */
    public static File createFile(String path, String fileName) {
        if (isEmpty(path) || isEmpty(fileName)) {
            return null;
        }
        File dir = new File(path);
        // Returns null when the directory neither exists nor can be created.
        if (!(dir.exists() || dir.mkdirs())) {
            return null;
        }
        boolean flag = true;
        File f = new File(dir.getAbsolutePath() + File.separator + fileName);
        try {
            // An existing file is deleted and recreated empty; if the delete fails, the old file
            // is kept and still returned.
            if (!f.exists() || f.delete()) {
                f.createNewFile();
            }
        } catch (IOException e) {
            TraceLog.logError("创建文件失败: " + f.getAbsolutePath());
            flag = false;
        }
        // null here means createNewFile threw an IOException.
        return flag ? f : null;
    }

    /**
     * 返回布尔值的取反结果
     *
     * @param value 待取反的值
     * @return 取反结果
     */
    public static boolean not(boolean value) {
        return !value;
    }

    /**
     * 字符串为空时返回""
     *
     * @param str 待验证字符串
     * @return 验证结果
     */
    public static String nullToEmpty(String str) {
        return str == null ? "" : str;
    }
}
