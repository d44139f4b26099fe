/*
 * Builds log request URLs and POST bodies for one DataLogSource. Parameters are joined into a
 * key=value&... string, which is turned into UTF-8 bytes and optionally gzipped. The source's key
 * bytes are then added to it cyclically, and the result is Base64-encoded. getLogUrl appends that
 * text to the base URL, while getPostResult puts it in a key=...&data=... body. Both read the base
 * URL, name and key from the source held by the parent class.
 */
package com.zalnera.tvbip.dac.logclient;

import android.util.Log;

import com.zalnera.tvbip.dac.logclient.core.binary.Base64;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.util.Map;

class Base64LogUrlGenerator extends LogUrlGenerator {
	private Charset _charsetUtf8;
	
	public Base64LogUrlGenerator(DataLogSource logSource) {
        super(logSource);
		
        try {
			_charsetUtf8 = Charset.forName("UTF-8");
		} catch (IllegalCharsetNameException e) {
			assert false;
		} catch (IllegalArgumentException e) {
			assert false;
		}
	}

	@Override
	public String getLogUrl(Map.Entry<String, String>[] commonParams, Map.Entry<String, String>[] params, Object... urlArgs) {
		StringBuilder sb = new StringBuilder();
		if (commonParams != null) {
			appendUrlParam(sb, commonParams);
		}
		if (params != null) {
			appendUrlParam(sb, params);
		}
		// Each appended pair ends with '&', so the last one is dropped; "a=1&b=2&" becomes
		// "a=1&b=2".
		if (sb.length() > 0 && sb.charAt(sb.length() - 1) == '&') {
			sb.deleteCharAt(sb.length() - 1);
		}
		
		String baseUrl = getLogSource().getBaseUrl();
		// With urlArgs the base URL is used as a String.format pattern; without them it is used
		// verbatim.
		if (urlArgs != null && urlArgs.length > 0) {
			return (new StringBuilder(String.format(baseUrl, urlArgs))).append(encodeUrlParams(sb.toString(), false)).toString();
		}
		return (new StringBuilder(baseUrl)).append(encodeUrlParams(sb.toString(), false)).toString();
	}
	
	protected String encodeUrlParams(String content, boolean needGzip)
	{
	    byte[] bytes = null;
	    try {
            bytes = content.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            assert(false);
            bytes = content.getBytes();
        }
	    
	    if (needGzip) {
	    	try {
				// The parent gzip asserts non-empty input; on IOException the bytes stay unzipped.
				bytes = gzip(bytes);
			} catch (IOException e) {
				assert(false);
			}
	    }
		
		// add the source key bytes cyclically to every data byte
		byte[] keyBytes = this.getLogSource().getKeyBytes();
		int keyLen = keyBytes.length;
		for (int i=0;i<bytes.length;i++)
		{
			// Byte addition wraps modulo 256: data 0x7F plus key 0x02 stores 0x81 (byte -127). A
			// zero-length key throws ArithmeticException here once there is any data.
			bytes[i] += keyBytes[i%keyLen];
		}
		
		return Base64.encodeBase64String(bytes);
	}

	@Override
	public PostResult getPostResult(Map.Entry<String, String>[] commonParams,
			Map.Entry<String, String>[] params, boolean needGzip,
			Object... urlArgs) {
		StringBuilder data = new StringBuilder();
		if (commonParams != null) {
			appendUrlParam(data, commonParams);
		}
		if (params != null) {
			appendUrlParam(data, params);
		}
		if (data.length() > 0 && data.charAt(data.length() - 1) == '&') {
			data.deleteCharAt(data.length() - 1);
		}

		// key=UserAction&c=gzip&data=xxxx
		String baseUrl = getLogSource().getBaseUrl();
		StringBuilder sb = new StringBuilder(); 
		// The body starts with the source name, for example key=UserAction.
		sb.append("key=" + getLogSource().name());
		Log.d("", "dev Base64LogUrlGenerator str->" + data.toString());
		if (needGzip)
		{
			// c=gzip marks that the data was gzipped before the key shift and Base64.
			sb.append("&c=gzip");
			sb.append("&data=" + encodeUrlParams(data.toString(), true));
		}
		else
		{
			sb.append("&data=" + encodeUrlParams(data.toString(), false));
		}
		
		int l = baseUrl.length();
		// A base URL ending "1.html?" becomes "1.html", since the parameters travel in the body.
		if (l > 0 && baseUrl.charAt(l - 1) == '?') {
			baseUrl = baseUrl.substring(0, l - 1);
		}
		if (urlArgs != null && urlArgs.length > 0) {
			return new PostResult(String.format(baseUrl, urlArgs), sb.toString());
		}
		return new PostResult(baseUrl, sb.toString());
	}
}
