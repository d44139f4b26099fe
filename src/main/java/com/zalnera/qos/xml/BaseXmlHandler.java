/*
 * Abstract SAX handler that pairs a request parameter with a parsed result, and keeps the raw XML
 * text, a base URL and headers with them. Context and release channel are static, so one
 * setContextAndReleaseChannel call sets them for every handler, and a later call replaces them.
 * Unless subclasses override them, genUrl returns baseUrl and checkData returns 0.
 */
package com.zalnera.qos.xml;

import android.content.Context;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.helpers.DefaultHandler;

public abstract class BaseXmlHandler<Params, Result> extends DefaultHandler {
	protected static final String TAG = "BaseXmlHandler";
	
	protected String baseUrl;
	protected Bundle headers;
	protected int httpTimeout; //single request timeout
	protected Params param;
	protected Result result;
	protected String mRawXML;
	
    public static final int CONNECTION_TIMEOUT = 30 * 1000;
    public static final int READ_TIMEOUT = 30 * 1000;
	public static Context context;
	public static String releaseChannel;
	
	public static void setContextAndReleaseChannel(Context context, String releaseChannel) {
		BaseXmlHandler.context = context;
		BaseXmlHandler.releaseChannel = releaseChannel;
	}
	
	public BaseXmlHandler(Params _param) {
		super();
		this.param = _param;
	}
	
	public Params getParam() {
		return param;
	}
	
	public void setParam(Params param) {
		this.param = param;
	} 
	
	public Result getResult() {
		return result;
	}
	public String genUrl() {
		return baseUrl;
	}
	
	protected int checkData(Result r) {
		return 0;
	}

	public String getRawXML() {
		return mRawXML;
	}

    public static String inputStream2String(InputStream in)throws IOException{
    	// Reads one byte at a time until -1, decodes with the platform default charset and trims
    	// whitespace; the stream is not closed here.
    	ByteArrayOutputStream out = new ByteArrayOutputStream();
    	int ch;
    	while ((ch=in.read())!=-1) {
    		out.write(ch);
    	}
    	return out.toString().trim();
    }
    
    protected String addHttpIfIp(String url) {
    	if (url == null)
    		return "";
    	String realURL = url;
    	if (!realURL.startsWith("http://")) {
    		realURL = "http://" + realURL;
    	}
    	return realURL;
    }
}
