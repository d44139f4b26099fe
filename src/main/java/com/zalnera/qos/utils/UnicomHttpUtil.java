/*
 * Builds a URLConnection or an Apache HttpGet for a URL. When useUnicomIp allows it, builds from a
 * modified URL and sends the original host, with any explicit port, as a Host header. Hosts made
 * only of digits and dots, and hosts on an exact-match blocklist, keep the plain URL.
 */
package com.zalnera.qos.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.client.methods.HttpGet;

public class UnicomHttpUtil {
	private static final String[] BLACK_LIST = {
		"billing.uc.ixraren.com",
		"livecenter.ixraren.com",
		"cover.api.ixraren.com",
		"so.api.ixraren.com",
		"app.aplus.ixraren.com",
		"way.ixraren.com",
		"mtbu.api.ixraren.com",
	};

	public static URLConnection getConntion(final String url, final Context context) throws IOException {
		String host = null;
		final String fix_url;
		// host stays null unless this branch gets past hostCanFix, so the Host header below is
		// added only on the modified path.
		if (url != null && context != null && useUnicomIp(context)) {
			final Uri uri = Uri.parse(url);
			host = uri.getHost();
			if (!hostCanFix(host)) {
				return new URL(url).openConnection();
			}
			// getPort returns -1 when the URL has no explicit port, so only an explicit one, as in
			// "a.com:8080", joins the host string.
			if (uri.getPort() > 0) {
				host = host + ":" + uri.getPort();
			}
			fix_url = url.replaceFirst(host, null);
			LogUtils.error("url fixtounicom:" + fix_url);
		} else {
			fix_url = url;
		}

		final URLConnection conn = new URL(fix_url).openConnection();
		if (host != null) {
			conn.addRequestProperty("Host", host);
		}
		return conn;
	}

	public static HttpGet getHttpGet(final String url, final Context context) {
		if (url != null && context != null && useUnicomIp(context)) {
			final Uri uri = Uri.parse(url);
			String host = uri.getHost();
			if (!hostCanFix(host)) {
				return new HttpGet(url);
			}
			if (uri.getPort() > 0) {
				host = host + ":" + uri.getPort();
			}
			final String fix_url = url.replaceFirst(host, null);
			final HttpGet get = new HttpGet(fix_url);
			get.addHeader("Host", host);
			LogUtils.error("url fixtounicom:" + fix_url);
			return get;
		}
		return new HttpGet(url);
	}

	public static boolean useUnicomIp(final Context context) {
		return context != null && UnicomConfig.isBuy(context) && !TextUtils.isEmpty(null);
	}
	
	private static boolean hostCanFix(final String host) {
		return host != null && !host.matches("[0-9\\.]*") && !inBlackList(host);
	}
	private static boolean inBlackList(final String host) {
		boolean black_host = false;
		for (final String temp : BLACK_LIST) {
			if (temp != null && temp.equals(host)) {
				black_host = true;
				break;
			}
		}
		return black_host;
	}
}
