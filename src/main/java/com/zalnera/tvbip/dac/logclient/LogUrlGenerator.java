/*
 * Base class for turning key/value pairs into log request text for one DataLogSource. Subclasses
 * build the URL and POST forms. This class supplies the shared steps: appending pairs as
 * key=value& and gzipping a byte array in memory. Values are URL-encoded only when they hold '%',
 * '&' or '='.
 */
package com.zalnera.tvbip.dac.logclient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

abstract class LogUrlGenerator {
    private final DataLogSource _logSource;
    
    public DataLogSource getLogSource() {
		return _logSource;
	}
    
	public LogUrlGenerator(DataLogSource logSource) {
        _logSource = logSource;
    }
	
	public abstract String getLogUrl(Map.Entry<String, String>[] commonParams, Map.Entry<String, String>[] params, Object... args);
	
	public abstract PostResult getPostResult(Map.Entry<String, String>[] commonParams, Map.Entry<String, String>[] params, boolean needGzip, Object... args);

    protected void appendUrlParam(StringBuilder urlBuilder, Map.Entry<String, String>[] params) {
    	assert(urlBuilder != null);
		assert(params != null);
    	
		for (Map.Entry<String, String> entry : params) {
			appendUrlParam(urlBuilder, entry.getKey(), entry.getValue());
		}
	}

    protected void appendUrlParam(StringBuilder urlBuilder, String key, String value) {
    	assert(urlBuilder != null);
    	assert(key != null);
    	assert(value != null);
    	
		// Other values go in raw, so "a b" stays as is, while "x=1" becomes "x%3D1".
		if (needUrlEncode(value)) {
			try {
				value = URLEncoder.encode(value, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				assert(false);
			}
		}
		// Every pair, the last one included, gets a trailing '&' that callers trim.
		urlBuilder.append(key).append('=').append(value).append('&');
	}
    
    private static boolean needUrlEncode(String value) {
		return value.indexOf('%') >= 0 || value.indexOf('&') >= 0 || value.indexOf('=') >= 0;
	}
    
    protected byte[] gzip(byte[] data) throws IOException
	{
		// Callers must pass at least one byte; this is checked only when assertions are enabled.
		assert(data != null && data.length > 0);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(bos);
		ByteArrayInputStream is = new ByteArrayInputStream(data);
		byte[] buf = new byte[8*1024];
		int len;
		while ((len = is.read(buf, 0, buf.length)) != -1)
		{
			gzip.write(buf, 0, len);
		}
		// finish() writes the gzip trailer into bos, so it must come before toByteArray or the
		// output would be incomplete.
		gzip.finish();
		byte[] retBuf = bos.toByteArray();
		bos.close();
		gzip.close();
		is.close();
		return retBuf;
	}
}
