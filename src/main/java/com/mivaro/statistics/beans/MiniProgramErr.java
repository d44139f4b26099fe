/*
 * Holds one mini-program error report as string fields and turns it into a JSONObject for storage
 * or upload. Both constructors stamp logTime with StatUtils.getCompactNow, and the full
 * constructor copies every other argument as given, including nulls. checkLength trims the two
 * long text fields, isEmpty flags reports that lack a required field, and equals matches another
 * report or a JSONObject on the fields that identify an error.
 */
package com.mivaro.statistics.beans;

import android.text.TextUtils;

import app.crash.TraceLog;
import app.crash.StatUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 小程序错误
 */
public class MiniProgramErr {

    public String sminipId = "";
    public String app = "";
    public String sminipSdkVersion = "";
    public String jsSdkVersion = "";
    public String pageUrl = "";
    /**
     * The annotation has no members and SOURCE retention, so nothing limits the value of errorType
     * at run time.
     */
    @ErrType
    public String errorType = "";
    public String errorDetail = "";

    /**
     * Has no default; both constructors set it, and later edits through the setters do not refresh
     * it.
     */
    public String logTime;
    public String errorCode = "";
    public String errorInterface = "";
    public String costTime = "";
    public String subType = "";// 错误次级分类
    public String sminipExclusive = "";// 小程序额外扩展字段

    /**
     * The two error types declared in this class, business and system.
     */
    public static final String BIZ_ERR = "1";
    public static final String SYS_ERR = "0";

    @Retention(RetentionPolicy.SOURCE)
    public @interface ErrType {
    }

    public MiniProgramErr() {
        // Every field other than logTime keeps its empty-string default.
        this.logTime = StatUtils.getCompactNow();
    }

    public MiniProgramErr(String sminipId, String app, String sminipSdkVersion, String jsSdkVersion, String pageUrl, String errType, String errDetail, String errorCode, String errorInterface, String costTime, String subType, String sminipExclusive) {
        this.sminipId = sminipId;
        this.app = app;
        this.sminipSdkVersion = sminipSdkVersion;
        this.jsSdkVersion = jsSdkVersion;
        this.pageUrl = pageUrl;
        this.errorType = errType;
        this.errorDetail = errDetail;
        this.errorCode = errorCode;
        this.errorInterface = errorInterface;
        this.costTime = costTime;
        this.subType = subType;
        this.sminipExclusive = sminipExclusive;
        // Arguments are stored without checks, so any of them may be null; checkLength and isEmpty
        // both treat null like an empty string.
        this.logTime = StatUtils.getCompactNow();
    }

    /**
     * 检查参数长度，做适当裁剪
     */
    public void checkLength() {
        // A 4500-character errorDetail becomes its first 4000 characters plus three dots, 4003 in
        // all; a field of exactly 4000 characters is kept, and a warning is logged at each cut.
        if (!TextUtils.isEmpty(errorDetail) && errorDetail.length() > 4000) {
            errorDetail = errorDetail.substring(0, 4000) + "...";
            TraceLog.logWarn("MiniProgramError.errDetail>4000,截断操作");
        }
        // Same rule with a limit of 2000 characters, so a 2500-character value becomes 2003
        // characters.
        if (!TextUtils.isEmpty(sminipExclusive) && sminipExclusive.length() > 2000) {
            sminipExclusive = sminipExclusive.substring(0, 2000) + "...";
            TraceLog.logWarn("MiniProgramError.sminipExclusive>2000,截断操作");
        }
    }

