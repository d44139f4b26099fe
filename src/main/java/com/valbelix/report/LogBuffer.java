/*
 * Keeps one class-wide StringBuilder beside a static writeLog entry point.
 */
package com.valbelix.report;

import android.content.Context;

public class LogBuffer {

    private static StringBuilder buffer = new StringBuilder();

    public static void writeLog(Context c, String s) {
    }
}
