/*
 * Static helpers used across the DNS code: string and list handling for hosts and IPs, request
 * signing, logging gated by HttpDnsConfig.enabled, and runtime probes that ask DnsResolver and
 * ActivityManager about the network and the process. Nothing is cached between calls; the only
 * static state is the public logTag and a precompiled IP pattern.
 */
package com.mivaro.dnscache.resolver2;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import com.mivaro.dnscache.HttpDnsConfig;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public final class HttpDnsUtils {

    /**
     * HttpRequester passes it as the bracketed prefix to debugWithTag; the Android log tag used
     * below is a separate fixed string.
     */
    public static String logTag = "HTTPDNS";

    public static String extractHost(String url) {
        if (url == null) {
            return "";
        }
        url = url.trim();
        String lowerCaseUrl = url.toLowerCase();
        if (lowerCaseUrl.startsWith("http://")) {
            // The search starts past the scheme, so the first slash found ends the host; with no
            // slash, -1 fails the check and the rest of the string is taken.
            int index = url.indexOf("/", 8);
            if (index > 7) {
                url = url.substring(7, index);
            } else {
                url = url.substring(7);
            }
        } else if (lowerCaseUrl.startsWith("https://")) {
            int index = url.indexOf("/", 9);
            if (index > 8) {
                url = url.substring(8, index);
            } else {
                url = url.substring(8);
            }
        } else {
            // No scheme: the text before the first slash after position 0 is kept, e.g. "a.com/x"
            // gives "a.com".
            int index = url.indexOf("/", 1);
            if (index > 1) {
                url = url.substring(0, url.indexOf("/", 1));
            }
        }
        return url;
    }

    /**
     * Signs with the current time in seconds: the MD5 input is path, time and a fixed key joined
     * by '+', and the output is "/utc/<time>/signature/<md5>". For path "/d" at time 1000 this
     * gives "/utc/1000/signature/" followed by the MD5 of "/d+1000+" plus the key; the path
     * appears only inside the hash.
     */
    public static String buildSignedPath(String path) {
        long curTime = System.currentTimeMillis() / 1000;
        String timeInfo = String.format("%s+%s+%s", path, curTime, "YOUR_SIGN_KEY");
        String sign = Md5Util.md5(timeInfo);
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("/utc/").append(curTime).append("/signature/").append(sign);
        return stringBuffer.toString();
    }

    /**
     * Checks shape only: the first branch accepts a hex form containing a colon as IPv6, the
     * second any run of digits and dots as IPv4, so "999.1" matches and no ranges are checked.
     */
    private static final Pattern ipPattern = Pattern.compile("([0-9a-fA-F]*:[0-9a-fA-F:.]*)|([\\d.]+)");

    public static boolean isIpAddress(String host) {
        return ipPattern.matcher(host).matches();
    }

    public static boolean isEmptyArray(Object[] array) {
        return array == null || array.length == 0;
    }

    /**
     * Ignores order and duplicates. With equal sizes it is true when each element of list1 is in
     * list2, so two empty lists match and [a,a] matches [a,b]. With different sizes it is true
     * when one non-empty list lies wholly inside the other: [a,b] vs [a] is true, [] vs [a] is
     * false.
     */
    public static boolean isSameIpList(List<String> list1, List<String> list2) {
        boolean res = false;
        if (list1.size() == list2.size()) {
            for (int i = 0; i < list1.size(); i++) {
                if (!list2.contains(list1.get(i))) {
                    return res;
                }
            }
            res = true;
        } else if (list2.size() > 0 && list1.containsAll(list2)) {
            res = true;
        } else if (list1.size() > 0 && list2.containsAll(list1)) {
            res = true;
        }
        return res;
    }

    /**
     * Logging is silent unless HttpDnsConfig.enabled is set; all four log helpers share the same
     * Android tag.
     */
    public static void debug(String msg) {
        if (HttpDnsConfig.enabled) {
            Log.d("SNHttpdns", msg);
        }
    }

    public static void debugWithTag(String tag, String msg) {
        if (HttpDnsConfig.enabled) {
            Log.d("SNHttpdns", "[" + tag + "]" + msg);
        }
    }

    public static void error(String msg) {
        if (HttpDnsConfig.enabled) {
            Log.e("SNHttpdns", msg);
        }
    }

    public static void errorWithTag(String tag, String msg) {
        if (HttpDnsConfig.enabled) {
            Log.e("SNHttpdns", "[" + tag + "]" + msg);
        }
    }

    /**
     * Builds a HashMap from alternating key and value arguments. An odd count returns an empty
     * map, a pair whose key is not a String is skipped, a repeated key keeps the later value, and
     * a null array is swallowed by the catch. Example: mapOf("a",1,2,3) yields {a=1}.
     */
    public static Map mapOf(Object... kvs) {
        Map map = new HashMap();
        try {
            if (kvs.length % 2 == 0) {
                for (int i = 0; i < kvs.length; i += 2) {
                    if (kvs[i] instanceof String) {
                        map.put(String.valueOf(kvs[i]), kvs[i + 1]);
                    }
                }
            }
        } catch (Exception e) {
            // empty
        }
        return map;
    }

    /**
     * Joins with commas and drops the trailing one, e.g. [a,b] gives "a,b"; null or empty gives
     * "", and a null element appears as "null".
     */
    public static String joinWithComma(List<String> list) {
        if (list == null || list.size() == 0) {
            return "";
        }
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            stringBuffer.append(list.get(i)).append(",");
        }
        if (stringBuffer.length() > 0) {
            stringBuffer.delete(stringBuffer.length() - 1, stringBuffer.length());
        }
        return stringBuffer.toString();
    }

    /**
     * IPV64 means addresses of both families were seen.
     */
    public enum IpType {
        IPV4, IPV6, IPV64
    }

    public static IpType detectNetIpType() {
        // Derive the network IP type from the address families the local DNS returns for a probe host
        InetAddress[] ips = DnsResolver.getLocalDns("probe.example");
        debug("checkNetIpType, ips = " + Arrays.asList(ips));
        boolean serverV4 = false;
        boolean serverV6 = false;
        for (InetAddress ip : ips) {
            if (ip instanceof Inet4Address) {
                serverV4 = true;
            } else if (ip instanceof Inet6Address) {
                serverV6 = true;
            }
        }
        // With no address of either family, such as an empty answer, the result stays at this IPV4
        // default.
        IpType ipType = IpType.IPV4;
        if (serverV4 && serverV6) {
            ipType = IpType.IPV64;
        } else if (serverV4 && !serverV6) {
            ipType = IpType.IPV4;
        } else if (!serverV4 && serverV6) {
            ipType = IpType.IPV6;
        }
        debug("netIpType = " + ipType);
        return ipType;
    }

    public static IpType resolveIpType(String ip) {
        // 当前host解析到的ip类型
        IpType ipType;
        // Only the first resolved address decides the type; a lookup failure is swallowed, leaves
        // this empty array and yields IPV4.
        InetAddress[] ips = new InetAddress[0];
        try {
            ips = DnsResolver.resolveAll(ip);
        } catch (UnknownHostException e) {
            // empty
        }
        if (!HttpDnsUtils.isEmptyArray(ips) && ips[0] instanceof Inet6Address) {
            ipType = IpType.IPV6;
        } else {
            ipType = IpType.IPV4;
        }
        return ipType;
    }

    // Returns true when the current process importance is neither foreground (100) nor visible (200)
    public static boolean isAppInForeground(Context context) {
        // A null context, a missing ActivityManager, a throwing process query or no entry for this
        // pid all lead to false.
        if (context == null)
            return false;

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = null;
        if (activityManager != null) {
            try {
                runningAppProcesses = activityManager.getRunningAppProcesses();
            } catch (Exception e) {
                // empty
            }
        }
        if (runningAppProcesses != null) {
            int pid = android.os.Process.myPid();
            for (ActivityManager.RunningAppProcessInfo appProcess : runningAppProcesses) {
                // Matched on pid, so only this process's own entry is inspected.
                if (appProcess.pid == pid) {
                    debug("appProcess.importance=" + appProcess.importance + ", if 200 or 100, think it foreground");
                    return appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
                }
            }
        }
        return false;
    }
}
