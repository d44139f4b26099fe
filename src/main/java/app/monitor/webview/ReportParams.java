/*
 * Holds the six common parameters of a report: app key, app version, device id, OS version,
 * network and channel. They are normalised so that none is ever null, and they are written as one
 * pipe-separated line.
 */
package app.monitor.webview;

import android.text.TextUtils;

public class ReportParams {
    public String appKey;
    public String appVersion;
    public String channel;
    public String deviceId;
    public String network;
    public String osVersion;

    /**
     * Null or empty arguments become "", so toString never prints "null".
     */
    public ReportParams(String str, String str2, String str3, String str4, String str5, String str6) {
        this.appKey = TextUtils.isEmpty(str) ? "" : str;
        this.appVersion = TextUtils.isEmpty(str2) ? "" : str2;
        this.deviceId = TextUtils.isEmpty(str3) ? "" : str3;
        this.osVersion = TextUtils.isEmpty(str4) ? "" : str4;
        this.network = TextUtils.isEmpty(str5) ? "" : str5;
        this.channel = TextUtils.isEmpty(str6) ? "" : str6;
    }

    /**
     * Always six fields and five pipes. With an empty channel the line ends in a pipe, for example
     * "k|1.0|d|13|wifi|".
     */
    public String toString() {
        StringBuffer stringBuffer = new StringBuffer(100);
        stringBuffer.append(this.appKey).append("|");
        stringBuffer.append(this.appVersion).append("|");
        stringBuffer.append(this.deviceId).append("|");
        stringBuffer.append(this.osVersion).append("|");
        stringBuffer.append(this.network).append("|");
        stringBuffer.append(this.channel);
        return stringBuffer.toString();
    }
}
