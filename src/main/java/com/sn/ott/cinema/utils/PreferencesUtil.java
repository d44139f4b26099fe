/*
 * Wraps one private SharedPreferences file, "pp.cinema", in static helpers that store and read
 * strings, ints, longs, booleans and Gson-serialized lists. Each method first calls checkInstance,
 * which opens the file from Cinema.getContext() if init was never called, so init is optional as
 * long as that context exists. Most methods quietly do nothing or return a fallback while no
 * context is available. Writes go through apply(), so they are queued rather than committed before
 * the call returns. getList works with remove: a stored list that fails to parse is deleted, so
 * the next read finds no value.
 */
package com.sn.ott.cinema.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sn.ott.cinema.Cinema;

import java.util.ArrayList;
import java.util.List;

public class PreferencesUtil {

    /**
     * Static handle set by init or lazily by checkInstance; every caller in the process reads and
     * writes through the same instance.
     */
    private static SharedPreferences SP;
    private static final String SP_NAME = "pp.cinema";

    /**
     * 初始化SharePreference
     */
    public static void init(Context context) {
        SP = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns true once SP is usable; while SP is null it tries the context from Cinema and
     * returns false if that is null too, so callers can fall back without touching SP.
     */
    private static boolean checkInstance() {
        if (SP == null) {
            if (Cinema.getContext() == null) {
                return false;
            }
            SP = Cinema.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
        return true;
    }

    /**
     * 保存数组数据
     */
    public static <T> void save(String key, List<T> obj) {
        // Null or empty lists are not written, so saving an empty list leaves any earlier value
        // for the key in place.
        if (!checkInstance() || obj == null || obj.size() == 0) {
            return;
        }
        SharedPreferences.Editor editor = SP.edit();
        Gson gson = new Gson();
        String strArray = gson.toJson(obj);
        editor.putString(key, strArray);
        editor.apply();
    }

    /**
     * 取得数组数据
     */
    public static <T> List<T> getList(String key) {
        // Starts as an empty list so a missing key or unavailable preferences yields an empty list
        // rather than null.
        List<T> data = new ArrayList<>();
        if (!checkInstance()) {
            return data;
        }
        String strArray = SP.getString(key, null);
        if (!TextUtils.isEmpty(strArray)) {
            Gson gson = new Gson();
            try {
                // T is erased at runtime, so this TypeToken carries no element class and elements
                // are not converted to the caller's type.
                data = gson.fromJson(strArray, new TypeToken<List<T>>() {
                }.getType());
            } catch (Throwable e) {
                // Unparseable JSON deletes the key and returns null, so callers must handle null
                // here even though the other paths return a list.
                remove(key);
                data = null;
            }
        }
        return data;
    }

    /**
     * 取得数组数据
     */
    public static List<String> getStringList(String key) {
        List<String> data = new ArrayList<>();
        if (!checkInstance()) {
            return data;
        }
        String strArray = SP.getString(key, null);
        // Unlike getList there is no try/catch, so a parse exception from malformed stored text
        // reaches the caller.
        if (strArray != null) {
            Gson gson = new Gson();
            data = gson.fromJson(strArray, new TypeToken<List<String>>() {
            }.getType());
        }
        return data;
    }

    /**
     * 保存在手机里面
     */
    public static void save(String key, String value) {
        if (!checkInstance()) {
            return;
        }
        SharedPreferences.Editor editor = SP.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * 保存int型数据在手机里面
     */
    public static void save(String key, int value) {
        if (!checkInstance()) {
            return;
        }
        SharedPreferences.Editor editor = SP.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * 保存在手机里面
     */
    public static void save(String key, boolean value) {
        if (!checkInstance()) {
            return;
        }
        SharedPreferences.Editor editor = SP.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * 保存在手机里面
     */
    public static void save(String key, long value) {
        if (!checkInstance()) {
            return;
        }
        SharedPreferences.Editor editor = SP.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    /**
     * 获取保存的boolean值
     */
    public static boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    /**
     * 获取保存的boolean值
     */
    public static boolean getBoolean(String key, boolean defaultValue) {
        if (!checkInstance()) {
            return defaultValue;
        }
        return SP.getBoolean(key, defaultValue);
    }

    /**
     * 获取保存的string值
     */
    public static String getString(String key) {
        checkInstance();
        // A missing key reads as the empty string.
        return getString(key, "");
    }

    /**
     * 获取保存的string值
     */
    public static String getString(String key, String defValue) {
        checkInstance();
        return SP.getString(key, defValue);
    }

    /**
     * 获取保存的long值
     */
    public static Long getLong(String key) {
        // Unavailable preferences read as 0 while a missing key reads as -1, so callers can tell
        // the two cases apart.
        if (!checkInstance()) {
            return 0L;
        }
        return SP.getLong(key, -1);
    }

    /**
     * 获取保存的int值
     */
    public static int getInt(String key) {
        // Same split as getLong: 0 when preferences are unavailable, -1 for a missing key.
        if (!checkInstance()) {
            return 0;
        }
        return getInt(key, -1);
    }

    /**
     * 获取保存的int值
     */
    public static int getInt(String key, int defValue) {
        // Returns 0, not defValue, when preferences cannot be opened.
        if (!checkInstance()) {
            return 0;
        }
        return SP.getInt(key, defValue);
    }

    /**
     * 移除数据
     */
    public static void remove(String key) {
        if (!checkInstance()) {
            return;
        }
        SharedPreferences.Editor editor = SP.edit();
        editor.remove(key);
        editor.apply();
    }

    /**
     * 清除所有的SharedPreferences
     */
    public static void clearSharedPreferences() {
        if (!checkInstance()) {
            return;
        }
        // Removes every key in this file, including lists written by save(key, List).
        SharedPreferences.Editor editor = SP.edit();
        editor.clear();
        editor.apply();
    }
}
