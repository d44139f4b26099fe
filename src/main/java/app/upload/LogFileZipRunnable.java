/*
 * Checks a log folder, writes package metadata into it, zips the folder into a shared cache
 * directory and queues the zip for a delayed upload. run drives the steps in order:
 * checkDirectoryNotEmpty, ensureCacheSpace on the cache directory, writing packageInfo.json into
 * the folder, zipping, then checkZipFile. The checks report their own failures through
 * notifyResult before run stops, and any exception in run is reported as ZIP_FAILED. After a
 * successful zip, only packageInfo.json is removed and the zip stays on disk for the queued
 * sender. On failures after either file is created, deletion of both is attempted.
 */
package app.upload;

import android.text.TextUtils;

import com.mivaro.statistics.CloudytraceLogFileUploadListener;

import ct0000.text.StringBuilderUtil;
import ct0000.ct0001.tasks.StatisticsService;
import app.crash.CrashUploader;
import app.crash.TraceLog;
import app.monitor.webview.LogFileData;
import ct0000.ct0001.ct0000.database.LogFileHelper;
import app.device.monitor.FileAgeComparator;
import app.monitor.executor.ExecutorPools;
import app.monitor.executor.SafeRunnable;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * 功能：日志文件路径有效性校验，和压缩写入packageInfo；
 *
 * 打包数据流程设计：
 * 1、生成packageInfo.json
 * 2、将packageInfo.json 和 上传文件夹一并打包
 * 3、延迟提交上传
 * 4、压缩成功后删除packageInfo.json，失败时删除packageInfo.json 和 压缩包
 */

public class LogFileZipRunnable implements Runnable{

    /**
     * run reads logPath, sdkLog, packageInfo and sendImmediately from it, and writes logZipPath
     * back before serializing it for the upload queue.
     */
    public LogFileData config;
    /**
     * May be null, in which case no results are reported; it is also handed to the QueueSender
     * that performs the delayed upload.
     */
    public CloudytraceLogFileUploadListener listener;

    public LogFileZipRunnable(LogFileData config, CloudytraceLogFileUploadListener listener){
        this.config = config;
        this.listener = listener;
    }

    /**
     * Returns true only when zipPath is an existing directory whose total size is at most the
     * service's maxFileSize; a null, missing or non-directory path, or any exception, yields
     * false.
     */
    public static boolean isWithinCacheLimit(File zipPath) {
        boolean isWithinLimit = false;
        try {
            if (null != zipPath && zipPath.exists() && zipPath.isDirectory()) {
                long size = LogFileHelper.getFolderSize(zipPath);
                isWithinLimit = size <= StatisticsService.getInstance().maxFileSize;
                TraceLog.logVerboseTagged("LogFileZipRun",
                        "文件夹大小 " + size + " 缓存区大小：" +
                                StatisticsService.getInstance().maxFileSize + (isWithinLimit ? "符合阀值" : "不符合阀值"));
            }
        }catch (Exception e){
            TraceLog.logException("LogFileZipRun", e);
        }
        return isWithinLimit;
    }



    /**
     * 查看缓存区是否有空间，空间不足时逐个删除创建时间最早的文件
     *
     * @param zipPath 缓存区
     * @return 缓存区大小是否符合阀值
     */
    public final boolean ensureCacheSpace(File zipPath) {

        boolean hasFreeSpace;

        // 缓存区不够用
        if (!isWithinCacheLimit(zipPath)) {
            // 删除缓存区中创建时间最早的文件
            List<File> fileList = LogFileHelper.listFilesRecursively(zipPath.getAbsolutePath(), new ArrayList<File>());

            // Sorting only matters when there is something to delete; whatever FileAgeComparator
            // puts first is the file removed.
            if (fileList.size() > 0) {
                Collections.sort(fileList, new FileAgeComparator());
            }

            boolean isDeletedOldest;
            StringBuilder builder;
            // An empty listing means nothing can be freed, so the method gives up with false
            // instead of recursing.
            if (fileList.size() <= 0) {
                isDeletedOldest = false;
            } else {
                File oldest = fileList.get(0);
                builder = StringBuilderUtil.newBuilder("删除创建时间最早的文件：");
                builder.append(oldest.getAbsolutePath()).append(" 创建时间：").append(oldest.lastModified());

                TraceLog.logVerbose(builder.toString());

                isDeletedOldest = oldest.delete(); // 删除最早的文件以释放空间
            }

            // Frees space one file per call: with a limit of 100 and files totalling 140, deleting
            // a first sorted file of 60 leaves 80 and the next call returns true. A failed delete
            // returns false, so the recursion cannot spin on a file it cannot remove.
            hasFreeSpace = isDeletedOldest && ensureCacheSpace(zipPath); // 检查删除后的空间是否足够

        } else {
            TraceLog.logVerboseTagged("LogFileZipRun", "缓存目录大小合格，开始压缩文件放入存储");
            hasFreeSpace = true;
        }

        return hasFreeSpace;
    }

