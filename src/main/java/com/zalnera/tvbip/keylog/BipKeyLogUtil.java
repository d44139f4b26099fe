/*
 * Static helpers that read device, network, package and ROM information for the key log fields.
 * init must store a Context before any helper that uses sCtx runs. getDeviceID builds a lasting
 * identifier: it tries the memory copy, then shared preferences, and otherwise takes a SHA-1 hex
 * of telephony ID, Android ID, serial and Wi-Fi MAC, joins it with '|' to a MAC from sysfs or
 * Wi-Fi, and stores the result. ROM name, version, type and channel come from Build.ID and from
 * system properties read by reflection.
 */
package com.zalnera.tvbip.keylog;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.zalnera.tvbip.SysCacheFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Formatter;

public final class BipKeyLogUtil
{
    /**
     * 获取设备类型
     */
    public static int getDeviceType()
    {
        int type = BipKeyLogConstant.DEVICE_TYPE_UNKNOWN;
        String id = Build.ID;

        // An id starting with BUILDID_PPBOX1S also starts with BUILDID_PPBOX1, and both map to
        // PPBOX1S. A BUILDID_PPBOXMINI id differs from BUILDID_PPBOX1 right after the shared five
        // letters, so it reaches the second test.
        if (id.startsWith(BUILDID_PPBOX1) || id.startsWith(BUILDID_PPBOX1S))
        {
            type = BipKeyLogConstant.DEVICE_TYPE_PPBOX1S;
        }
        else if (id.startsWith(BUILDID_PPBOXMINI))
        {
            type = BipKeyLogConstant.DEVICE_TYPE_PPBOXMINI;
        }

        return type;
    }

    public static void init(Context ctx)
    {
        sCtx = ctx;
    }

    // 计算 SHA-1 摘要的十六进制字串
    private static final String getMD5String(String str) throws NoSuchAlgorithmException
    {
        MessageDigest s_digest = MessageDigest.getInstance("SHA-1");
        // getBytes uses the platform default charset. Each of the 20 digest bytes is formatted by
        // %02x as two lowercase hex digits, giving a 40-character string.
        byte[] md5str = s_digest.digest(str.getBytes());
        Formatter f = new Formatter();
        try
        {
            for (byte b : md5str)
            {
                f.format("%02x", b);
            }

            return f.toString();
        }
        finally
        {
            f.close();
        }
    }

    public final static String generateUUID()
    {
        TelephonyManager tm = (TelephonyManager) sCtx.getSystemService(Context.TELEPHONY_SERVICE);
        String strDeviceId = tm.getDeviceId();
        // Each null part is replaced by an empty string, so the joined source never contains the
        // text null.
        if (strDeviceId == null)
            strDeviceId = "";

        String androidID = Settings.Secure.getString(sCtx.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidID == null)
            androidID = "";

        String serial = null;
        // From SDK 9 on, Build.SERIAL is read directly with a null guard. Older versions go
        // through getDeviceSerial, which returns the same field with no guard.
        if (Build.VERSION.SDK_INT >= 9)
        {
            serial = Build.SERIAL;
            if (serial == null)
                serial = "";
        }
        else
            serial = BipKeyLogUtil.getDeviceSerial();

        WifiManager wm = (WifiManager) sCtx.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wInfo = wm.getConnectionInfo();

        String address = null;
        if (wInfo != null)
        {
            address = wInfo.getMacAddress();
            if (address == null)
                address = "";
        }
        else
            address = "";

        String deviceId = null;
        try
        {
            // The source is empty only when all four parts are empty. In that case SysCacheFactory
            // supplies the digest input instead.
            String source = strDeviceId + androidID + serial + address;
            // 无任何设备信息时改用随机 UUID
            deviceId = getMD5String(source.length() == 0 ? new SysCacheFactory(sCtx).getRandomUUID() : source);
        }
        catch (NoSuchAlgorithmException e)
        {
            // When SHA-1 is unavailable, the method returns null.
            e.printStackTrace();
        }

        return deviceId;
    }

    /**
     * Opened lazily and shared by the read and write helpers below. The private file cm_util holds
     * the device ID under the key sp_did.
     */
    private static SharedPreferences sSp;
    private static final String SP_FILE_NAME = "cm_util";
    private static final String SP_DEVICE_ID = "sp_did";
    public static final String BUILDID_PPBOX1 = "ppbox1";
    public static final String BUILDID_PPBOX1S = "ppbox1s";
    public static final String BUILDID_PPBOXMINI = "ppboxmini";

    /**
     * In-memory copy of the device ID. Once it is non-empty, getDeviceID returns it without
     * touching preferences or hardware.
     */
    public static String sUUID = null;
    private static Context sCtx;

    private static String getDeviceIDFromFile(Context context)
    {
        if (sSp == null)
            sSp = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
        return sSp.getString(SP_DEVICE_ID, null);
    }

