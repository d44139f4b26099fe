/*
 * Collects device and app details for logging. It reads package version strings through the
 * PackageManager of the static Context con, finds the first IP address that is neither loopback
 * nor link-local, and reads the hardware address of the interface holding that IP. It also makes a
 * time tag and a multi-line base-info block. con must be set before any method that reads package
 * info is called. getFormattedAppLogInfo builds its block from an ApplogInfo once and returns the
 * same cached string on every later call, even when a different ApplogInfo is passed.
 */
package com.ixraren.protocols.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

import com.google.a.a.a.a.a.a_2;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;

public class InfoUtils {

    /**
     * 应用的版本名称
     */
    public static String appVersionName(String packageName) {

        String versionName = "";

        // An empty string is returned when the package is not found, because getPackInfo yields
        // null then.
        PackageInfo pi = getPackInfo(packageName);
        if (pi != null) {
            versionName = pi.versionName;
        }

        return versionName;
    }

    public static String appVesrionNameAndCode(String packageName) {

        String versionName = "";

        PackageInfo pi = getPackInfo(packageName);
        if (pi != null) {
            // Example: versionName "2.1" and versionCode 21 give "2.1_21".
            versionName = pi.versionName + "_" + pi.versionCode;
        }

        return versionName;
    }

    public static String appVesrionNameAndCode() {

        return appVesrionNameAndCode(con.getPackageName());
    }

    private static PackageInfo getPackInfo(String packageName) {

        PackageManager pm = con.getPackageManager();
        PackageInfo pi = null;
        try {
            // Flags 0 request basic package info only; a missing package is passed to a_2.a and
            // null is returned.
            pi = pm.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            a_2.a(e);
        }
        return pi;
    }

