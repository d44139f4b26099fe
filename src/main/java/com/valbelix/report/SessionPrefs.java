/*
 * Stores and reads single typed values in the SharedPreferences file "qtsession", opened with mode
 * 0. The runtime class of the value, or of the default on reads, picks the typed setter or getter.
 * Integers are written and read as long, so a read with an Integer default returns a Long.
 */
package com.valbelix.report;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class SessionPrefs {

    private static class EditorApplier {
        public static void apply(Editor editor) {
            editor.apply();
        }
    }

    /**
     * Types other than the five listed are saved as their toString text; a null value reaches that
     * branch and throws NullPointerException.
     */
    public static void putSessionValue(Context c, String key, Object value) {
        Editor editor = c.getSharedPreferences("qtsession", 0).edit();
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            // Integer 值按 long 存储
            editor.putLong(key, ((Integer) value).longValue());
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, ((Boolean) value).booleanValue());
        } else if (value instanceof Float) {
            editor.putFloat(key, ((Float) value).floatValue());
        } else if (value instanceof Long) {
            editor.putLong(key, ((Long) value).longValue());
        } else {
            editor.putString(key, value.toString());
        }
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a following getSessionValue already sees the value.
        EditorApplier.apply(editor);
    }

    public static Object getSessionValue(Context c, String key, Object value) {
        Object object = null;
        SharedPreferences prefs = c.getSharedPreferences("qtsession", 0);
        if (value instanceof String) {
            object = prefs.getString(key, (String) value);
        } else if (value instanceof Integer) {
            // Matches the long storage used on write: putSessionValue(c, "n", 5) followed by
            // getSessionValue(c, "n", 0) returns Long 5, not an Integer.
            object = Long.valueOf(prefs.getLong(key, ((Integer) value).longValue()));
        } else if (value instanceof Boolean) {
            object = Boolean.valueOf(prefs.getBoolean(key, ((Boolean) value).booleanValue()));
        } else if (value instanceof Float) {
            object = Float.valueOf(prefs.getFloat(key, ((Float) value).floatValue()));
        } else if (value instanceof Long) {
            object = Long.valueOf(prefs.getLong(key, ((Long) value).longValue()));
        }
        // A default of any other type, or null, returns null without reading anything.
        return object;
    }
}