    private static void setDeviceIDIntoFile(Context context, String deviceId)
    {
        if (sSp == null)
            sSp = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
        // commit writes synchronously, so the new ID is stored before getDeviceID returns it.
        sSp.edit().putString(SP_DEVICE_ID, deviceId).commit();
    }

    public static String getDeviceID()
    {
        String deviceId = null;

        // Lookup order is memory, then preferences, then generation. An empty stored string counts
        // as missing and leads to a new ID.
        if (!TextUtils.isEmpty(sUUID))
        {
            return sUUID;
        }

        // 从文件中获取
        deviceId = getDeviceIDFromFile(sCtx);
        if (!TextUtils.isEmpty(deviceId))
        {
            sUUID = deviceId;
            return deviceId;
        }

        // 从各种参数中读取相关信息，生成该参数
        deviceId = generateUUID();

        // 再获取MAC地址，拼接成一个字串
        String macAddress = BipKeyLogUtil.getMacAddress(sCtx);

        // The stored form is the 40-digit digest, a '|', then the MAC. If no MAC is found, the
        // string ends with the '|'.
        deviceId += "|" + macAddress;

        // 将新生成的参数写入到文件中，目的是要记住，下次不需要再参数获取计算
        setDeviceIDIntoFile(sCtx, deviceId);
        sUUID = deviceId;
        return deviceId;
    }

    public static String getMacAddress(Context context)
    {
        String ret = null;
        // eth0 is tried first, then wlan0 from sysfs, then the Wi-Fi service. A later source is
        // used only when the earlier one gave null or empty, and the last one returns an empty
        // string rather than null.
        ret = getMacAddrInFile("/sys/class/net/eth0/address");

        // 获取无线网的MAC
        if (TextUtils.isEmpty(ret))
        {
            ret = getMacAddrInFile("/sys/class/net/wlan0/address");
        }

        if (TextUtils.isEmpty(ret))
        {
            ret = getWifiMacAddress(context);
        }

        return ret;
    }

    @SuppressWarnings("resource")
    private static String getMacAddrInFile(String path)
    {
        String result = null;
        FileInputStream fileInputStream = null;
        try
        {
            File file = new File(path);
            fileInputStream = new FileInputStream(file);

            BufferedReader in = new BufferedReader(new InputStreamReader(fileInputStream));
            result = in.readLine();
            // Spaces are removed from the returned value. Dashes and colons are removed only for
            // the all-zero test, so a returned MAC keeps its separators. An empty first line also
            // matches 0* and gives null.
            result = result.replaceAll(" ", "");

            String compressResult = result.replaceAll("-", "");
            compressResult = compressResult.replaceAll(":", "");
            String pattern = "0*";
            // 全零地址视为无效
            if (compressResult.matches(pattern))
                result = null;
        }
        catch (Exception e)
        {
            // Any failure gives null, including a missing file or an empty file whose readLine
            // returns null.
            result = null;
        }
        finally
        {
            if (fileInputStream != null)
            {
                try
                {
                    fileInputStream.close();
                }
                catch (IOException e)
                {
                    // 忽略关闭失败
                }
            }
        }

        return result;
    }

    private static String getWifiMacAddress(Context context)
    {
        String mac = "";
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wInfo = wm.getConnectionInfo();
        if (wInfo != null)
        {
            if (wInfo.getMacAddress() != null)
                mac = wInfo.getMacAddress();
            else
                mac = "";
        }
        else
        {
            mac = "";
        }

        return mac;
    }

    /**
     * 获取当前应用的版本号
     **/
    public static String getAppVersion()
    {
        return getAppVersion(sCtx.getPackageName());
    }

