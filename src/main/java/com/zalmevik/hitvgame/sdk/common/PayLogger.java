package com.zalmevik.hitvgame.sdk.common;

import android.util.Log;

/**
 * 支付日志工具类
 * 
 */
public class PayLogger {
    
    /**
     * 调试日志 - 仅在 pay 标签允许 DEBUG 级别时输出
     */
    public static void debug(String tag, String message) {
        if (Log.isLoggable("pay", Log.DEBUG)) {
            Log.d("pay", tag + "==>" + message);
        }
    }
    
    /**
     * 信息日志 - 总是输出
     */
    public static void info(String tag, String message) {
        Log.i("pay", tag + "==>" + message);
    }
    
    /**
     * 错误日志 - 仅在 pay 标签允许 ERROR 级别时输出
     */
    public static void error(String tag, String message) {
        if (Log.isLoggable("pay", Log.ERROR)) {
            Log.e("pay", tag + "==>" + message);
        }
    }
}
