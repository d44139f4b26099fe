/*
 * Collects device readings for statistics: memory, CPU load, Wi-Fi signal, screen size and
 * orientation, free storage, operator group and network type. Each method catches its own failures
 * and returns a neutral default such as zeros, an empty string or -1 instead of throwing. Below
 * Android O, CPU sampling reads /proc through readTotalCpuTime and readProcessCpuTime, which share
 * the static lastCpuStats with getCpuUsage. From Android O on, getCpuUsage runs top instead and
 * both readers return 0. Permission-gated lookups call hasPermission first.
 */
package app.device.monitor;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.content.PermissionChecker;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import ct0000.ct0001.tasks.StatisticsService;
import app.crash.TraceLog;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

@SuppressLint("MissingPermission")
public class DeviceInfo2 {

    /**
     * Holds the counters from the last successful /proc/stat read; getCpuUsage reads its idle
     * value right after each readTotalCpuTime call, so those two calls must stay paired in that
     * order.
     */
    public static CpuStats lastCpuStats = new CpuStats();
    public static Boolean cpuSupported;

    /**
     * 获取内存使用情况
     *
     * @return 内存信息(class_size/pss_size/total_size/avail_size), 单位:kB
     */
    public static long[] getMemoryUsage() {
        // The slots are memory class, own PSS, total RAM and available RAM, all in kB; any slot
        // that cannot be read stays 0.
        long[] memoryArray = new long[]{0, 0, 0, 0};
        try {
            Context context = StatisticsService.appContext;
            ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // The memory class is given in MB, so shifting it left by 10 converts it to kB, e.g.
            // 256 becomes 262144.
            if (mActivityManager != null) {
                // MB to kB
                memoryArray[0] = mActivityManager.getMemoryClass() << 10;
                // 应用本身申请的内存数量
                try {
                    // Querying only this process's pid returns a one-element array whose PSS is
                    // already in kB; a failure here is swallowed so the system-wide figures are
                    // still filled in.
                    Debug.MemoryInfo[] memoryInfo = mActivityManager.getProcessMemoryInfo(new int[]{android.os.Process.myPid()});
                    memoryArray[1] = memoryInfo[0].getTotalPss();
                } catch (Throwable ignored) {
                }

                ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
                mActivityManager.getMemoryInfo(info);
                // totalMem is read only above API 15, so on older releases slot 2 stays 0; the
                // right shift divides bytes by 1024, e.g. 3221225472 bytes becomes 3145728 kB.
                if (Build.VERSION.SDK_INT > 15) {
                    memoryArray[2] = info.totalMem >> 10;
                }
                // Byte to kB
                memoryArray[3] = info.availMem >> 10;
            }
        } catch (Throwable e) {
            TraceLog.logThrowable(e);
        }
        return memoryArray;
    }

