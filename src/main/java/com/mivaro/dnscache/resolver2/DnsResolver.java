/*
 * Resolves host names in several ways and checks the answers. lookupRecords queries through
 * dnsjava, optionally against a given server. resolveAll and getLocalDnsWithTimeout use the system
 * resolver; the latter runs on a TaskExecutor worker bounded by a timeout. checkZdns compares a
 * TXT record fetched by queryTxtRecord with an MD5 signature built from the system resolver's
 * addresses, sets DnsCacheManager's autoRefresh flag from the result and reports mismatches
 * through ReportBridge. checkHijack and isLocalHost flag loopback or wildcard answers and names.
 */
package com.mivaro.dnscache.resolver2;

import android.text.TextUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.xbill.DNS.ARecord;
import org.xbill.DNS.Lookup;
import org.xbill.DNS.Record;
import org.xbill.DNS.SimpleResolver;
import org.xbill.DNS.TXTRecord;
import org.xbill.DNS.TextParseException;
import org.xbill.DNS.Type;

import com.mivaro.dnscache.DnsCacheManager;
import com.mivaro.dnscache.task.LocalDnsTask;
import com.mivaro.dnscache.task.TaskExecutor;
import com.mivaro.dnscache.model.HostAddresses;

/**
 * dns解析类
 * 
 *
 */
public final class DnsResolver {
    
    /**
     * Lazily created in getInstance; every other member of the class is static and does not touch
     * it.
     */
    private static DnsResolver instance;
    
    public static DnsResolver getInstance() {
        if (instance == null) {
            instance = new DnsResolver();
        }
        
        return instance;
    }
    
    /**
     * A match sets autoRefresh to true, and a mismatch sets it to the inverse of the config's
     * zdnsHostJudge and reports domain, TXT value and local IPs. Any throwable is only logged
     * under the "zdnsCheck" tag.
     */
    public static void checkZdns(String domain) {
        try {
            String dnsValue = queryTxtRecord(domain);
            String localvalue = "";
            String localIps = "";
            String[] localSignature = getLocalSignature(domain);
            localvalue = localSignature[0];
            // localSignature[0] is null when the system lookup returned nothing, and
            // TextUtils.isEmpty treats that as empty. Together with the "error" marker from
            // queryTxtRecord, either failure leaves autoRefresh untouched.
            if(!TextUtils.isEmpty(localvalue) && !dnsValue.equals("error")){
                if(localvalue.equals(dnsValue)){
                    DnsCacheManager.getInstance().autoRefresh = true;
                }else{
                    //false:还原在配置回来的autorefresh状态
                    if(DnsCacheManager.getInstance().getConfig().zdnsHostJudge){
                        DnsCacheManager.getInstance().autoRefresh = false;
                    }else{
                        DnsCacheManager.getInstance().autoRefresh = true;
                    }
                    localIps = localSignature[1];
                    HttpDnsUtils.debugWithTag("zdnsCheck", "localvalue:" + localvalue + "  dnsvalue:" + dnsValue );
                    //zdns解析出的txt记录与本地解析出的ip上报
                    ReportBridge.reportZdnsData(HttpDnsUtils.mapOf("domain", domain, "txtrecord", dnsValue,"localip",localIps));
                }
            }
        } catch (Throwable e) {
            HttpDnsUtils.debugWithTag("zdnsCheck", e.toString());
        }
    }