    /**
     * 检查Zip文件有效性 以及文件大小是否超过限制
     */
    public final boolean checkZipFile( File zipFile){

        boolean isZipSuccess = false;

        try{
            if( null != zipFile && zipFile.exists() && zipFile.isFile()){
                long size = zipFile.length();
                // The zip must be strictly smaller than 5242880 bytes; a file of exactly that
                // length is reported as ZIP_TOO_LARGE.
                isZipSuccess = size < 5242880L;
                TraceLog.logVerboseTagged("LogFileZipRun", "文件大小 " + size);
                if( !isZipSuccess ){
                    notifyResult( CloudytraceLogFileUploadListener.UploadLogFileResult.ZIP_TOO_LARGE );
                }
            }else{
                // A missing path, or one that is a directory, means zipping produced nothing
                // usable.
                notifyResult( CloudytraceLogFileUploadListener.UploadLogFileResult.ZIP_FAILED );
            }
        }catch (Exception e){
            // An exception is only logged, so the method returns false without notifying the
            // listener.
            TraceLog.logException("LogFileZipRun", e);
        }

        return isZipSuccess;
    }


    /**
     * 检查页面上传的文件夹是否有效且不为空
     * <ul>
     *     <li> {@link CloudytraceLogFileUploadListener.UploadLogFileResult#EMPTY_DIRECTORY 文件夹为空}</li>
     *     <li> {@link CloudytraceLogFileUploadListener.UploadLogFileResult#FILE_NO_EXIST 文件夹路径无效}</li>
     * </ul>
     */
    public final boolean checkDirectoryNotEmpty( File uploadDir){

        boolean isNotEmpty = false;

        try{
            if( null != uploadDir && uploadDir.exists() && uploadDir.isDirectory() ){
                // The helper's result decides the outcome by its sign: a positive value passes, 0
                // is reported as EMPTY_DIRECTORY and any negative value as LOG_FILE_TOO_LARGE.
                long size = LogFileHelper.checkFolderLimit( uploadDir, 10485760L, 500);
                TraceLog.logVerboseTagged("LogFileZipRun", "文件夹大小 " + size);
                isNotEmpty = size > 0;

                if( !isNotEmpty ){
                    if( 0 == size) {
                        notifyResult( CloudytraceLogFileUploadListener.UploadLogFileResult.EMPTY_DIRECTORY );
                    }else{
                        notifyResult( CloudytraceLogFileUploadListener.UploadLogFileResult.LOG_FILE_TOO_LARGE );
                    }
                }
            }else{
                notifyResult( CloudytraceLogFileUploadListener.UploadLogFileResult.FILE_NO_EXIST );
            }
        }catch (Exception e){
            TraceLog.logException("LogFileZipRun", e);
        }

        return isNotEmpty;
    }


    /**
     * When config.sdkLog is set, every callback is suppressed. config must be non-null whenever a
     * listener is set.
     */
    public final void notifyResult( CloudytraceLogFileUploadListener.UploadLogFileResult errorCode ){
        if( listener != null ){
            if( !config.sdkLog ){
                listener.getUploadLogFileResult( errorCode.getCode());
            }
        }
    }