    public boolean isEmpty() {
        // True when any of these six fields is null or empty; pageUrl, errorDetail,
        // errorInterface, costTime, subType and sminipExclusive may be empty.
        return (TextUtils.isEmpty(sminipId)
                || TextUtils.isEmpty(app)
                || TextUtils.isEmpty(sminipSdkVersion)
                || TextUtils.isEmpty(jsSdkVersion)
                || TextUtils.isEmpty(errorType)
                || TextUtils.isEmpty(errorCode));
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof MiniProgramErr) {
            MiniProgramErr o = ((MiniProgramErr) other);
            // Compares eight fields and ignores app, costTime, subType, sminipExclusive and
            // logTime, so two reports of the same error made at different times are equal;
            // TextUtils.equals also counts two nulls as equal.
            return (TextUtils.equals(o.getSminipId(), sminipId)
                    && TextUtils.equals(o.getSminipSdkVersion(), sminipSdkVersion)
                    && TextUtils.equals(o.getJsSdkVersion(), jsSdkVersion)
                    && TextUtils.equals(o.getPageUrl(), pageUrl)
                    && TextUtils.equals(o.getErrorType(), errorType)
                    && TextUtils.equals(o.getErrorDetail(), errorDetail)
                    && TextUtils.equals(o.getErrorCode(), errorCode)
                    && TextUtils.equals(o.getErrorInterface(), errorInterface));
        }
        if (other instanceof JSONObject) {
            JSONObject o = ((JSONObject) other);
            // Absent keys read as an empty string through optString, and String.equals with a null
            // argument is false, so a report with a null field in these eight never matches a JSON
            // object.
            return (o.optString("sminipId").equals(sminipId)
                    && o.optString("sminipSdkVersion").equals(sminipSdkVersion)
                    && o.optString("jsSdkVersion").equals(jsSdkVersion)
                    && o.optString("pageUrl").equals(pageUrl)
                    && o.optString("errorType").equals(errorType)
                    && o.optString("errorDetail").equals(errorDetail)
                    && o.optString("errorCode").equals(errorCode)
                    && o.optString("errorInterface").equals(errorInterface));
        }
        return false;
    }

    public String toString2() {
        // Returns the JSON text of getJson.
        return getJson().toString();
    }


    public JSONObject getJson() {
        // Writes all thirteen fields under keys matching their names; a null field leaves its key
        // out, and after a JSONException is logged the partly filled object is still returned.
        JSONObject object = new JSONObject();
        try {
            object.put("sminipId", sminipId);
            object.put("app", app);
            object.put("sminipSdkVersion", sminipSdkVersion);
            object.put("jsSdkVersion", jsSdkVersion);
            object.put("pageUrl", pageUrl);
            object.put("errorType", errorType);
            object.put("errorDetail", errorDetail);
            object.put("errorCode", errorCode);
            object.put("errorInterface", errorInterface);
            object.put("costTime", costTime);
            object.put("subType", subType);
            object.put("sminipExclusive", sminipExclusive);
            object.put("logTime", logTime);
        } catch (JSONException e) {
            TraceLog.logThrowable(e);
        }
        return object;
    }

    public String getSminipId() {
        return sminipId;
    }

    public void setSminipId(String sminipId) {
        this.sminipId = sminipId;
    }

    public String getApp() {
        return app;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public String getSminipSdkVersion() {
        return sminipSdkVersion;
    }

    public void setSminipSdkVersion(String sminipSdkVersion) {
        this.sminipSdkVersion = sminipSdkVersion;
    }

    public String getJsSdkVersion() {
        return jsSdkVersion;
    }

    public void setJsSdkVersion(String jsSdkVersion) {
        this.jsSdkVersion = jsSdkVersion;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public String getErrorType() {
        return errorType;
    }

    public void setErrorType(String errorType) {
        this.errorType = errorType;
    }

    public String getErrorDetail() {
        return errorDetail;
    }

    public void setErrorDetail(String errorDetail) {
        // Stores the value as given; call checkLength afterwards to apply the 4000-character
        // limit.
        this.errorDetail = errorDetail;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorInterface() {
        return errorInterface;
    }

    public void setErrorInterface(String errorInterface) {
        this.errorInterface = errorInterface;
    }

    public String getCostTime() {
        return costTime;
    }

    public void setCostTime(String costTime) {
        this.costTime = costTime;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public String getSminipExclusive() {
        return sminipExclusive;
    }

    public void setSminipExclusive(String sminipExclusive) {
        // Stores the value as given; call checkLength afterwards to apply the 2000-character
        // limit.
        this.sminipExclusive = sminipExclusive;
    }
}
