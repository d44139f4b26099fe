/*
 * Declares the native Breakpad registration call and a shared loaded flag.
 */
package com.mivaro.statistics.nativecrash;

/**
 * 提起native代码的Breakpad功能，用于收集C/C++层的崩溃日志
 */
public class BreakpadUtil {

	public static boolean loaded;

	public static native boolean registerBreakpad(String path);

}