    @Override
    public void run() {

        File packageInfoFile = null;
        File zipFile = null;

        try {

            // A null logPath makes the File constructor below throw, and the outer catch then
            // reports ZIP_FAILED.
            String filePath = config.logPath;

            File uploadDir = new File(filePath);

            boolean isUploadDirectoryIllegal = !checkDirectoryNotEmpty( uploadDir );

            // checkDirectoryNotEmpty has already notified the listener, and nothing has been
            // created yet, so this only logs and returns.
            if( isUploadDirectoryIllegal ){
                TraceLog.logErrorTagged("LogFileZipRun", "上传目录不是有效文件夹：" + filePath);
                return;
            }

            // 压缩后生成的文件路径
            String zipPath;
            // Both branches place the zip in the same cache directory. Only the file name differs:
            // non-SDK logs are tagged with the upload folder's name.
            if(config.sdkLog){
                zipPath = LogFileHelper.getCacheDirectory(StatisticsService.appContext, "cloudyTrace_files").getAbsolutePath()
                        + File.separator
                        + StatisticsService.getInstance().createZipName();
            }else {
                zipPath = LogFileHelper.getCacheDirectory(StatisticsService.appContext, "cloudyTrace_files").getAbsolutePath()
                        + File.separator
                        + StatisticsService.getInstance().createTaggedZipName( uploadDir.getName() );
            }

            File zipFilePath = LogFileHelper.getCacheDirectory(StatisticsService.appContext, "cloudyTrace_files");
            // 检查缓存区是否有空间
            if ( !ensureCacheSpace(zipFilePath) ){
                return;
            }
            TraceLog.logVerboseTagged("LogFileZipRun", "压缩目标文件存在,是个目录");

            String packageInfoMarkFile = config.packageInfo;

            String packageInfoPath = null;

            if( !LogFileHelper.isEmpty( packageInfoMarkFile )
                    && !LogFileHelper.isEmpty( filePath )
                    && !LogFileHelper.isEmpty( "packageInfo.json" ) ){
                // Adds a separator only when filePath lacks a trailing slash, so "/a/logs/" and
                // "/a/logs" both give "/a/logs/packageInfo.json". The file sits inside the upload
                // folder, so zipping that folder includes it.
                File file = new File(String.format("%s%s%s", filePath, filePath.endsWith("/") ? "" : File.separator, "packageInfo.json"));

                // 写入packageInfo.json
                packageInfoPath = LogFileHelper.writeTextToFile( packageInfoMarkFile, file, false );
            }

            TraceLog.logVerboseTagged("LogFileZipRun", "开始写入" + packageInfoPath );

            packageInfoFile = packageInfoPath == null ? null : new File( packageInfoPath );

            // The isEmpty test runs first, so packageInfoFile is non-null whenever exists() is
            // called. A blank packageInfo in config also lands here, because packageInfoPath stays
            // null.
            boolean needReportPackageInfoWriteFailed = TextUtils.isEmpty( packageInfoPath ) || !packageInfoFile.exists();
            if( needReportPackageInfoWriteFailed ){
                notifyResult( CloudytraceLogFileUploadListener.UploadLogFileResult.PACKAGE_WRITE_FAILED );
                TraceLog.logErrorTagged("LogFileZipRun", "写入packageInfo失败，path:" + packageInfoPath );
            } else {

                TraceLog.logVerboseTagged("LogFileZipRun", "写入packageInfo.json成功");

                TraceLog.logVerboseTagged("LogFileZipRun", "开始压缩文件 " + zipPath );

                // Zipping returns no result here; success is judged afterwards from the file on
                // disk by checkZipFile, which also notifies on failure.
                LogFileHelper.zipDirectory(uploadDir.getPath(), zipPath );

                // check zip path again, zip success or not and zip limitation
                zipFile = new File( zipPath );

                if( checkZipFile( zipFile )) {
                    // success to create zip file

                    TraceLog.logVerboseTagged("LogFileZipRun", "压缩成功 " + zipPath);

                    // Set before toJson so the queued payload carries the zip location.
                    config.logZipPath = zipPath;

                    // Queues the serialized config under the "sendQueueLogFile" tag, the same tag
                    // the delayed QueueSender is created with below.
                    CrashUploader.sendCrashReportWithData(StatisticsService.getInstance().getDeviceInfo().toString(),
                            "sendQueueLogFile", config.toJson(), "" );

                    // 压缩成功后删除packageInfo.json
                    LogFileHelper.deleteRecursively( packageInfoFile );

                    TraceLog.logVerboseTagged("LogFileZipRun", "删除packageInfo.json,是否删除成功？"
                            + !packageInfoFile.exists() );

                    notifyResult( CloudytraceLogFileUploadListener.UploadLogFileResult.ZIP_SUCCESS );

                    // For non-urgent logs, nextInt(60) draws a whole number of seconds that is
                    // multiplied by 1000 for postDelayed, so a draw of 37 posts the sender after
                    // 37000 ms. Urgent logs keep 0 and are posted at once.
                    int delaySeconds = 0;
                    // 非紧急消息随机延迟发送，紧急消息立即发送
                    if( ! config.sendImmediately ){
                        Random r = new Random();
                        delaySeconds = r.nextInt(60); // 0-59s内延迟
                        TraceLog.logVerboseTagged("LogFileZipRun", "非紧急日志，延迟 " + delaySeconds + "s发送" );
                    }
                    // 延迟自动上传
                    StatisticsService.getInstance().getMainHandler().postDelayed(new SafeRunnable() {
                        @Override
                        public void doWork() {
                            // The main handler only times the delay; the upload itself is passed
                            // to the HTTP executor pool rather than run on the handler's thread.
                            ExecutorPools.getHttpExecutor().execute(
                                    new QueueSender("sendQueueLogFile", listener));
                        }
                    }, delaySeconds * 1000);
                    // Returning here skips the cleanup below, which would otherwise delete the zip
                    // before the queued sender reads it.
                    return;

                } else {
                    // zip failed or too large
                    TraceLog.logErrorTagged("LogFileZipRun", "压缩包大小超过限制");
                }
            }
        } catch ( Exception e) {
            // Every exception is reported as ZIP_FAILED, even one thrown after a step has already
            // notified, so the listener can receive two results in one run.
            notifyResult( CloudytraceLogFileUploadListener.UploadLogFileResult.ZIP_FAILED );
            TraceLog.logException("LogFileZipRun", e);
        }

        // 删除Zip文件和packageInfo.json
        if( null != zipFile ){
            // zipFile is assigned only after zipping was attempted, so it is non-null here only
            // when the zip failed its check or a later step threw.
            LogFileHelper.deleteRecursively(zipFile);
            TraceLog.logVerboseTagged("LogFileZipRun", "开始删除zip包 " + zipFile + ":" + !zipFile.exists());
        }

        if( null != packageInfoFile ){
            // packageInfoFile is non-null whenever the write returned a path, even if no file then
            // existed at it.
            LogFileHelper.deleteRecursively( packageInfoFile );
            TraceLog.logVerboseTagged("LogFileZipRun", "开始删除packageInfo.json: " + packageInfoFile + ":" + !packageInfoFile.exists());
        }
    }
}
