/*
 * Loads the JNI library when the class initializes and exposes one synchronized native call for
 * the current DTV time.
 */
package com.fenmevik.tv.service.handlers;

public class TvNative {
    private static boolean libraryLoaded = false;

    static {
        System.loadLibrary("tvservicesframework_jni");
        libraryLoaded = true;
    }

    public static synchronized native int dtv_getDtvCurrentTime_native(Long timeInMs);
}
