/*
 * Resolves a host through a ZDNS HTTP API and compares its A-record answer with the device's local
 * DNS answer to decide whether the host looks hijacked. When local DNS returns addresses, they are
 * sent to a validation endpoint whose reply is a JSON object wrapping the records. Otherwise a
 * plain lookup endpoint returning a bare array is used. The hijack flag is stored per host in
 * `SwitchConfig`, and the listener is called only when that flag changes. Each call sends a single
 * request.
 */
package com.mivaro.dnscache.httpdns;

import android.text.TextUtils;

import com.mivaro.dnscache.DnsCacheManager;
import com.mivaro.dnscache.model.DnsRequest;
import com.mivaro.dnscache.net.HttpRequester;
import com.mivaro.dnscache.net.HttpResult;
import com.mivaro.dnscache.net.RequestConfig;
import com.mivaro.dnscache.net.networktype.NetworkManager;
import com.mivaro.dnscache.resolver.DnsProvider;
import com.mivaro.dnscache.resolver.LookupStrategy;
import com.mivaro.dnscache.resolver.SwitchConfig;
import com.mivaro.dnscache.resolver2.DnsResolver;
import com.mivaro.dnscache.resolver2.HttpDnsUtils;
import com.mivaro.dnscache.resolver2.ReportBridge;
import com.mivaro.dnscache.stats.DnsErrorStats;
import com.mivaro.dnscache.stats.DnsLinkStats;
import com.mivaro.dnscache.stats.DnsPerfStats;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ZHttpDnsResolver implements LookupStrategy {
	/**
	 * host:port of the ZDNS server; the app's setting.
	 */
	public static String server = "httpdns.zdns.cn:41419";
	private boolean isMain = false;
	private HttpRequester httpClient;

	public ZHttpDnsResolver(boolean isMain) {
		this.isMain = isMain;
		this.httpClient = new HttpRequester();
	}

	/**
	 * Returns a result built from the first A record, or null. Nothing is sent while `autoRefresh`
	 * is false. Request and JSON errors are reported and swallowed, and the method returns
	 * whatever result was set before the error.
	 */
	@Override
	public final DnsRequest resolve(String host, boolean retry) {
		String url = "";
		DnsRequest result = null;

		try {
			HttpDnsUtils.debugWithTag("ZHttpDns", String.format("request %s httpdns in the %s", new Object[]{host, this.isMain ? "main" : "backup"}));
			if (!DnsCacheManager.getInstance().autoRefresh) {
				HttpDnsUtils.error("zdns invalid, host hijacked");
			} else {
				DnsErrorStats.getInstance().record(host, 1003);
				StringBuffer urlBuilder = new StringBuffer("");
				ArrayList ips = new ArrayList();
				ArrayList httpips = new ArrayList();
				InetAddress[] ipArray = DnsResolver.getLocalDns(host);
				if (ipArray != null && ipArray.length > 0) {
					// local answers are sent along so the service can validate them
					urlBuilder.append("http://" + server + "/validation/id/ZDNS_ACCOUNT_ID/name/").append(host).append("/ips/");

					for (int i = 0; i < ipArray.length; ++i) {
						ips.add(ipArray[i].getHostAddress());
					}

					for (int i = 0; i < ips.size(); ++i) {
						if (i == ips.size() - 1) {
							urlBuilder.append((String) ips.get(i));
						} else {
							urlBuilder.append((String) ips.get(i)).append(",");
						}
					}

					// The signed path is appended in both branches only when `useEncryptApi` is
					// set.
					if (DnsCacheManager.getInstance().getConfig().useEncryptApi) {
						urlBuilder.append(HttpDnsUtils.buildSignedPath(host));
					}

					url = urlBuilder.toString();
				} else {
					urlBuilder.append("http://" + server + "/id/ZDNS_ACCOUNT_ID/name/").append(host);
					if (DnsCacheManager.getInstance().getConfig().useEncryptApi) {
						urlBuilder.append(HttpDnsUtils.buildSignedPath(host));
					}

					url = urlBuilder.toString();
				}

				HttpDnsUtils.debugWithTag("ZHttpDns", "zdns_httpdns_api_url: " + url);
				DnsPerfStats.getInstance().onRequest(DnsProvider.ZDNS);
				DnsLinkStats.getInstance().onRequest(this.isMain);
				RequestConfig request = new RequestConfig(url);
				// Fixed 10-second timeouts; this resolver reads no timeout setting.
				request.setConnectTimeout(10000);
				request.setReadTimeout(10000);
				HttpResult response = this.httpClient.request(request);
				String res = response.getBody();
				this.logRequestResult(host, url, response);
				HttpDnsUtils.debugWithTag("ZHttpDns", "zdns response: " + res);
				if (!TextUtils.isEmpty(res)) {
					JSONArray records = null;
					int status = 1;
					// The body shape follows the endpoint: the plain lookup gives a bare array,
					// and validation gives an object whose "status" is read and whose "rrs" string
					// holds the array. `status` stays 1 on the plain path.
					if (ips.size() == 0) {
						records = new JSONArray(res);
					} else {
						JSONObject obj = new JSONObject(res);
						status = ((Integer) obj.get("status")).intValue();
						String rrs = obj.getString("rrs");
						records = new JSONArray(rrs);
					}

					for (int i = 0; i < records.length(); ++i) {
						JSONObject record = records.getJSONObject(i);
						// Only the first A record is used. Its "rrs" addresses fill both the
						// result and `httpips` for the comparison below.
						if (record.get("type").equals("A")) {
							result = new DnsRequest(DnsProvider.ZDNS);
							result.url = host;
							result.method = NetworkManager.NetworkState.currentState();
							result.body = NetworkManager.getInstance().getServiceProvider();
							result.requestId = "" + ((Integer) record.get("ttl")).intValue();
							JSONArray addresses = record.getJSONArray("rrs");
							result.headers = new ArrayList();

							for (int k = 0; k < addresses.length(); ++k) {
								result.headers.add(new DnsRequest.Label(addresses.optString(k)));
								httpips.add((String) addresses.opt(k));
							}
							break;
						}
					}

					boolean hijacked = false;
					// The HTTP addresses are compared with the local ones by `isSameIpList`; any
					// mismatch it reports marks the host hijacked.
					if (!HttpDnsUtils.isSameIpList(httpips, ips)) {
						hijacked = true;
					}

					if (result != null) {
						DnsErrorStats.getInstance().record(result.url, 1000);
						DnsPerfStats.getInstance().onSuccess(DnsProvider.ZDNS);
						DnsLinkStats.getInstance().onSuccess(this.isMain);
						// The listener hears only a change from the stored flag, for example false
						// to true. The new flag is then stored whether it changed or not.
						if (hijacked != SwitchConfig.getInstance().getFlag(result.url) && DnsCacheManager.getInstance().listener != null) {
							DnsCacheManager.getInstance().listener.onDnsResult(result.url, hijacked);
						}

						SwitchConfig.getInstance().setFlag(result.url, hijacked);
					}

					// Runs on the plain path as well, since `status` defaults to 1. With `retry`
					// set and the host hijacked, a host check is posted, and the same result is
					// returned as on the normal path.
					if (status == 1) {
						ReportBridge.reportDiff(host, httpips, ips, hijacked);
						DnsLinkStats.getInstance().onValidated(this.isMain);
						if (hijacked && retry) {
							ReportBridge.postHostCheck(host);
							return result;
						}
					}
				}
			}
		} catch (Exception e) {
			Map params = HttpDnsUtils.mapOf("ex_name", e.getClass().getCanonicalName(), "ex_info", e.getMessage(), "ex_url", url, "dtype", DnsProvider.ZDNS.label);
			this.logRequestResult(host, url, (new HttpResult()).setException(e));
			ReportBridge.sendDefaultCustomData("info", "snmaahttpdns_reqerr", params);
			HttpDnsUtils.debugWithTag("ZHttpDns", "requestDns--exception:" + e);
		}

		return result;
	}

	/**
	 * A positive status code means a response arrived: a non-200 code is recorded and reported,
	 * and a 200 above `dnsServerThresholdMs` counts as slow. Without a status code, a stored
	 * exception is logged with a code based on `isIoError`. All reports are labelled ZDNS.
	 */
	private void logRequestResult(String host, String url, HttpResult result) {
		if (result != null) {
			if (result.getStatusCode() > 0) {
				if (result.getStatusCode() != 200) {
					DnsErrorStats.getInstance().record(host, 1005);
					ReportBridge.sendDefaultCustomData("info", "snmaahttpdns_request", HttpDnsUtils.mapOf("statusCode", Integer.valueOf(result.getStatusCode()), "url", url, "spendtime", Long.valueOf(result.getCostMillis()), "dtype", DnsProvider.ZDNS.label));
				} else if (result.getCostMillis() > DnsCacheManager.getInstance().getConfig().dnsServerThresholdMs) {
					HttpDnsUtils.error("Network request spendTime: " + result.getCostMillis());
					DnsPerfStats.getInstance().onSlow(DnsProvider.ZDNS);
					DnsLinkStats.getInstance().onSlow(this.isMain);
				}
			} else if (result.getExceptionClass() != null) {
				boolean timeout = result.isIoError();
				DnsErrorStats.getInstance().record(host, timeout ? 1004 : 1006);
				ReportBridge.sendDefaultCustomData("info", "snmaahttpdns_reqerr", HttpDnsUtils.mapOf("ex_name", result.getExceptionClass(), "ex_info", result.getExceptionMessage(), "ex_url", url, "spendtime", Long.valueOf(result.getCostMillis()), "dtype", DnsProvider.ZDNS.label));
			}
		}

	}
}
