/*
 * Builds log URLs by appending the joined key=value pairs to the base URL without further
 * encoding. Only values holding '%', '&' or '=' are URL-encoded, by the base class.
 */
package com.zalnera.tvbip.dac.logclient;

import java.util.Map;

class PlainLogUrlGenerator extends LogUrlGenerator {
	public PlainLogUrlGenerator(DataLogSource logSource) {
        super(logSource);
	}
	
	@Override
	public String getLogUrl(Map.Entry<String, String>[] commonParams, Map.Entry<String, String>[] params, Object... urlArgs)
	{
		StringBuilder sb = new StringBuilder();
		if (commonParams != null) {
			appendUrlParam(sb, commonParams);
		}
		if (params != null) {
			appendUrlParam(sb, params);
		}
		if (sb.length() > 0 && sb.charAt(sb.length()-1) == '&') {
			sb.deleteCharAt(sb.length()-1);
		}
		// Unlike the Base64 variant, urlArgs are ignored and the base URL is not passed through
		// String.format.
		return (new StringBuilder(getLogSource().getBaseUrl())).append(sb.toString()).toString();
	}

	@Override
	public PostResult getPostResult(Map.Entry<String, String>[] commonParams, Map.Entry<String, String>[] params, boolean needGzip, Object... args) {
		// Returns null for every input, so callers must check the result before use.
		return null;
	}
}
