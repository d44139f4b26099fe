/*
 * Holds ten free-form values in one process-wide instance. They are attached, as Base64-encoded
 * JSON, to records such as AdrData and PerfRecord. truncate normalises an input string before it
 * is stored.
 */
package app.monitor.webview;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import app.crash.StatUtils;
import app.crash.TraceLog;

public class ExclusiveData {
    /**
     * Static and possibly null. When it is null, toEncodedJson yields "" and records carry an
     * empty exclusive field.
     */
    public static ExclusiveData instance;
    public String xclsValue0 = "";
    public String xclsValue1 = "";
    public String xclsValue2 = "";
    public String xclsValue3 = "";
    public String xclsValue4 = "";
    public String xclsValue5 = "";
    public String xclsValue6 = "";
    public String xclsValue7 = "";
    public String xclsValue8 = "";
    public String xclsValue9 = "";

    /**
     * Keys run from xclsv0 to xclsv9 in field order. The JSON text is Base64-encoded through
     * StatUtils so it fits inside a pipe-separated record.
     */
    public static String toEncodedJson() {
        if (instance == null) {
            return "";
        }
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("xclsv0", instance.xclsValue0);
            jSONObject.put("xclsv1", instance.xclsValue1);
            jSONObject.put("xclsv2", instance.xclsValue2);
            jSONObject.put("xclsv3", instance.xclsValue3);
            jSONObject.put("xclsv4", instance.xclsValue4);
            jSONObject.put("xclsv5", instance.xclsValue5);
            jSONObject.put("xclsv6", instance.xclsValue6);
            jSONObject.put("xclsv7", instance.xclsValue7);
            jSONObject.put("xclsv8", instance.xclsValue8);
            jSONObject.put("xclsv9", instance.xclsValue9);
        } catch (JSONException unused) {
            return "";
        }
        return StatUtils.encodeStringBase64(jSONObject.toString());
    }

    /**
     * Null, empty or whitespace-only input becomes "". A longer string is cut to its first 50
     * characters with a warning, so 60 characters give 50. Other strings come back unchanged, with
     * surrounding spaces kept.
     */
    public static String truncate(String str) {
        if (!TextUtils.isEmpty(str) && !TextUtils.isEmpty(str.trim())) {
            if (str.length() > 50) {
                str = str.substring(0, 50);
                TraceLog.logWarn("字符串长度大于50，已进行截断处理！");
                return str;
            }
            return str;
        }
        return "";
    }
}
