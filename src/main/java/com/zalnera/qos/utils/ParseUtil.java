/*
 * Converts strings to numbers, booleans and dates, and dates to strings, logging any exception and
 * returning a default (null for dates) instead of throwing.
 */
package com.zalnera.qos.utils;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ParseUtil {

	public static int parseInt(String s) {
		return parseInt(s, 0);
	}

	public static int parseInt(String s, int def) {
		int ret = def;
		try {
			// Null and empty input return def without a log entry; other failures, such as "12a"
			// or "3000000000" (above int range), are logged and also return def.
			if (s != null && !s.isEmpty()) {
				ret = Integer.parseInt(s);
			}
		} catch (Exception e) {
			LogUtils.error("parseInt Exception: " + e.toString());
		}
		return ret;
	}

	public static long parseLong(String s) {
		return parseLong(s, 0);
	}

	public static long parseLong(String s, long def) {
		long ret = def;
		try {
			// No empty check here: null or "" reaches Long.parseLong, throws, is logged and yields
			// def.
			ret = Long.parseLong(s);
		} catch (Exception e) {
			LogUtils.error("parseLong Exception: " + e.toString());
		}
		return ret;
	}

	public static float parseFloat(String s) {
		return parseFloat(s, 0f);
	}

	public static float parseFloat(String s, float def) {
		float ret = def;
		try {
			ret = Float.parseFloat(s);
		} catch (Exception e) {
			LogUtils.error("parseFloat Exception: " + e.toString());
		}
		return ret;
	}

	public static double parseDouble(String s) {
		return parseDouble(s, 0D);
	}

	public static double parseDouble(String s, double def) {
		double ret = def;
		try {
			ret = Double.parseDouble(s);
		} catch (Exception e) {
			LogUtils.error("parseDouble Exception: " + e.toString());
		}
		return ret;
	}

	public static boolean parseBoolean(String s) {
		return parseBoolean(s, false);
	}

	public static boolean parseBoolean(String s, boolean def) {
		boolean ret = def;
		try {
			// Boolean.parseBoolean does not throw: it returns true only for "true" in any letter
			// case and false for anything else, including null.
			ret = Boolean.parseBoolean(s);
		} catch (Exception e) {
			LogUtils.error("parseBoolean Exception: " + e.toString());
		}
		return ret;
	}

	@SuppressLint("SimpleDateFormat")
	public static Date parseDate(String s, String format) {
		Date ret = null;
		try {
			// A new SimpleDateFormat per call, since instances keep mutable state and are not safe
			// to share between threads.
			SimpleDateFormat formatter = new SimpleDateFormat(format);
			ret = formatter.parse(s);
		} catch (Exception e) {
			LogUtils.error("parseDate Exception: " + e.toString());
		}
		return ret;
	}
	
	@SuppressLint("SimpleDateFormat")
	public static String parseDateToString(Date date, String format) {
		String ret = null;
		try {
			SimpleDateFormat formatter = new SimpleDateFormat(format);
			ret = formatter.format(date);
		} catch (Exception e) {
			LogUtils.error("parseDateToString Exception: " + e.toString());
		}
		return ret;
	}
}