    /**
     * 获取本机的IP地址
     */
    public static String IPAddress() {

        String ip = "";

        try {

            // Walks every interface and address in enumeration order and returns the first match,
            // so the result may be IPv4 or IPv6 depending on that order; an empty string is
            // returned when nothing matches or a SocketException is thrown.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en
                    .hasMoreElements(); ) {

                for (Enumeration<InetAddress> ipAddr = en.nextElement()
                        .getInetAddresses(); ipAddr.hasMoreElements(); ) {

                    InetAddress inetAddress = ipAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()
                            && !inetAddress.isLinkLocalAddress()) {
                        return inetAddress.getHostAddress().toString();
                    }
                }

            }
        } catch (SocketException ex) {
        }

        return ip;
    }

    public static Context con = null;

    /**
     * 获取本机IP所在网卡的mac地址
     */
    public static String MacAddress() {

        String str = "";
        String res = "";

        try {
            // Resolves the IP string back to an address and asks which interface owns it; any
            // exception along the way goes to a_2.a and an empty string is returned.
            NetworkInterface nwi = NetworkInterface.getByInetAddress(InetAddress.getByName(IPAddress()));

            byte[] buf = nwi.getHardwareAddress();

            res = byte2hex(buf);

            return res;
        } catch (Exception e) {
            a_2.a(e);
        }


        return str;
    }

    /**
     * Writes each byte as two lowercase hex digits followed by a colon, then removes the trailing
     * colon: bytes 0x0A and 0xFF give "0a:ff".
     */
    private static String byte2hex(byte[] b) {


        StringBuffer sb = new StringBuffer(b.length);
        String sTemp;

        for (int i = 0; i < b.length; i++) {
            // Masking with 0xFF turns a negative byte such as -1 into 255, so the hex is "ff" and
            // not a sign-extended int.
            sTemp = Integer.toHexString(0xFF & b[i]);

            if (sTemp.length() == 1) {
                sb = sb.append("0").append(sTemp).append(":");

            } else {
                sb = sb.append(sTemp).append(":");

            }
        }

        sb.deleteCharAt(sb.length() - 1);

        String str = String.valueOf(sb);

        return str;

    }

    private static SimpleDateFormat format;

    public static String getTimeTag() {
        if (format == null) {
            // Created on first use and reused afterwards; the tag is month-day and 24-hour time in
            // square brackets followed by a space.
            format = new SimpleDateFormat("MM-dd HH:mm:ss");
        }

        return String.format("[%s] ", format.format(new Date(System.currentTimeMillis())));
    }

    private static final String TAG_BASE = "[BASE_INFO]";
    static private String baseInfo = null;


    public static String getFormattedAppLogInfo(ApplogInfo info) {
        if (baseInfo == null) {
            String[] logInfo = new String[64];
            logInfo[0] = getTimeTag() + TAG_BASE + "6.0.1.41-develop-OTTPLAYER-MAIN-SNAPSHOT";
            logInfo[1] = getTimeTag() + TAG_BASE + info.phoneName;
            logInfo[2] = getTimeTag() + TAG_BASE + "sdk_version:" + info.playerVersion;
            logInfo[3] = getTimeTag() + TAG_BASE + info.phoneVerison;
            logInfo[4] = getTimeTag() + TAG_BASE + info.appVersionCode;
            logInfo[5] = getTimeTag() + TAG_BASE + info.appVersionName;
            logInfo[6] = getTimeTag() + TAG_BASE + info.uuid;
            logInfo[7] = getTimeTag() + TAG_BASE + info.imei;
            // The IP line is looked up live through ProtocolNetworkUtils and is not taken from
            // info.
            logInfo[8] = getTimeTag() + TAG_BASE + "IP:" + ProtocolNetworkUtils.getIPAddress(true);
            logInfo[9] = getTimeTag() + TAG_BASE + info.mac;

            StringBuilder builder = new StringBuilder();
            // The start cost uses integer division into whole seconds: a start at 1000 ms and an
            // end at 4500 ms give 3 seconds.
            String startStr = String.format("start time:%s, start end:%s, start cost:%s, start type:%s"
                    , new java.sql.Date(info.startTime).toLocaleString()
                    , new java.sql.Date(info.startEndTime).toLocaleString()
                    , (info.startEndTime - info.startTime) / 1000 + " seconds"
                    , info.startType);

            builder.append(startStr);
            logInfo[10] = getTimeTag() + TAG_BASE + builder.toString();
            logInfo[11] = getTimeTag() + TAG_BASE + info.screenStr;
            // Unlike the other lines, this one has no time tag or base prefix.
            logInfo[12] = "release:" + Build.VERSION.RELEASE + "Model:" + android.os.Build.MODEL;

            // Lines are joined with CRLF, and the block begins with one, so it starts on a new
            // line when appended to a log message.
            baseInfo = "\r\n" + logInfo[0] + "\r\n" +
                    logInfo[1] + "\r\n" +
                    logInfo[2] + "\r\n" +
                    logInfo[3] + "\r\n" +
                    logInfo[4] + "\r\n" +
                    logInfo[5] + "\r\n" +
                    logInfo[6] + "\r\n" +
                    logInfo[7] + "\r\n" +
                    logInfo[8] + "\r\n" +
                    logInfo[9] + "\r\n" +
                    logInfo[10] + "\r\n" +
                    logInfo[11] + "\r\n" +
                    logInfo[12];
            LogUtils.d("APP--", "deviceInfo:" + baseInfo);
        }
        return baseInfo;
    }

    public static class ApplogInfo {
        public String uuid;
        public String phoneName;
        public String phoneVerison;
        public String playerVersion;
        public String appVersionCode;
        public String appVersionName;
        public String imei;
        public String mac;
        public long startTime;
        public long startEndTime;
        public String startType;
        public String screenStr;

        /**
         * Fills the fields from Build, PackageUtils, DeviceInfo, ProtocolNetworkUtils and the
         * display metrics. An exception stops the filling and leaves the remaining fields null,
         * and the instance is still returned for chaining.
         */
        public ApplogInfo init(Context context) {
            try {
                phoneName = "deviceinfo:" + android.os.Build.MANUFACTURER + "|" + android.os.Build.MODEL + "|" + android.os.Build.DEVICE;
                phoneVerison = "sdkversion:" + android.os.Build.VERSION.SDK;
                appVersionCode = "appcode:" + PackageUtils.getVersionCode(context);
                appVersionName = "appversion:" + PackageUtils.getVersionName(context);
                imei = String.format("IMEI:%s", DeviceInfo.getIMEI(context));
                mac = String.format("MAC:%s", ProtocolNetworkUtils.getMacAddress());
                playerVersion = "6.0.1.41-develop-OTTPLAYER-MAIN-SNAPSHOT";

                DisplayMetrics dm = context.getResources().getDisplayMetrics();
                // The diagonal in inches comes from Pythagoras on the physical width and height:
                // 1920 px and 1080 px at 160 dpi give sqrt(12² + 6.75²) ≈ 13.77.
                double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
                double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
                double screenInches = Math.sqrt(x + y);// 屏幕尺寸
                int width = dm.widthPixels;
                int height = dm.heightPixels;
                float density = dm.density;// 屏幕密度（像素比例：0.75/1.0/1.5/2.0）
                screenStr = "Screen inches:" + screenInches + ",widthPixels:" + width + ",heightPixels:" + height + ",density:" + density;
            } catch (Exception e) {

            }
            return this;
        }
    }
}
