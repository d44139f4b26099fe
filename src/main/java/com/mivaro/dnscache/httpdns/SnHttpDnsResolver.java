/*
 * Resolves a host name through an HTTP DNS API by trying candidate API servers in a set order
 * until one gives a non-empty answer. The order is the server that last succeeded (at first
 * `firstServer`), then each fallback domain whose local DNS answer passes the hijack check, then
 * one random IP from each shuffled IP group. Settings are read once, in the constructor, from
 * `DnsCacheManager`'s config. `requestByIpType` builds the URL, sends it and parses the JSON body.
 * A non-null result stores the server as `lastSuccessHost` along with the network service
 * provider, which `resolve` later uses to drop an IP-address server after a provider change.
 */
package com.mivaro.dnscache.httpdns;

import android.text.TextUtils;
import android.util.Base64;

import com.mivaro.dnscache.DnsCacheManager;
import com.mivaro.dnscache.HttpDnsConfig;
import com.mivaro.dnscache.model.DnsRequest;
import com.mivaro.dnscache.net.HttpRequester;
import com.mivaro.dnscache.net.HttpResult;
import com.mivaro.dnscache.net.RequestConfig;
import com.mivaro.dnscache.net.networktype.NetworkManager;
import com.mivaro.dnscache.resolver.DnsManager;
import com.mivaro.dnscache.resolver.DnsProvider;
import com.mivaro.dnscache.resolver.LookupStrategy;
import com.mivaro.dnscache.resolver2.DnsResolver;
import com.mivaro.dnscache.resolver2.HttpDnsUtils;
import com.mivaro.dnscache.resolver2.ReportBridge;
import com.mivaro.dnscache.stats.DnsErrorStats;
import com.mivaro.dnscache.stats.DnsLinkStats;
import com.mivaro.dnscache.stats.DnsPerfStats;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SnHttpDnsResolver implements LookupStrategy {
	/**
	 * Passed to `DnsLinkStats` on every request, success and slow response, and shown in the debug
	 * log as "main" or "backup".
	 */
	private boolean isMain;
	private HttpRequester httpClient;
	/**
	 * Server (host or host:port) that new resolvers try first, before the config's lists; the
	 * app's setting. Empty means none.
	 */
	public static String firstServer = "";
	/**
	 * Read from `firstServer` when the instance is created, so later changes to `firstServer` do
	 * not reach existing resolvers. `resolve` reads and clears it, and `requestByIpType` sets it
	 * on success.
	 */
	private volatile String lastSuccessHost = firstServer;
	/**
	 * Service provider seen when `lastSuccessHost` was last set. It is compared only when that
	 * host is an IP address.
	 */
	private String lastNetworkOperator = "";
	private String scheme = "";
	private String accountId = "";
	/**
	 * Domains of API servers, tried in list order after the last successful server.
	 */
	private List fallbackDomains = new ArrayList();
	/**
	 * Each entry is a ';'-separated list of server IPs. Duplicate groups collapse because this is
	 * a set, and `resolve` shuffles the groups before use.
	 */
	private Set ipAddressGroups = new HashSet();
	/**
	 * Value for the Host header on requests sent to an IP address, used only when it is not itself
	 * an IP.
	 */
	private String hostHeader = "httpdns.primary.example";
	/**
	 * Connect timeout for API requests. `loadConfig` keeps it at 2000 or more.
	 */
	private int timeoutMillis = 5000;

	public SnHttpDnsResolver(boolean isMain) {
		this.isMain = isMain;
		this.httpClient = new HttpRequester();
		this.loadConfig();
	}

	private void loadConfig() {
		HttpDnsConfig config = DnsCacheManager.getInstance().getConfig();
		this.scheme = config.snScheme;
		this.accountId = config.snAccountId;
		String[] parts;
		int count;
		int index;
		// Domains are split on ';' and empty pieces are skipped, so "a;;b" gives [a, b]. An empty
		// setting keeps the two built-in domains.
		if (!TextUtils.isEmpty(config.snServerDomainList)) {
			this.fallbackDomains.clear();
			parts = config.snServerDomainList.split(";");
			count = parts.length;
			index = 0;

			while (index < count) {
				String domain = parts[index];
				if (!TextUtils.isEmpty(domain)) {
					this.fallbackDomains.add(domain);
				}

				++index;
			}
		} else {
			this.fallbackDomains = Arrays.asList(new String[]{"httpdns.primary.example", "httpdns.backup.example"});
		}

		if (!TextUtils.isEmpty(config.snServerIpList)) {
			this.ipAddressGroups.clear();
			// a list without '.', '#' or ';' is taken as Base64-encoded
			if (!config.snServerIpList.contains(".") && !config.snServerIpList.contains("#") && !config.snServerIpList.contains(";")) {
				// Flag 2 is `Base64.NO_WRAP`. The decoded text is split on '#' into groups, the
				// same as the plain form.
				parts = (new String(Base64.decode(config.snServerIpList, 2))).split("#");
			} else {
				parts = config.snServerIpList.split("#");
			}

			count = parts.length;
			index = 0;

			while (index < count) {
				String group = parts[index];
				if (!TextUtils.isEmpty(group)) {
					this.ipAddressGroups.add(group);
				}

				++index;
			}
		} else {
			// Built-in groups used when no IP list is configured, stored in the same Base64 form
			// and split on '#'. Unlike the configured branch, no empty-group filter runs here.
			parts = (new String(Base64.decode("NDUuMjUyLjEwNC41Nzs0NS4yNTIuMTA0LjY5OzExMS4yMDIuOTEuMTE3OzExMS4yMDIuOTEuOTc7MjExLjk1LjM4LjE4NjsyMTEuOTUuMzguMTg1IzExNy40OC4xMjcuMjQzOzExNy40OC4xMjcuMjQyOzE4MC45Ny4xOC41NzsxODAuOTcuMTguNjk7MTAzLjE5OC4xMjYuODU7MTAzLjE5OC4xMjYuODYjMzYuMTU1LjcuMTg5OzM2LjE1NS43LjE3NzsxMjAuMjUzLjIxNS44NTsxMjAuMjUzLjIxNS44NjszOS4xNTUuMTk5LjI0MzszOS4xNTUuMTk5LjI0Mg==", 2))).split("#");
			this.ipAddressGroups.clear();
			count = parts.length;

			for (index = 0; index < count; ++index) {
				String group = parts[index];
				this.ipAddressGroups.add(group);
			}
		}

		if (!TextUtils.isEmpty(config.snServerIp)) {
			this.hostHeader = config.snServerIp;
		}

		// Example: a configured timeout of 500 gives 2000, and 8000 stays 8000.
		this.timeoutMillis = Math.max(2000, config.snServerConnTimeout);
	}

	/**
	 * Returns the first non-empty result, or null once every candidate has failed. The boolean
	 * parameter is not read. Each attempt is a blocking HTTP call, so a call can take several
	 * timeouts in total.
	 */
	@Override
	public final DnsRequest resolve(String host, boolean nouse) {
		long begin = System.currentTimeMillis();
		HttpDnsUtils.debugWithTag("SnHttpDns", String.format("request %s httpdns in the %s", new Object[]{host, this.isMain ? "main" : "backup"}));
		// The network's IP type picks the record families to query and decides which IP servers
		// get skipped.
		HttpDnsUtils.IpType iptype = NetworkManager.getInstance().ipType;
		String oldkey = this.lastSuccessHost;
		DnsRequest dns = null;
		boolean requestByOld = !TextUtils.isEmpty(oldkey);
		// A server given as an IP is dropped and cleared when the current provider is known and
		// differs from the one it succeeded on. Domain servers are kept across provider changes.
		if (requestByOld && HttpDnsUtils.isIpAddress(this.lastSuccessHost)) {
			String curNetSp = NetworkManager.getInstance().getServiceProvider();
			if (curNetSp != null && !curNetSp.equalsIgnoreCase(this.lastNetworkOperator)) {
				HttpDnsUtils.debug("lastNetSp=" + this.lastNetworkOperator + ", curNetSp=" + curNetSp);
				requestByOld = false;
				this.lastSuccessHost = "";
				oldkey = "";
			}
		}

		if (requestByOld) {
			DnsErrorStats.getInstance().record(host, 1003);
			dns = this.requestByIpType(oldkey, iptype, host);
			if (!DnsManager.isEmptyResult(dns)) {
				return dns;
			}

			// Cleared after a failure so the next call starts from the fallback lists.
			this.lastSuccessHost = "";
		}

		// Iterates over a copy, so changes to `fallbackDomains` during the loop cannot break the
		// iterator.
		Iterator domainIterator = (new ArrayList(this.fallbackDomains)).iterator();

		while (domainIterator.hasNext()) {
			String fallbackDomain = (String) domainIterator.next();
			// Skips the server already tried in this call. If `oldkey` was cleared above, no
			// domain is skipped.
			if (!TextUtils.isEmpty(fallbackDomain) && !fallbackDomain.equalsIgnoreCase(oldkey)) {
				// A domain is used only when local DNS gives at least one address and
				// `checkHijack` does not flag that answer.
				InetAddress[] addresses = DnsResolver.getLocalDns(fallbackDomain);
				if (!HttpDnsUtils.isEmptyArray(addresses)) {
					if (DnsResolver.checkHijack(addresses)) {
						continue;
					}

					HttpDnsUtils.debug(String.format("use domain %s request httpdns api，waited %d ms", new Object[]{fallbackDomain, System.currentTimeMillis() - begin}));
					DnsErrorStats.getInstance().record(host, 1003);
					dns = this.requestByIpType(fallbackDomain, iptype, host);
					if (!DnsManager.isEmptyResult(dns)) {
						return dns;
					}
				} else {
					HttpDnsUtils.errorWithTag("SnHttpDns", String.format("host %s get localDNS failure/timeout, skip to ips retry", fallbackDomain));
				}
			}
		}

		// Each group gets one try: invalid IP strings are dropped, the rest are shuffled and the
		// first is used. Example: group "a;b;c" sends one request to a, b or c, picked at random.
		if (this.ipAddressGroups.size() != 0) {
			ArrayList ipGroups = new ArrayList(this.ipAddressGroups);
			if (ipGroups.size() > 1) {
				Collections.shuffle(ipGroups);
			}

			Iterator groupIterator = ipGroups.iterator();

			while (groupIterator.hasNext()) {
				String group = (String) groupIterator.next();
				if (!TextUtils.isEmpty(group)) {
					ArrayList ipList = new ArrayList();
					String[] ips = group.split(";");
					int ipCount = ips.length;

					for (int ipIndex = 0; ipIndex < ipCount; ++ipIndex) {
						String ip = ips[ipIndex];
						if (!TextUtils.isEmpty(ip) && HttpDnsUtils.isIpAddress(ip)) {
							ipList.add(ip);
						}
					}

					if (ipList.size() > 1) {
						Collections.shuffle(ipList);
					}

					String selectedIp = (String) ipList.get(0);
					if (!DnsResolver.isLocalHost(selectedIp)) {
						HttpDnsUtils.IpType type = HttpDnsUtils.resolveIpType(selectedIp);
						// Skips the group when the chosen server's family conflicts with the
						// network: an IPv4 server on an IPV6 network, or an IPv6 server on an IPV4
						// network. An IPV64 network accepts both.
						if (type == HttpDnsUtils.IpType.IPV4 && iptype == HttpDnsUtils.IpType.IPV6 || type == HttpDnsUtils.IpType.IPV6 && iptype == HttpDnsUtils.IpType.IPV4) {
							HttpDnsUtils.error("use ip-host request diff from user network ipType");
							continue;
						}

						HttpDnsUtils.debug(String.format("use ip %s request httpdns api，waited %d ms", new Object[]{selectedIp, System.currentTimeMillis() - begin}));
						DnsErrorStats.getInstance().record(host, 1003);
						dns = this.requestByIpType(selectedIp, iptype, host);
						if (!DnsManager.isEmptyResult(dns)) {
							return dns;
						}
					}
				}
			}
		}

		return null;
	}

	/**
	 * Maps the IP type to the query parameter: IPV64 gives "4,6", IPV6 gives "6", and any other
	 * type gives "4". A non-null result makes `serverHost` the first server for later calls and
	 * records the provider; this is skipped when the host is already `lastSuccessHost`.
	 */
	private DnsRequest requestByIpType(String serverHost, HttpDnsUtils.IpType ipType, String host) {
		String queryType = ipType == HttpDnsUtils.IpType.IPV64 ? "4,6" : (ipType == HttpDnsUtils.IpType.IPV6 ? "6" : "4");
		RequestConfig request = this.buildRequest(serverHost, queryType, host);
		HttpResult response = this.httpClient.request(request);
		DnsRequest result = this.parseResponse(host, request.getUrl(), ipType, response);
		if (result != null && !serverHost.equalsIgnoreCase(this.lastSuccessHost)) {
			this.lastSuccessHost = serverHost;
			this.lastNetworkOperator = NetworkManager.getInstance().getServiceProvider();
		}

		return result;
	}

	/**
	 * Requests are counted in the perf and link stats when built, before sending. A request to an
	 * IP gets a Host header: `hostHeader` if it is not an IP, else the built-in domain.
	 */
	private RequestConfig buildRequest(String serverHost, String queryType, String host) {
		boolean isIp = HttpDnsUtils.isIpAddress(serverHost);
		String url = this.buildUrl(this.scheme, serverHost, queryType, host);
		RequestConfig request = new RequestConfig(url);
		request.setConnectTimeout(this.timeoutMillis);
		// The read timeout is fixed and does not follow the config.
		request.setReadTimeout(5000);
		if (isIp) {
			String hostValue = "httpdns.primary.example";
			if (!HttpDnsUtils.isIpAddress(this.hostHeader)) {
				hostValue = this.hostHeader;
			}

			request.setHeaders(Collections.singletonMap("Host", hostValue));
		}

		DnsPerfStats.getInstance().onRequest(DnsProvider.SNDNS);
		DnsLinkStats.getInstance().onRequest(this.isMain);
		return request;
	}

	private String buildUrl(String scheme, String serverHost, String queryType, String host) {
		String url = "";
		if (TextUtils.isEmpty(scheme) || TextUtils.isEmpty(serverHost) || TextUtils.isEmpty(queryType) || TextUtils.isEmpty(host)) {
			return url;
		} else {
			url = "SCHEME://HOST/v1/ACCOUNTID/resolve?query=QUERYTYPE&host=".replaceFirst("SCHEME", scheme).replaceFirst("HOST", serverHost).replaceFirst("ACCOUNTID", this.accountId).replaceFirst("QUERYTYPE", queryType);
			url = url + host;
			HttpDnsUtils.debugWithTag("SnHttpDns", "dns_httpdns_api_url: " + url);
			return url;
		}
	}

	/**
	 * Returns null for an empty body, a missing "dns" array, no record whose "host" matches `host`
	 * ignoring case, or any exception, which is reported. Success stats count as soon as the "dns"
	 * array exists, even if no record matches. The result carries the host in `url`, network state
	 * in `method`, provider in `body`, TTL text in `requestId` and the addresses in `headers`.
	 */
	private DnsRequest parseResponse(String host, String url, HttpDnsUtils.IpType iptype, HttpResult response) {
		try {
			String body = response.getBody();
			this.logRequestResult(host, url, response);
			HttpDnsUtils.debugWithTag("SnHttpDns", "response: " + body);
			if (TextUtils.isEmpty(body)) {
				return null;
			}

			JSONObject root = new JSONObject(body);
			JSONArray records = root.optJSONArray("dns");
			if (null == records) {
				return null;
			}

			DnsPerfStats.getInstance().onSuccess(DnsProvider.SNDNS);
			DnsLinkStats.getInstance().onSuccess(this.isMain);

			for (int i = 0; i < records.length(); ++i) {
				JSONObject record = records.getJSONObject(i);
				String k = record.getString("host");
				if (host.equalsIgnoreCase(k)) {
					DnsErrorStats.getInstance().record(host, 1000);
					DnsRequest ret = new DnsRequest(DnsProvider.SNDNS);
					ret.url = host;
					ret.method = NetworkManager.NetworkState.currentState();
					ret.body = NetworkManager.getInstance().getServiceProvider();
					// TTL floor of 60 seconds: a missing "ttl" reads as 0 and becomes "60", while
					// 300 stays "300".
					int ttl = Math.max(60, record.optInt("ttl"));
					ret.requestId = ttl + "";
					JSONArray ret6 = record.optJSONArray("ipsv6");
					JSONArray ret4 = record.optJSONArray("ips");
					ret.headers = new ArrayList();
					// IPV4 keeps only "ips" and IPV6 only "ipsv6". Any other type keeps both, with
					// IPv6 first when `ipPrefer` is 1 and IPv4 first otherwise.
					if (iptype == HttpDnsUtils.IpType.IPV4) {
						appendIps(ret4, ret);
					} else if (iptype == HttpDnsUtils.IpType.IPV6) {
						appendIps(ret6, ret);
					} else if (DnsCacheManager.getInstance().getConfig().ipPrefer == 1) {
						appendIps(ret6, ret);
						appendIps(ret4, ret);
					} else {
						appendIps(ret4, ret);
						appendIps(ret6, ret);
					}

					return ret;
				}
			}
		} catch (Exception e) {
			// The exception is logged as a synthetic result and also reported with its class,
			// message and URL.
			Map params = HttpDnsUtils.mapOf("ex_name", e.getClass().getCanonicalName(), "ex_info", e.getMessage(), "ex_url", url, "dtype", DnsProvider.SNDNS.label);
			this.logRequestResult(host, url, (new HttpResult()).setException(e));
			ReportBridge.sendDefaultCustomData("info", "snmaahttpdns_reqerr", params);
			HttpDnsUtils.errorWithTag("SnHttpDns", "requestDns--exception:" + e);
		}

		return null;
	}

	/**
	 * A null or empty array adds nothing, and empty strings are skipped.
	 */
	private static void appendIps(JSONArray ips, DnsRequest target) {
		if (ips != null && ips.length() > 0) {
			for (int i = 0; i < ips.length(); ++i) {
				String ip = ips.optString(i);
				if (!TextUtils.isEmpty(ip)) {
					target.headers.add(new DnsRequest.Label(ip));
				}
			}
		}

	}

	/**
	 * A positive status code means a response arrived: a non-200 code is recorded and reported,
	 * and a 200 slower than `dnsServerThresholdMs` counts as slow. Without a status code, a
	 * recorded exception is logged with a code that depends on `isIoError`. A null result, or one
	 * with neither, is ignored.
	 */
	private void logRequestResult(String host, String url, HttpResult result) {
		if (result != null) {
			if (result.getStatusCode() > 0) {
				if (result.getStatusCode() != 200) {
					DnsErrorStats.getInstance().record(host, 1005);
					ReportBridge.sendDefaultCustomData("info", "snmaahttpdns_request", HttpDnsUtils.mapOf("statusCode", Integer.valueOf(result.getStatusCode()), "url", url, "spendtime", Long.valueOf(result.getCostMillis()), "dtype", DnsProvider.SNDNS.label));
				} else if (result.getCostMillis() > DnsCacheManager.getInstance().getConfig().dnsServerThresholdMs) {
					HttpDnsUtils.error("Network request spendTime: " + result.getCostMillis());
					DnsPerfStats.getInstance().onSlow(DnsProvider.SNDNS);
					DnsLinkStats.getInstance().onSlow(this.isMain);
				}
			} else if (result.getExceptionClass() != null) {
				boolean timeout = result.isIoError();
				DnsErrorStats.getInstance().record(host, timeout ? 1004 : 1006);
				ReportBridge.sendDefaultCustomData("info", "snmaahttpdns_reqerr", HttpDnsUtils.mapOf("ex_name", result.getExceptionClass(), "ex_info", result.getExceptionMessage(), "ex_url", url, "spendtime", Long.valueOf(result.getCostMillis()), "dtype", DnsProvider.SNDNS.label));
			}
		}

	}
}
