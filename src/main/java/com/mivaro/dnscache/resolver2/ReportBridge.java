/*
 * Bridges reporting calls to an analytics SDK found by reflection when the class loads. When the
 * SDK is absent, the calls become no-ops and openConnection falls back to plain
 * URL.openConnection. reportZdnsData, reportDiff and sendDefaultCustomData all funnel into
 * sendCustomData, which passes level, key, value and flag to setCustomData. postHostCheck and
 * openConnection use the other two bound methods. The bound classes and methods are set only in
 * the static initializer, so each guard reflects what was found at load time.
 */
package com.mivaro.dnscache.resolver2;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 数据上报桥接器
 * 
 */
public final class ReportBridge {
    
    /** 上报类 */
    private static Class reportClass;
    
    private static Class proxyClass;
	
	private static Method reportMethod;

	private static Method postCheckMethod;
	
    private static Method openConnectionMethod;
    
    
    /**
     * Keys that sendCustomData drops whenever the instrumented openConnection is bound.
     */
    private static List whitelistKeys;
    
    /**
     * 用来记录发生次数
     */
    public static ConcurrentHashMap pendingCounts = new ConcurrentHashMap();

	static {

		whitelistKeys = Arrays.asList("snmaahttpdns_reqerr", "snmaahttpdns_request");

		// Binds the analytics SDK when the app carries it; without it every report is a no-op.
		try {
			reportClass = Class.forName("com.mivaro.statistics.CloudytraceStatisticsProcessor");
			reportMethod = reportClass.getMethod("setCustomData", String.class, String.class, Object.class, boolean.class);
			postCheckMethod = reportClass.getMethod("postNetcheck", String.class, int.class, String.class, boolean.class);
			proxyClass = Class.forName("com.mivaro.statistics.tools.SNInstrumentation");
			openConnectionMethod = proxyClass.getMethod("openConnection", URL.class);
		} catch (Throwable e) {
			HttpDnsUtils.debugWithTag("Reflect", "analytics SDK not bound: " + e);
		}

	}

	
	/**
	 * z_dns上报的信息
	 * 
	 * @param data
	 *            封装的信息
	 */
	public static void reportZdnsData(Map data){
		if (reportClass != null && reportMethod != null) {
			sendCustomData("info", "snmaahttpdns_zdns", data, true);
		}
	}
	
	/**
	 * httpdns解析得到的ip,本地dns解析得到的ip进行上报
	 * @param domain 域名
	 * @param ipHttpList httpdns解析得到的ip
	 * @param ipList 本地dns解析得到的ip
	 * @param diff 是否相同
	 */
	public static void reportDiff(String domain,List ipHttpList,List ipList,boolean diff){
		if (reportClass != null && reportMethod != null) {
			int count;
			// Counts calls per domain. With the bound of 1, only the first call for a domain is
			// reported, and a second call sees count 2 and is skipped.
			if (pendingCounts.get(domain) == null) {
                pendingCounts.put(domain, 1);
                count = 1;
            } else {
                count = ((Integer) pendingCounts.get(domain)).intValue() + 1;
                pendingCounts.put(domain, count);
            }
			// 每个域名只上报1次
			int upperBoundOfNc = 1;
			if(count <= upperBoundOfNc){
				HttpDnsUtils.debugWithTag("DNSCache", "snmaahttpdns_diff.....ipHttpList = "+ipHttpList+", ipList ="+ipList);
				// diff is sent as 1 or 0, and both IP lists are sent as comma-joined strings.
				Map diffInfo = HttpDnsUtils.mapOf(
							"domain", domain,
							"httpdns", HttpDnsUtils.joinWithComma(ipHttpList),
							"localdns", HttpDnsUtils.joinWithComma(ipList),
							"diff", diff ? 1 : 0);
				sendCustomData("info", "snmaahttpdns_diff", diffInfo, true);
			}
		}
	}

