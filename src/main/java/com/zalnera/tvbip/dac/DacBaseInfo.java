/*
 * Holds the common fields of a DAC report and writes them into a StringBuffer as name=value pairs,
 * each followed by '&'. The constructor fills the client type, device id, app version, CPU ABI and
 * a logged-out user type. getfill writes these in a fixed order under short keys, and DACService
 * trims the last '&' and encodes the result. Subclasses and code in this package can change the
 * protected fields before getfill runs.
 */
package com.zalnera.tvbip.dac;

import android.os.Build;

import com.zalnera.tvbip.keylog.BipKeyLogManager;
import com.zalnera.tvbip.keylog.BipKeyLogUtil;

public class DacBaseInfo {

	// usertype
	public static final String USERTYPE_UNLOGIN = "0";
	public static final String USERTYPE_JUSTUSER = "1";
	public static final String USERTYPE_VIP = "2";

	public static final String NETWORK_DATATYPE_WIFI = "0";
	public static final String NETWORK_DATATYPE_3G = "1";
	public static final String NETWORK_DATATYPE_ETHERNET = "2";
	public static final String NETWORK_DATATYPE_UNKNOWN = "unknown";

	// version type
	public static final String VERSIONTYPE_PUBLIC = "0";
	public static final String VERSIONTYPE_CHILD = "1";
	public static final String VERSIONTYPE_UNICOM = "2";
	public static final String VERSIONTYPE_HTC = "3";
	public static final String VERSIONTYPE_SINGLE = "4";
	public static final String VERSIONTYPE_HISENSE_PAD = "5";
	public static final String VERSIONTYPE_SPORT = "5";

	// modes
	public static final String MODE_PAD = "1";
	public static final String MODE_TV = "2";

	// INTERFACE TYPE
	public static final int INTERFACETYPE_NONE = 0;
	public static final int INTERFACETYPE_APPSTART = 1;
	public static final int INTERFACETYPE_APPEXIT = 2;
	public static final int INTERFACETYPE_PLAYBACK = 3;
	public static final int INTERFACETYPE_PLAYBACKLIVE = 4;

	
	public static final int CLIENTTYPE_ANDROIDTV = 5;
	
	protected int interfaceType = INTERFACETYPE_NONE;
	protected int interfaceVer = 1;
	protected int clientType;
	protected String imei;
	protected String clientVer;

	public String userType;
	public String ac;
	
	/**
	 * Reads the device id and app version once, when the object is built; they stay fixed unless a
	 * setter is called.
	 */
	public DacBaseInfo() {
		setClientType(CLIENTTYPE_ANDROIDTV);
		setImei(BipKeyLogUtil.getDeviceID());
		setClientVer(BipKeyLogManager.INSTANCE.getApkVersion());
		ac = Build.CPU_ABI;
		userType= USERTYPE_UNLOGIN;
	}

	public DacBaseInfo(DacBaseInfo info) {
	}

	/**
	 * Values are appended as given, without escaping, so a value containing '&' or '=' adds or
	 * splits fields. A null value appears as the text null.
	 */
	public void fillMeta(String name, String value, StringBuffer metabuff) {
		metabuff.append(name).append("=").append(value).append("&");
	}

	public void fillMeta(String name, long value, StringBuffer metabuff) {
		fillMeta(name, String.valueOf(value), metabuff);
	}

	public void fill(String name, int value, StringBuffer metabuff) {
		fillMeta(name, String.valueOf(value), metabuff);
	}
	
	/**
	 * Action is always 0 here. For example, a new report starts "Action=0&A=0&B=1&C=5&C1=0&".
	 */
	protected StringBuffer getfill () {
		StringBuffer metabuff = new StringBuffer();
		fillMeta("Action", "0", metabuff);
		fillMeta("A", Integer.toString(interfaceType), metabuff);
		fillMeta("B", Integer.toString(interfaceVer), metabuff);
		fillMeta("C", Integer.toString(clientType), metabuff);
		fillMeta("C1", userType, metabuff);
		fillMeta("D", imei, metabuff);
		fillMeta("E", clientVer, metabuff);
		fillMeta("AC", ac, metabuff);
		return metabuff;
	}
	
	public int getInterfaceType() {
		return interfaceType;
	}

	public void setInterfaceType(int interfaceType) {
		this.interfaceType = interfaceType;
	}

	public int getInterfaceVer() {
		return interfaceVer;
	}

	public void setInterfaceVer(int interfaceVer) {
		this.interfaceVer = interfaceVer;
	}

	public int getClientType() {
		return clientType;
	}

	public void setClientType(int clientType) {
		this.clientType = clientType;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getClientVer() {
		return clientVer;
	}

	public void setClientVer(String clientVer) {
		this.clientVer = clientVer;
	}

}
