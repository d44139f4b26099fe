/*
 * Lazily creates a single Handler bound to the main Looper, guarded by a lock so concurrent first
 * calls share it.
 */
package com.mivaro.dpl.biz.utils;

import android.os.Handler;
import android.os.Looper;

public class HandlerUtil {
    private static Handler mainHandler = null;
    private static byte[] lock = new byte[0];

    public static Handler getHandler() {
        synchronized (lock) {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
        }
        return mainHandler;
    }
}
