/*
 * Thin facade over one DataLogSource: each call to getLogUrl or getPostResult builds a fresh
 * Base64LogUrlGenerator for that source and forwards its arguments unchanged, so no generator
 * state survives between calls.
 */
package com.zalnera.tvbip.dac.logclient;

import java.util.Map;

public class DataLog {
    private final DataLogSource _logSource;
    
    public DataLogSource getDataLogSource() {
		return _logSource;
	}
    
	public DataLog(DataLogSource logSource) {
        _logSource = logSource;
    }
	
	public String getLogUrl(Map.Entry<String, String>[] commonParams, Map.Entry<String, String>[] params, Object... urlArgs)
	{
	    return CreateLogUrlGenerator().getLogUrl(commonParams, params, urlArgs);
	}
	
	private LogUrlGenerator CreateLogUrlGenerator() {
	    return new Base64LogUrlGenerator(_logSource);
	}
	
	public PostResult getPostResult(Map.Entry<String, String>[] commonParams, Map.Entry<String, String>[] params, boolean needGzip, Object... urlArgs)
	{
	    return CreateLogUrlGenerator().getPostResult(commonParams, params, needGzip, urlArgs);
	    
	}
}
