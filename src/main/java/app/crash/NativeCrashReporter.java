/*
 * Sets up native crash capture through the CloudytraceBreakpad library and later packages the
 * dumps it writes. initBreakpad needs an existing dump directory. sendNativeCrashes zips each dump
 * together with a newly written sysData.txt into the zip directory and deletes the dump once its
 * zip exists. It then deletes any zips that the uploader's shouldDelete accepts. hasPendingDumps
 * is set whenever either directory held files.
 */
package app.crash;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import ct0000.ct0001.tasks.StatisticsService;
import ct0000.ct0001.ct0000.database.LogFileHelper;
import app.device.monitor.DeviceInfo2;
import app.monitor.webview.CrashData;

import com.mivaro.statistics.CloudytraceLog;
import com.mivaro.statistics.nativecrash.BreakpadUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipOutputStream;

public class NativeCrashReporter {

    /**
     * Set to true by sendNativeCrashes when either directory has files, and never reset in this
     * class.
     */
    public static boolean hasPendingDumps = false;

    public static void initBreakpad(File dumpDir) {
        // On API 21 and above, a device counts as x86 only if it reports exactly one ABI and that
        // ABI is x86; before API 21, CPU_ABI decides. Such devices skip registration and only log
        // an error.
        boolean x86 = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (Build.SUPPORTED_ABIS.length == 1 && Build.SUPPORTED_ABIS[0].equalsIgnoreCase("x86")) {
                x86 = true;
            }
        } else {
            if (!TextUtils.isEmpty(Build.CPU_ABI) && Build.CPU_ABI.equalsIgnoreCase("x86")) {
                x86 = true;
            }
        }
        if (!x86) {
            // A null, missing or non-directory dumpDir throws IllegalArgumentException before the
            // library is loaded.
            if (dumpDir == null || !dumpDir.exists() || !dumpDir.isDirectory()) {
                throw new IllegalArgumentException("dumpDir is illegal.");
            } else {
                System.loadLibrary("CloudytraceBreakpad");
                // BreakpadUtil.loaded records whether registration succeeded.
                BreakpadUtil.loaded = BreakpadUtil.registerBreakpad(dumpDir.getAbsolutePath());
                if (BreakpadUtil.loaded) {
                    TraceLog.logVerboseTagged("CatchNativeCrashUnits", "Register Success!");
                } else {
                    TraceLog.logErrorAndReport("CatchNativeCrashUnits", "Register Failed!", true);
                }
            }
        } else {
            TraceLog.logErrorAndReport("CatchNativeCrashUnits", "breakpad not enabled on x86 (32bit) abi machine.", true);
        }
    }

    public static String getNativeDumpDir(Context context) {
        // Returns an empty string if the files directory is null; the result of mkdirs is not
        // checked.
        String ret = "";
        File dumpFileDir = context.getApplicationContext().getFilesDir();
        if (dumpFileDir != null) {
            ret = dumpFileDir.getAbsolutePath() + "/native_cloudytrace";
            dumpFileDir = new File(ret);

            if (!dumpFileDir.exists()) {
                dumpFileDir.mkdirs();
            }
        }

        return ret;
    }

    public static String getZipDumpDir(Context context) {
        String str = context.getApplicationContext().getFilesDir().getAbsolutePath() + "/native_dump_zip_cloudytrace";
        File dir = new File(str);
        if (!dir.exists()) {
            // mkdir creates only the last level, which is enough here because the files directory
            // is its parent.
            dir.mkdir();
        }
        return str;
    }

    public static void sendNativeCrashes(Context context, String sysData) {
        File zipDumpFileDir;
        String dumpDirPath = getNativeDumpDir(context);
        File dumpFileDir = new File(dumpDirPath);
        if (dumpFileDir.exists()) {
            File[] confArr = dumpFileDir.listFiles();
            if (confArr != null && confArr.length > 0) {
                hasPendingDumps = true;

                for (File dumpFile : confArr) {
                    // Every dump reuses the same sysData.txt path. The file is overwritten on each
                    // pass and deleted in finally, so each zip carries its own copy.
                    File confFile = new File(context.getFilesDir().getAbsolutePath(), "sysData.txt");

                    try {
                        List<File> files = new ArrayList<>();
                        // The dump file's modification time serves as both the crash time and the
                        // first part of the zip name.
                        String dumpStartTime = StatUtils.formatCompactTime(dumpFile.lastModified());

                        CrashData crashData = new CrashData();
                        crashData.createTime = dumpStartTime;
                        crashData.orientation = DeviceInfo2.getScreenOrientation(StatisticsService.appContext);
                        crashData.systemLog = StatUtils.encodeStringBase64(LogFileHelper.readLogcat());
                        crashData.userCustomLog = StatUtils.encodeStringBase64(CloudytraceLog.getLogs());
                        crashData.previousVersion = StatisticsService.getInstance().getStorage().getValueOrDefault("sysAppPreviousVersionName", "");
                        // The first line is the Base64 sysData, followed by the CrashData text
                        // with every substring "null" removed, including any inside values.
                        LogFileHelper.writeTextToFile(StatUtils.encodeStringBase64(sysData) + "\n" + crashData.toString().replace("null", ""), confFile, false);

                        files.add(confFile);
                        files.add(dumpFile);
                        StringBuilder nameBuilder = new StringBuilder();
                        String deviceId = StatisticsService.getInstance().getStorage().getValueOrDefault("sysDeviceID", "");
                        // The zip name is "<time>-<deviceId>-1.zip"; an empty device id gives
                        // "<time>--1.zip".
                        nameBuilder.append(dumpStartTime).append("-").append(deviceId).append("-").append(1).append(".zip");
                        String zipDumpFileDirPath = getZipDumpDir(context);
                        String fileName = nameBuilder.toString();
                        File dir = new File(zipDumpFileDirPath, fileName);
                        FileOutputStream fos = new FileOutputStream(dir);
                        ZipOutputStream zos = new ZipOutputStream(fos);
                        int count1 = files.size();
                        for (int i = 0; i < count1; ++i) {
                            File file = files.get(i);
                            LogFileHelper.zipFileEntry(file, zos, "");
                        }
                        zos.close();
                        fos.close();
                        // The dump is deleted only once its zip file exists. After a failure or an
                        // exception, it stays in place for the next call.
                        if (dir.exists()) {
                            dumpFile.delete();
                        } else {
                            TraceLog.logErrorAndReport("CatchNativeCrashUnits", "Zip Files failed!!", true);
                        }
                    } catch (Throwable t) {
                        TraceLog.logExceptionAndReport("CatchNativeCrashUnits", t, true);
                    } finally {
                        if (confFile.exists()) {
                            confFile.delete();
                        }
                    }
                }
            }
        }
        // This sweep runs even when the dump directory is missing, so zips left from earlier calls
        // are still considered.
        zipDumpFileDir = new File(getZipDumpDir(context));
        if (zipDumpFileDir.exists()) {
            File[] confArr = zipDumpFileDir.listFiles();
            if (confArr != null && confArr.length > 0) {
                hasPendingDumps = true;

                for (File dumpFile : confArr) {
                    if (StatisticsService.getInstance().getUploader().shouldDelete(dumpFile)) {
                        dumpFile.delete();
                    }
                }
            }
        }

    }
}
