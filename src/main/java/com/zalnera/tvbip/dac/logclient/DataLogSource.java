/*
 * Holds the settings of one log destination: a base URL, a text key, a kind and a name. The key is
 * converted once to bytes in the constructor, and the generators mix those bytes into encoded
 * data. Only the base URL stays mutable, through updateBaseUrl.
 */
package com.zalnera.tvbip.dac.logclient;

import java.io.UnsupportedEncodingException;

public class DataLogSource {

	private final String _key;
    private final byte[] _keyBytes;
    private final DataLogSourceKind _kind;
	private final String _name;
    private String _baseUrl;
    
	public String getBaseUrl() {
		return _baseUrl;
	}
	
	/**
	 * 日志服务器的key
	 * @return
	 */
    public String getKey() {
        return _key;
    }
    
    /**
     * 日志服务器的keyBytes
     * @return
     */
    public byte[] getKeyBytes() {
    	// Returns the stored array itself, so a caller that changes it alters the key used by
    	// later encodings.
    	return _keyBytes;
    }

    public DataLogSourceKind getKind() {
		return _kind;
	}
    
    public String name() {
    	return this._name;
    }

	public DataLogSource(String baseUrl, String key, String name) {
		this(baseUrl, key, DataLogSourceKind.Normal, name);
	}
    public DataLogSource(String baseUrl, String key, DataLogSourceKind kind, String name) {
    	_baseUrl = baseUrl;
        _kind = kind;
        _key = key;
        _name = name;
        
        byte[] keyBytes;
        try {
            // ISO-8859-1 maps each char up to U+00FF to one byte, so such a key has as many bytes
            // as chars; the platform charset is the fallback.
            keyBytes = key.getBytes("ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            keyBytes = key.getBytes();
        }
        _keyBytes = keyBytes;
    }

	/**
	 * Changes this instance in place and returns it for chaining, so every holder of the same
	 * object sees the new URL.
	 */
	public DataLogSource updateBaseUrl(String baseUrl) {
		this._baseUrl = baseUrl;
		return this;
	}

    public boolean isSourceKindNormal() {
    	return _kind == DataLogSourceKind.Normal;
    }
    
    public boolean isSourceKindRealtimeOnline() {
        return _kind == DataLogSourceKind.RealtimeOnline;
    }
}