    /**
     * 获取dnsserver解析到的ip算出的sign
     * @param domain 域名
     * @return
     */
    private static String[] getLocalSignature(String domain) {
        String localName = "";
        String localip = "";
        // Starts empty so a failed lookup falls through to an array holding two nulls.
        InetAddress[] allByName = new InetAddress[0];
        try {
            allByName = InetAddress.getAllByName(domain);
        } catch (UnknownHostException e1) {
            HttpDnsUtils.error("SnHttpDns localdns reslove domain failure. " + e1);
        }

        // Index 0 holds the MD5 signature and index 1 the comma-joined addresses.
        String[] localSign = new String[2];
        if (allByName != null && allByName.length > 0) {
            String[] ips = new String[allByName.length];
            for (int i = 0; i < allByName.length; i++) {
                ips[i] = allByName[i].getHostAddress();

            }
            for (int i = 0; i < ips.length; i++) {
                // 每段数字前补零
                ips[i] = ips[i].replaceAll("(\\d+)", "00$1");
                // 每段数字保留三位，便于排序
                ips[i] = ips[i].replaceAll("0*(\\d{3})", "$1");
            }
            // 多个ip排序
            Arrays.sort(ips);
            StringBuilder sb = new StringBuilder("");
            StringBuffer sb2 = new StringBuffer("");
            // The hashed text is "@httpdns", then the restored addresses joined with no separator,
            // then "signature#". For the two addresses above it is
            // "@httpdns9.1.1.110.0.0.2signature#".
            sb.append("@").append("httpdns");
            for (int i = 0; i < ips.length; i++) {
                // 排序后的结果进行还原
                ips[i] = ips[i].replaceAll("0*(\\d+)", "$1");
                sb2.append(ips[i]).append(",");
                sb.append(ips[i]);

            }
            sb.append("signature#");
            localName = Md5Util.md5(sb.toString());
            if (sb2.length() > 0) {
                sb2.delete(sb2.length() - 1, sb2.length());
            }
            localip = sb2.toString();
            localSign[0] = localName;
            localSign[1] = localip;
        }
        return localSign;
    }
    
    /**
     * Returns the TXT text, or "error" when the lookup is unsuccessful or throws. It also returns
     * "error" when there is no answer, more than one answer, or a single answer that is not a TXT
     * record.
     */
    private static String queryTxtRecord(String domain) {
        String txtdata = "error";
        Lookup lookup;
        Record[] records;
        try {
            lookup = new Lookup(domain, Type.TXT);
            lookup.run();
            if (lookup.getResult() == Lookup.SUCCESSFUL) {
                records = lookup.getAnswers();
                if (records.length > 1) {
                    //txt 记录多于一条无效
                    return txtdata;
                } else {
                    for (Record record : records) {
                        if (!(record instanceof TXTRecord)) {
                            continue;
                        }
                        TXTRecord txt = (TXTRecord) record;
                        txtdata = txt.rdataToString();
                        // Removes only the first and last characters, i.e. one pair of quotes
                        // added by rdataToString.
                        if (txtdata.startsWith("\"")) {
                            txtdata = txtdata.substring(1, txtdata.length() - 1);
                        }
                    }
                }
            }
            lookup.setCache(null);
            return txtdata;
        } catch (TextParseException e) {
            HttpDnsUtils.debug(domain + "  error: " + e.getMessage());
            return txtdata;
        } catch (Throwable e) {
            HttpDnsUtils.debug(domain + "  error: " + e.getMessage());
            return txtdata;
        }
    }

    /**
     * 通过dnsjava库，进行dns解析
     * @param hostName 域名
     * @param type 解析类型
     * @param dnsServer dns服务器地址
     * @return
     */
	public static String[] lookupRecords(final String hostName, final int type, final String dnsServer)
			throws TextParseException, UnknownHostException {
		try {
			// Returned for an unsuccessful lookup or an empty answer section.
			String[] illegalResult = new String[0];

			final Lookup lookup = new Lookup(hostName, type);
			// 如果指定了dnsServer，则设置解析所需要的dns服务器地址
			if (!TextUtils.isEmpty(dnsServer)) {
				// The SimpleResolver constructor can throw UnknownHostException for an
				// unresolvable server name, and that propagates to the caller.
				lookup.setResolver(new SimpleResolver(dnsServer));
			}
			// 执行解析
			lookup.run();
			if (lookup.getResult() == Lookup.SUCCESSFUL) {
				final Record[] records = lookup.getAnswers();
				if (records.length == 0) {
					return illegalResult;
				}
				// The result runs parallel to the answer records. Slots for non-A records and for
				// loopback or wildcard addresses stay null, so callers must skip nulls.
				final String[] addresses = new String[records.length];
				for (int j = 0; j < records.length; j++) {
					if (records[j] instanceof ARecord) {
						final InetAddress address = ((ARecord) records[j]).getAddress();
						if (address.isLoopbackAddress() || address.isAnyLocalAddress()) {
							// 回环地址和任意本地地址不作为结果
							addresses[j] = null;
						} else {
							addresses[j] = address.getHostAddress();
						}
					}
				}
				lookup.setCache(null);
				return addresses;
			}
			lookup.setCache(null);
			return illegalResult;
		} catch (TextParseException e) {
			throw e;
		}
	}
	
	
	/**
	 * 本地进行dns解析
	 */
	public static InetAddress[] resolveAll(String hostname)
			throws UnknownHostException {
		try {
			InetAddress[] results = InetAddress.getAllByName(hostname);
			return results;
		} catch (final NullPointerException npe) {
			// InetAddress.getAllByName 解析失败时可能抛出NPE，这里转换为UnknownHostException
			final UnknownHostException uhe = new UnknownHostException("Broken system behaviour for dns lookup of "
					+ hostname);
			// Keeps the NPE as the cause so its stack trace is not lost.
			uhe.initCause(npe);
			throw uhe;
		}
	}
	
	
    /**
     * Uses a fixed 5000 ms bound and allows the synchronous retry described in
     * getLocalDnsWithTimeout.
     */
    public static InetAddress[] getLocalDns(String hostName) {
        return getLocalDnsWithTimeout(hostName, 5000, true);
    }
    