    /**
     * 发送自定义的数据
     * 
     * @param level
     *            日志级别
     * @param key
     *            上报数据的key
     * @param value
     *            上报的数据
     */
    public static void sendDefaultCustomData(String level, String key, Map value) {
        sendCustomData(level, key, value, true);
    }

	/**
	 * 发送自定义日志
	 * 
	 * @param level
	 *            日志级别，"warn" "info" "debug"...
	 * @param key
	 *            日志对应 key值
	 * @param value
	 *            日志值
	 * @param uploadOfflineData
	 *            透传给上报方法的开关
	 */
	public static void sendCustomData(String level, String key, Object value, boolean uploadOfflineData) {
		if ((reportClass != null) && reportMethod != null && null != key) {
			try {
				// Sends unless the key is whitelisted while the proxy is bound. With
				// openConnectionMethod set, "snmaahttpdns_reqerr" and "snmaahttpdns_request" are
				// dropped; without it, every non-null key goes through.
				if (!openUrlConnectionMethod() || !whitelistKeys.contains(key)) {
					HttpDnsUtils.debugWithTag("DNSCache", "sendCustomData...key = " + key);
					reportMethod.invoke(reportClass, level, key, value, uploadOfflineData);
				}

			} catch (IllegalAccessException e) {
				HttpDnsUtils.errorWithTag("Reflect", "IllegalAccessException occurred");
			} catch (IllegalArgumentException e) {
				HttpDnsUtils.errorWithTag("Reflect", "IllegalArgumentException occurred");
			} catch (InvocationTargetException e) {
				HttpDnsUtils.errorWithTag("Reflect", "InvocationTargetException occurred");
			} catch (Exception e) {
				HttpDnsUtils.errorWithTag("Reflect", "invoke setCustomData failure." + e);
			}
		}
	}
        
    /**
     * 发送post检测消息
     * @param host 域名
     */
    public static void postHostCheck(String host) {
		if ((reportClass != null) && postCheckMethod != null) {
			try {
				HttpDnsUtils.debugWithTag("DNSCache", "postCheck...host = " + host);
				postCheckMethod.invoke(reportClass, "hdnsnc", 101,
						"http://" + host, Boolean.TRUE);
			} catch (IllegalAccessException e) {
				HttpDnsUtils.errorWithTag("Reflect", "IllegalAccessException occurred");
			} catch (IllegalArgumentException e) {
				HttpDnsUtils.errorWithTag("Reflect", "IllegalArgumentException occurred");
			} catch (InvocationTargetException e) {
				HttpDnsUtils.errorWithTag("Reflect", "InvocationTargetException occurred");
			} catch (Exception e) {
				HttpDnsUtils.errorWithTag("Reflect", "invoke postCheck failure." + e);
			}
		}
	}

	/**
	 * Returns the SDK's instrumented connection when it is bound. The three reflection failures
	 * caught here are logged and fall through to url.openConnection.
	 */
	public static URLConnection openConnection(URL url) throws IOException {

		URLConnection urlConnection;
		if (proxyClass != null && openConnectionMethod != null) {
			try {
				urlConnection = (URLConnection) openConnectionMethod.invoke(proxyClass, url);
				return urlConnection;
			} catch (IllegalAccessException e) {
				HttpDnsUtils.errorWithTag("Reflect", "IllegalAccessException occurred");
			} catch (IllegalArgumentException e) {
				HttpDnsUtils.errorWithTag("Reflect", "IllegalArgumentException occurred");
			} catch (InvocationTargetException e) {
				HttpDnsUtils.errorWithTag("Reflect", "InvocationTargetException occurred");
			}
		}
		urlConnection = url.openConnection();
		return urlConnection;
	}

	/**
	 * True only when the proxy openConnection method was found; sendCustomData uses it to decide
	 * whether whitelisted keys are dropped.
	 */
	private static boolean openUrlConnectionMethod() {
		boolean flag = false;
		if (openConnectionMethod != null){
			flag = true;
		}
		return flag;
	}

	
}
