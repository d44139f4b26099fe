package app.monitor.webview;

import android.text.TextUtils;

import app.crash.StatUtils;

/**
 * One business error or business normal record.
 */
public class BusiErrorData {
    public String createTime;
    public String module;
    public String activityName;
    public String errorInterface;
    public String errorCode;
    public String errorDetail;
    public String cost;
    public String status;
    public String hiroTraceId;
    public String errType;
    /**
     * Fixed when the object is built, like the other records.
     */
    public String exclusive = ExclusiveData.toEncodedJson();

    /**
     * Two records are the same error when they agree on everything but the time, cost, trace id
     * and exclusive data.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof BusiErrorData)) {
            return false;
        }
        BusiErrorData other = (BusiErrorData) obj;
        return TextUtils.equals(module, other.module) && TextUtils.equals(activityName, other.activityName)
                && TextUtils.equals(errorInterface, other.errorInterface) && TextUtils.equals(errorCode, other.errorCode)
                && TextUtils.equals(errorDetail, other.errorDetail) && TextUtils.equals(status, other.status)
                && TextUtils.equals(errType, other.errType);
    }

    @Override
    public int hashCode() {
        return module == null ? 0 : module.hashCode();
    }

    /**
     * The upload form, in the order of the JSON keys. errorDetail is Base64-encoded so it cannot
     * break the "|" layout.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(100);
        sb.append(createTime).append("|").append(module).append("|").append(activityName).append("|");
        sb.append(errorInterface).append("|").append(errorCode).append("|");
        sb.append(StatUtils.encodeStringBase64(errorDetail)).append("|").append(cost).append("|");
        sb.append(status).append("|").append(hiroTraceId).append("|").append(errType).append("|");
        sb.append(exclusive);
        return sb.toString();
    }
}
