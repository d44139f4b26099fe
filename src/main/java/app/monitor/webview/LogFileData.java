/*
 * Describes one log file to upload. The fields cover its time, path, zip path and package info,
 * plus flags for immediate sending, deleting the source file, structured format and SDK origin. It
 * is converted to and from a JSON string with toJson and fromJson, which use the same key names.
 */
package app.monitor.webview;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import app.crash.TraceLog;

public class LogFileData {
    public boolean deleteSourceFile;
    public String logPath;
    public String logTime;
    public String logZipPath;
    public String packageInfo;
    public boolean sdkLog;
    public boolean sendImmediately;
    public boolean structured;

    public LogFileData(String str, String str2, String str3, String str4, boolean z, boolean z2, boolean z3, boolean z4) {
        this.logTime = str;
        this.logPath = str2;
        this.logZipPath = str3;
        this.packageInfo = str4;
        this.sendImmediately = z;
        this.deleteSourceFile = z2;
        this.structured = z3;
        this.sdkLog = z4;
    }

    public LogFileData() {
    }

    /**
     * JSON keys differ from the field names for the flags (isSendImmediately,
     * isDeleteLogSourceFile, isStructured, isSDKLog), and fromJson must read the same keys. In
     * org.json, putting a null value removes the key, so null string fields are simply absent.
     */
    public String toJson() {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("logTime", this.logTime);
            jSONObject.put("logPath", this.logPath);
            jSONObject.put("packageInfo", this.packageInfo);
            jSONObject.put("isSendImmediately", this.sendImmediately);
            jSONObject.put("isDeleteLogSourceFile", this.deleteSourceFile);
            jSONObject.put("isStructured", this.structured);
            jSONObject.put("isSDKLog", this.sdkLog);
            jSONObject.put("logZipPath", this.logZipPath);
        } catch (JSONException e) {
            // On failure the partly filled object is still serialised.
            TraceLog.logException("Bean2Json LogFileData error:", e);
        }
        return jSONObject.toString();
    }

    /**
     * Returns null for empty input or for text that is not a JSON object, because the constructor
     * throws before logFileData is assigned. The opt getters do not throw. Missing strings become
     * "" and missing flags false, so a null path written by toJson comes back as "".
     */
    public static LogFileData fromJson(String str) {
        LogFileData logFileData = null;
        if (!TextUtils.isEmpty(str)) {
            try {
                JSONObject jSONObject = new JSONObject(str);
                logFileData = new LogFileData();
                logFileData.logTime = jSONObject.optString("logTime");
                logFileData.logPath = jSONObject.optString("logPath");
                logFileData.packageInfo = jSONObject.optString("packageInfo");
                logFileData.sendImmediately = jSONObject.optBoolean("isSendImmediately");
                logFileData.deleteSourceFile = jSONObject.optBoolean("isDeleteLogSourceFile");
                logFileData.structured = jSONObject.optBoolean("isStructured");
                logFileData.sdkLog = jSONObject.optBoolean("isSDKLog");
                logFileData.logZipPath = jSONObject.optString("logZipPath");
            } catch (JSONException e) {
                TraceLog.logException("解析uploadLogInfo json成LogFileData对像出错.", e);
            }
        }
        return logFileData;
    }
}
