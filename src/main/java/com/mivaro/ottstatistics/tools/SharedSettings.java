/*
 * Wraps one private SharedPreferences file as a process-wide singleton holding string values.
 * Every write goes through writeValue, which puts the string and commits synchronously, so each
 * call reaches storage at once. appendValue and appendList grow a stored string by joining new
 * items with the "!#@#!" separator that the data loader later splits on. If the first getInstance
 * call gets a null context, every operation logs and does nothing, and reads return the default.
 */
package com.mivaro.ottstatistics.tools;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.mivaro.ottstatistics.StatisticsAgent;

import java.util.List;

public class SharedSettings
{
    // 用作SharedPreferences的文件名
    private static final String TAG_NAME = StatisticsAgent.class.getCanonicalName();
    private static SharedSettings instance;
    private SharedPreferences.Editor editor;

    private SharedPreferences preferences;

    private SharedSettings(Context context) {
        if (context != null) {
            // Mode 0 is MODE_PRIVATE.
            preferences = context.getSharedPreferences(TAG_NAME, 0);
            editor = preferences.edit();
        }
    }

    // 全局单例SharedSettings
    public static SharedSettings getInstance(Context paramContext) {
        // Only the first call's context is used; later contexts are ignored once the instance
        // exists.
        if (instance == null){
            synchronized(SharedSettings.class){
                if (instance == null){
                    instance = new SharedSettings(paramContext);
                }
            }
        }
        return instance;
    }

    // 从SharedPreferences中读取数据
    private String readValue(String pKey, String defValue) {
        String result = defValue;

        if (editor == null){
            StatisticLog.logDebug("Settings are null");
            return result;
        }

        try{
            // A missing key, or a failed read, returns defValue.
            result = preferences.getString(pKey.toString(), defValue);
        }catch (Exception e) {
            com.google.a.a.a.a.a.a_2.a(e);
        }
        return result;
    }

    // 向Editor中写入数据
    private boolean writeValue(String pKey, String pValue) {
        boolean result = true;;

        if (editor == null){
            StatisticLog.logDebug("Settings are null");
            result = false;
            return result;
        }

        editor.putString(pKey.toString(), pValue);
        // Commits each write immediately, so callers need no separate commit.
        this.commit();

        return result;
    }

    // 根据 key 获得 value
    public final String getString(String pKey) {
        // Missing keys read as an empty string.
        String value = readValue(pKey, "");

        StringBuffer sb = new StringBuffer();
        sb.append("get key:");
        sb.append(pKey);
        sb.append('=');
        sb.append(value);
        StatisticLog.logDebug(sb.toString());

        return value;
    }

    // 提交数据
    @TargetApi(9)
    public final void commit(){
        if (editor == null){
            StatisticLog.logDebug("Settings are null");
        }else{
            // commit() writes synchronously and returns once the data is stored.
            editor.commit();
        }
    }

    // 追加Value数据，采用 !#@#! 分隔
    public final void appendValue(String pKey, String pValue) {
        String value = readValue(pKey, "");

        StringBuffer sb = new StringBuffer();

        // The separator goes only between items: stored "A" plus "B" gives "A!#@#!B", and an empty
        // store gives just "B".
        if (!TextUtils.isEmpty(value)) {
            sb.append(value);
            sb.append("!#@#!");
        }

        sb.append(pValue);
        value = sb.toString();
        sb.delete(0, sb.length());

        sb.append("save append v1:");
        sb.append(pKey);
        sb.append('=');
        sb.append(value);

        StatisticLog.logDebug(sb.toString());
        writeValue(pKey, value);
    }

    // 追加List数据
    public final void appendList(String pKey, List pValue) {
        String value = readValue(pKey, "");

        StringBuffer sb = new StringBuffer();

        if (!TextUtils.isEmpty(value)) {
            sb.append(value);
            sb.append("!#@#!");
        }

        // Joins the list in order, e.g. stored "A" plus [B, C] gives "A!#@#!B!#@#!C", written in
        // one commit.
        for (int i = 0; i < pValue.size();i++) {
            sb.append((String) pValue.get(i));
            if (i < pValue.size() - 1) {
                sb.append("!#@#!");
            }
        }

        writeValue(pKey, sb.toString());
        StatisticLog.logDebug("save append v2 :"+pKey+"="+sb);
    }

    //移除指定key的数据
    public final void removeKey(String pKey) {
        StringBuffer sb = new StringBuffer();
        sb.append("remove key:");
        sb.append(pKey);
        StatisticLog.logDebug(sb.toString());

        if (editor == null){
            StatisticLog.logDebug("Settings are null");
        }else{
            editor.remove(pKey);
            this.commit();
        }
    }

    // 保存Value，并覆盖已有的数据
    public final void overwriteValue(String pKey, String pValue)
    {
        StringBuffer sb = new StringBuffer();
        sb.append("save cover key:");
        sb.append(pKey);
        sb.append('=');
        sb.append(pValue);
        StatisticLog.logDebug(sb.toString());
        writeValue(pKey, pValue);
    }
}