    /**
     * 获取CPU使用情况
     *
     * @return CPU使用率(%), 取值范围0-100, 返回: float数组[应用CPU, 系统CPU]
     */
    public static float[] getCpuUsage() {
        // Slot 0 is this app's share and slot 1 the system-wide share, both as percentages; on
        // Android O and later slot 1 is always 0.
        float[] cores = new float[]{0F, 0F};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Process sh = null;
            try {
                // From Android O the /proc readers return 0, so the app's share comes from one run
                // of top instead, and the process is destroyed in finally whether or not parsing
                // succeeds.
                sh = Runtime.getRuntime().exec("top -m 20 -n 1");
                BufferedReader bf = new BufferedReader(new InputStreamReader(sh.getInputStream()));
                String line;
                int position = -1;
                while ((line = bf.readLine()) != null) {
                    line = line.trim();
                    // A line containing CPU is taken as the header, and the index of its CPU
                    // column is remembered so the same column can be read from this process's row.
                    if (line.contains("CPU")) {
                        final String[] splits = line.split("\\s+");
                        for (int i = 0; i < splits.length; i++) {
                            if (splits[i].contains("CPU")) {
                                position = i;
                                break;
                            }
                        }
                    } else if (position != -1 && line.startsWith(String.valueOf(android.os.Process.myPid()))) {
                        final String[] splits = line.split("\\s+");
                        if (splits.length > position) {
                            String cpu = splits[position];
                            // A trailing percent sign is cut off before parsing, e.g. 12.5%
                            // becomes 12.5.
                            if (cpu.endsWith("%")) {
                                cpu = cpu.substring(0, cpu.lastIndexOf("%"));
                            }
                            // The top figure is divided by the core count, e.g. 40 on 4 cores
                            // gives 10, and the loop stops at the first matching row.
                            cores[0] = Float.parseFloat(cpu) / Runtime.getRuntime().availableProcessors();
                            break;
                        }
                    }
                }
            } catch (IOException e) {
                ThrowableExtension.printStackTrace(e);
            } finally {
                if (sh != null) {
                    sh.destroy();
                }
            }
            cores[1] = 0F;
        } else {
            try {
                // Two samples taken 200 ms apart give the deltas; busy time is the total minus the
                // idle value that the preceding readTotalCpuTime call just stored.
                long cpuTime1 = readTotalCpuTime();
                long appTime1 = readProcessCpuTime();
                long sysTime1 = cpuTime1 - lastCpuStats.idle;
                try {
                    Thread.sleep(200);
                } catch (Exception e) {
                    //ignore
                }
                long cpuTime2 = readTotalCpuTime();
                long appTime2 = readProcessCpuTime();
                long sysTime2 = cpuTime2 - lastCpuStats.idle;
                // Example: totals 1000 then 1100 give 100 ticks; idle 800 then 870 makes busy time
                // 200 then 230, so the system share is 30; app time 50 then 55 gives 5; both
                // results are then clamped to 0 to 100.
                float cpuTime = cpuTime2 - cpuTime1;
                float appCpu = (appTime2 - appTime1) / cpuTime * 100;
                float sysCpu = (sysTime2 - sysTime1) / cpuTime * 100;
                cores[0] = appCpu < 0 ? 0 : appCpu > 100 ? 100 : appCpu;
                cores[1] = sysCpu < 0 ? 0 : sysCpu > 100 ? 100 : sysCpu;
            } catch (Throwable e) {
                // Any failure while sampling resets both values to 0 rather than returning a
                // partial result.
                cores = new float[]{0F, 0F};
                TraceLog.logThrowable(e);
            }
        }
        return cores;
    }

    /**
     * 读取系统CPU总执行时间
     *
     * @return 系统CPU总执行时间
     */
    public static long readTotalCpuTime() {
        // From Android O the method returns 0 without reading, which is why getCpuUsage uses the
        // top path there.
        long sysTime = 0L;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return sysTime;
        }
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/stat")), 1000);
            // 此处读数据是获取Cpu总体使用情况的
            String line = reader.readLine();
            reader.close();
            // The first line of /proc/stat starts with cpu followed by two spaces, so splitting on
            // single spaces leaves an empty entry at index 1 and the counters start at index 2.
            String[] cpuInfos = line.split(" ");
            lastCpuStats.user = Long.parseLong(cpuInfos[2]);
            lastCpuStats.nice = Long.parseLong(cpuInfos[3]);
            lastCpuStats.system = Long.parseLong(cpuInfos[4]);
            lastCpuStats.idle = Long.parseLong(cpuInfos[5]);
            lastCpuStats.iowait = Long.parseLong(cpuInfos[6]);
            lastCpuStats.irq = Long.parseLong(cpuInfos[7]);
            lastCpuStats.softirq = Long.parseLong(cpuInfos[8]);
        } catch (Throwable ignored) {
        }
        // The sum is built from lastCpuStats even when the read failed, so a failed read returns
        // the total from the last successful one, or 0 if none has succeeded.
        sysTime = lastCpuStats.user + lastCpuStats.nice
                + lastCpuStats.system + lastCpuStats.idle
                + lastCpuStats.iowait + lastCpuStats.irq
                + lastCpuStats.softirq;
        return sysTime;
    }

    /**
     * 读取当前进程CPU执行时间
     *
     * @return 当前进程CPU执行时间
     */
    public static long readProcessCpuTime() {
        long procTime = 0L;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return procTime;
        }
        try {
            int pid = android.os.Process.myPid();
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/" + pid + "/stat")), 1000);
            String line = reader.readLine();
            reader.close();
            String[] appInfos = line.split(" ");
            // In the proc stat layout, zero-based fields 13 to 16 are user time, system time and
            // the user and system time of waited-for children, all in clock ticks; any failure
            // returns 0.
            procTime = Long.parseLong(appInfos[13]) + Long.parseLong(appInfos[14])
                    + Long.parseLong(appInfos[15]) + Long.parseLong(appInfos[16]);
        } catch (Throwable ignored) {
        }
        return procTime;
    }

    /**
     * 获取Wifi的信号强度
     *
     * @param context 上下文
     * @return Wifi的信号强度, 单位:dbm
     */
    public static String getWifiRssi(Context context) {
        String rssi = "";
        try {
            WifiManager wifimanager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            // The RSSI int is turned into a string by concatenation; a missing service or
            // connection info throws into the catch and leaves the empty string.
            rssi = rssi + wifimanager.getConnectionInfo().getRssi();
        } catch (Exception e) {
            TraceLog.logException("DeviceUtils", e);
        }
        return rssi;
    }

    /**
     * 获取制造商信息
     *
     * @return 制造商信息
     */
    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * 获取屏幕总分辨率
     *
     * @param context 上下文
     * @return 分辨率, 格式: 宽x高(如:1024x1024)
     */
    public static String getScreenResolution(Context context) {
        try {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (wm == null) {
                return "";
            }
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            // Below API 17 only getSize is available, and it leaves out system decorations; from
            // API 17 getRealSize gives the full panel size.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                display.getSize(size);
            } else {
                display.getRealSize(size);
            }
            // A zero dimension falls back to DisplayMetrics, so callers still get width x height
            // text such as 1080x2340, or an empty string on failure.
            if (size.x == 0 || size.y == 0) {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                display.getMetrics(displayMetrics);
                return displayMetrics.widthPixels + "x" + displayMetrics.heightPixels;
            }
            return size.x + "x" + size.y;
        } catch (Throwable e) {
            TraceLog.logThrowable(e);
        }
        return "";
    }

    /**
     * 获取手机可用存储大小
     *
     * @return 手机可用存储大小, 单位: kB
     */
    public static long getAvailableStorage() {
        long storageSize = 0L;
        try {
            StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            // Block size times available blocks gives bytes, and the shift divides by 1024, e.g.
            // 4096-byte blocks times 1000 free blocks give 4000 kB.
            storageSize = (blockSize * availableBlocks) >> 10;
        } catch (Throwable e) {
            TraceLog.logException("DeviceUtils", e);
        }
        return storageSize;
    }

    /**
     * Counters parsed from the first line of /proc/stat, in clock ticks since boot; outside
     * readTotalCpuTime only idle is read.
     */
    public static class CpuStats {
        public long user;    //用户模式
        public long nice;    //低优先级用户模式
        public long system;  //系统模式
        public long idle;    //空闲任务的时间
        public long iowait;  //等待I/O的耗时
        public long irq;     //硬中断耗时
        public long softirq; //软中断耗时
    }

    /**
     * 获取运营商信息
     * <br>1中国移动, 2中国联通, 3中国电信, -1未知运营商</br>
     *
     * @param context 上下文
     * @return 运营商信息
     */
    public static int getOperatorType(Context context) {
        int operatorType = -1;
        // Without READ_PHONE_STATE the lookup is skipped and -1 is returned after a warning.
        if (!hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            TraceLog.logWarn("权限错误，请添加并授权android.permission.READ_PHONE_STATE");
        } else {
            try {
                TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // The SIM operator code is first mapped to one of nine indexes and then folded
                // into three groups that return 1, 2 or 3; an unmatched code keeps -1, and a null
                // code makes the string switch throw, which the catch also turns into -1.
                String iNumeric = telManager.getSimOperator();
                int opt = -1;
                switch (iNumeric) {
                    case "46000":
                        opt = 0;
                        break;
                    case "46002":
                        opt = 1;
                        break;
                    case "46004":
                        opt = 2;
                        break;
                    case "46001":
                        opt = 3;
                        break;
                    case "46006":
                        opt = 4;
                        break;
                    case "46009":
                        opt = 5;
                        break;
                    case "46003":
                        opt = 6;
                        break;
                    case "40005":
                        opt = 7;
                        break;
                    case "46011":
                        opt = 8;
                        break;
                    default:
                        break;
                }
                switch (opt) {
                    case 0:
                    case 1:
                    case 2:
                        operatorType = 1;
                        break;
                    case 3:
                    case 4:
                    case 5:
                        operatorType = 2;
                        break;
                    case 6:
                    case 7:
                    case 8:
                        operatorType = 3;
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                TraceLog.logException("DeviceUtils", e);
            }
        }
        return operatorType;
    }

    /**
     * @param context 上下文
     * @return 屏幕方向 横屏/竖屏
     */
    public static String getScreenOrientation(Context context) {
        // The resolution text is split on x and the two sides compared as numbers, e.g. 2340x1080
        // yields 横屏; an empty resolution or equal sides keep the 竖屏 default.
        String screenOrientation = "竖屏";
        String screenResolution = getScreenResolution(context);
        if (!TextUtils.isEmpty(screenResolution)) {
            String[] wh = screenResolution.split("x");
            if (Integer.valueOf(wh[0]) > Integer.valueOf(wh[1])) {
                screenOrientation = "横屏";
            }
        }
        return screenOrientation;
    }

    /**
     * 获取网络模式信息
     *
     * @param context 上下文
     * @return 网络模式信息, 无网络 WIFI 2G 3G 4G 其他
     */
    public static String getNetworkType(Context context) {
        String networkType = "";
        // A missing ACCESS_NETWORK_STATE permission returns the empty string, the same value as no
        // connection, so callers such as the connectivity receiver treat both as offline.
        if (!hasPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)) {
            TraceLog.logWarn("权限错误，请添加并授权android.permission.ACCESS_NETWORK_STATE");
            return networkType;
        }
        try {
            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            //获取当前网路状态，联网或是无网
            NetworkInfo activeInfo = connectivity.getActiveNetworkInfo();
            //判断网络类型
            if (activeInfo == null || !activeInfo.isConnectedOrConnecting()) {
                // A connecting network already counts as connected; only a missing or disconnected
                // network yields the empty string.
                return "";
            }
            switch (activeInfo.getType()) {
                // Ethernet is reported as WIFI too, so the result does not tell the two apart.
                case ConnectivityManager.TYPE_WIFI:
                case ConnectivityManager.TYPE_ETHERNET:
                    networkType = "WIFI";
                    break;
                case ConnectivityManager.TYPE_MOBILE:
                    // Mobile subtypes are grouped into 2G, 3G and 4G; LTE is the only 4G subtype,
                    // and any subtype not listed, including unknown, gives 其他.
                    int subtype = activeInfo.getSubtype();
                    switch (subtype) {
                        // 2G
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            networkType = "2G";
                            break;
                        // 4G
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            networkType = "4G";
                            break;
                        // 3G
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                            networkType = "3G";
                            break;
                        // Unknown
                        case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                        default:
                            networkType = "其他";
                            break;
                    }
                    break;
                default:
                    networkType = "其他";
                    break;
            }
        } catch (Exception e) {
            TraceLog.logException("DeviceUtils", e);
        }
        return networkType;
    }

    public static boolean hasPermission(Context mContext, String permission) {
        boolean isHasPermission = false;
        try {
            // Any failure during the check counts as not granted.
            isHasPermission =
                    PermissionChecker.checkSelfPermission(mContext, permission) == PermissionChecker.PERMISSION_GRANTED;
        } catch (Exception e) {
            TraceLog.logThrowable(e);
        }
        return isHasPermission;
    }

}