    /**
     * 获取pkg名的版本号
     **/
    public static String getAppVersion(String packageName)
    {
        PackageManager pm = sCtx.getPackageManager();
        PackageInfo pi = null;
        try
        {
            pi = pm.getPackageInfo(packageName, 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        // An unknown package gives an empty string, which couldReadLoginInfo treats as not
        // readable.
        return pi == null ? "" : pi.versionName;

    }

    // 获取 manifest 中的 meta-data 值，缺省为 000000
    public static String getMetaData(String key)
    {
        String channelValue = getMetaData(sCtx, key);

        return channelValue == null ? "000000" : channelValue;
    }

    public static String getMetaData(Context context, String key)
    {
        try
        {
            ApplicationInfo info =
                    context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // If the manifest declares no meta-data, info.metaData is null. The resulting
            // exception is caught and null is returned, just as for a missing key.
            Object object = info.metaData.get(key);
            if (object != null)
            {
                return object.toString();
            }
            else
            {
                Log.w("BipUtils", "getMetaData   " + key + "   failed!");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }

    // 获取系统属性
    public static String getSystemPropty(String key)
    {
        String str = null;
        Class<?> pClass = null;
        Method m = null;

        try
        {
            if (pClass == null)
                pClass = Class.forName("android.os.SystemProperties");
            if (m == null)
                m = pClass.getDeclaredMethod("get", new Class<?>[] { String.class });
            // SystemProperties.get is static, so invoke ignores the receiver passed here. Any
            // reflection failure returns null.
            str = (String) m.invoke(pClass, new Object[] { key });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return str;
    }

    // 获取rom 名称
    public static String getRomName()
    {
        String id = Build.ID;
        // Returns the text before the first underscore, e.g. abc_r_1 gives abc.
        return id == null ? "" : id.substring(0, id.indexOf('_'));
    }

    // 获取rom 版本号
    public static String getRomVersion()
    {
        String id = Build.ID;
        String version;
        // The version is what follows _r_ when present, otherwise what follows the first
        // underscore, so abc_r_1.2 and abc_1.2 both give 1.2. With no underscore, indexOf gives
        // -1, the start index becomes 0, and the whole id is returned.
        if (id.contains("_r_"))
        {
            version = id.substring(id.indexOf("_r_") + 3);
        }
        else
        {
            version = id.substring(id.indexOf("_") + 1);
        }

        return version;

    }

    // 获取rom类型, m3, mx, m8
    public static int getRomType()
    {
        // Reads ro.build.id through getSystemPropty rather than Build.ID. The ppbox_r prefix maps
        // to M3 and ppbox1s_r to MX; anything else, including ppboxmini ids, falls to M8.
        String id = getSystemPropty("ro.build.id");

        if (id.startsWith("ppbox_r"))
        {
            return BipKeyLogConstant.ROM_TYPE_M3;
        }
        else if (id.startsWith("ppbox1s_r"))
        {
            return BipKeyLogConstant.ROM_TYPE_MX;
        }
        else
        {
            return BipKeyLogConstant.ROM_TYPE_M8;
        }
    }

    // 获取rom渠道号，需要获取系统hide属性，使用反射
    public static String getRomChannel()
    {
        String channel = getSystemPropty(BipKeyLogConstant.CHANNEL_PATH);
        // A missing or empty property falls back to a fixed channel chosen by ROM type: MX gets
        // one string and every other type the other.
        if (channel == null || TextUtils.isEmpty(channel))
        {

            if (getRomType() == BipKeyLogConstant.ROM_TYPE_MX)
            {
                channel = "ppbox_2001";
            }
            else
            {
                channel = "ppbox_1001";
            }
        }

        return channel;
    }

    /** is network connected. **/
    public static boolean isNetworkConnected()
    {
        ConnectivityManager manager = (ConnectivityManager) sCtx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // The test is whether the network is available, not whether it is connected. A null active
        // network counts as no network.
        return info != null ? info.isAvailable() : false;
    }

    // 得到 网络类型
    public static int getNetworkType()
    {
        // Checks run in priority order: network type 9, then Wi-Fi, then any active network. A
        // device with both type 9 and Wi-Fi available reports NETWORK_TYPE_ETHERNET.
        return isNetworkConnected(9)
                ? BipKeyLogConstant.NETWORK_TYPE_ETHERNET
                : isNetworkConnected(ConnectivityManager.TYPE_WIFI)
                        ? BipKeyLogConstant.NETWORK_TYPE_WIFI
                        : isNetworkConnected()
                                ? BipKeyLogConstant.NETWORK_TYPE_OTHER
                                : BipKeyLogConstant.NETWORK_TYPE_NONE;
    }

    /** Is network connected. **/
    public static boolean isNetworkConnected(int type)
    {
        ConnectivityManager manager = (ConnectivityManager) sCtx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getNetworkInfo(type);
        return info != null ? info.isAvailable() : false;
    }

    /**
     * Fixed value, so every log reports a remote control as the controller.
     */
    public static int getControllerType()
    {
        return BipKeyLogConstant.CONTROL_TYPE_REMOTE_CONTROL;
    }

    public static String getDeviceSerial()
    {
        return Build.SERIAL;
    }

    private static boolean couldReadLoginInfo()
    {
        String pkg = "com.ixraren.launcher";
        String launcherVersion = getAppVersion(pkg);
        Log.e("couldReadLoginInfo", "launcherVersion=" + launcherVersion);

        boolean isReadable = false;
        if (!TextUtils.isEmpty(launcherVersion))
        {
            try
            {
                // Only the first character of the launcher's version name is parsed. For example,
                // 2.0.1 gives 2 and is readable, while 1.9 and 10.3 both give 1 and are not. A
                // non-digit first character is caught as not readable.
                int version = Integer.valueOf(launcherVersion.substring(0, 1));
                if (version > 1)
                {
                    isReadable = true;
                }
                else
                {
                    isReadable = false;
                }
            }
            catch (NumberFormatException e)
            {
                isReadable = false;
            }
        }

        return isReadable;
    }

    /**
     * Fixed value, so every startup log reports a normal start.
     */
    public static int getStartType()
    {
        return BipKeyLogConstant.STARTUP_TYPE_NORMAL;
    }
}
