/*
 * Describes one page request for performance reporting. It also captures the ExclusiveData
 * snapshot at construction. toString lays the fields out in a fixed pipe-separated order,
 * Base64-encoding the free-text fields and escaping the host.
 */
package app.monitor.webview;

import app.crash.StatUtils;

public class PerfRecord {
    public String appVersion;
    public String deviceInfo;
    public String endTime;
    public String exceptionInfo;
    public String exclusiveData;
    public String extraInfo;
    public String netType;
    public String pageName;
    public String requestHost;
    public String startTime;

    /**
     * Argument order is page, device info, net type, app version, exception info, start, end,
     * host, extra info.
     */
    public PerfRecord(String str, String str2, String str3, String str4, String str5, String str6, String str7, String str8, String str9) {
        this.pageName = str;
        this.deviceInfo = str2;
        this.netType = str3;
        this.appVersion = str4;
        this.exceptionInfo = str5;
        this.startTime = str6;
        this.endTime = str7;
        this.requestHost = str8;
        this.extraInfo = str9;
        // Taken at construction, so later changes to ExclusiveData do not reach this record.
        this.exclusiveData = ExclusiveData.toEncodedJson();
    }

    /**
     * deviceInfo, exceptionInfo and extraInfo are Base64-encoded so they cannot add separators.
     * The other strings are written as given.
     */
    public String toString() {
        StringBuffer stringBuffer = new StringBuffer(100);
        stringBuffer.append(this.pageName).append("|");
        stringBuffer.append(StatUtils.encodeStringBase64(this.deviceInfo)).append("|");
        stringBuffer.append(this.netType).append("|");
        stringBuffer.append(this.appVersion).append("|");
        stringBuffer.append(StatUtils.encodeStringBase64(this.exceptionInfo)).append("|");
        stringBuffer.append(this.startTime).append("|");
        stringBuffer.append(this.endTime).append("|");
        String str = this.requestHost;
        // the host is a field of a "|"-separated record, so the separator gets escaped
        if (str != null) {
            // Example: "a|b" becomes "a%7Cb". A null host is written as "-".
            str = str.replace("|", "%7C");
        } else {
            str = "-";
        }
        stringBuffer.append(str).append("|");
        stringBuffer.append(StatUtils.encodeStringBase64(this.extraInfo)).append("|");
        // Adds a second pipe, so an empty field sits between extraInfo and exclusiveData, giving
        // eleven fields in all.
        stringBuffer.append("|").append(this.exclusiveData);
        return stringBuffer.toString();
    }
}