    /**
     * 本地dns解析，支持超时
     * @param hostName 域名
     * @param timeout dns解析的超时时间
     * @param retry 是否进行重试
     * @return
     */
    public static InetAddress[] getLocalDnsWithTimeout(String hostName, int timeout, boolean retry) {
        // A zero or negative timeout resolves on the calling thread with no bound, and any failure
        // becomes an empty array.
        if (timeout <= 0) {
            try {
                return DnsResolver.resolveAll(hostName);
            } catch (UnknownHostException e) {
                return new InetAddress[0];
            }
        }

        HttpDnsUtils.debug("start to get localDNS with timeout: " + hostName);

        boolean needRetry = true;
        LocalDnsTask localDnsTask = new LocalDnsTask(hostName);
        // The task's result holder is handed over as the future's value; the direct-run path below
        // reads the same holder.
        Future<HostAddresses> future = TaskExecutor.getInstance().submit(localDnsTask, localDnsTask.getResult());
        if (future != null) {
            try {
                // Waits at most timeout ms. A timeout, an interruption, a task failure or a null
                // result disables the retry and yields an empty array.
                HostAddresses hostAddresses = future.get(timeout, TimeUnit.MILLISECONDS);
                return hostAddresses.getAddresses();
            } catch (Exception e) {
                HttpDnsUtils.debug("" + String.format("%s get localDNS %d %s", hostName, timeout, e.getClass().getSimpleName()));
                needRetry = false;
            }
        }

        // 任务未能提交时，在当前线程直接解析
        if (!needRetry || !retry) {
            return new InetAddress[0];
        }

        // needRetry is still true here only when submit returned null. Running the task on this
        // thread has no timeout, so the call can block as long as the system resolver takes.
        try {
            HttpDnsUtils.debug("Retry to get localDNS without timeout: " + hostName);
            localDnsTask.run();
            return localDnsTask.getResult().getAddresses();
        } catch (Exception e) {
            HttpDnsUtils.debug("Retry to get localDNS failure: " + hostName + ", e=" + e);
        }

        return new InetAddress[0];
    }
    /**
     * 判断是否是localhost
     * 
     */
    public static boolean isLocalHost(String host) {
        // Matching is case-insensitive after trimming, so " LocalHost " counts. Null or empty
        // input gives false.
        final List<String> LOCALHOST_LIST = Arrays.asList("localhost", "127.0.0.1", "::1", "0.0.0.0", "::", "ip6-localhost");
        return !TextUtils.isEmpty(host) && LOCALHOST_LIST.contains(host.trim().toLowerCase());
    }
    
    /**
     * 判断本地dns是否解析到回环地址
     * 
     */
	public static boolean checkHijack(InetAddress[] ips) {
		try {
			// Returns true at the first loopback or wildcard address, after reporting the whole
			// list as a warn-level hijack event. Null, empty or any thrown error gives false.
			if (ips != null && ips.length != 0) {
				for (InetAddress address : ips) {
					if (address.isLoopbackAddress() || address.isAnyLocalAddress()) {
						// 发现DNS解析到本地地址，视为该域名被劫持
						HttpDnsUtils.error("LocalDns had hijacked the host: " + Arrays.asList(ips));
						String keyIp = Arrays.asList(ips) + "";
						ReportBridge.sendCustomData("warn", "snmaahttpdns_hijack", keyIp, false);
						return true;
					}
				}
			}
		} catch (Throwable e) {
		}
		return false;
	}
	
}
