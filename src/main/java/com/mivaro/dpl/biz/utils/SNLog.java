/*
 * Wraps android.util.Log in static methods gated by the mutable DEBUG_ENABLE flag, which starts
 * false, so only releaseLog writes output until the flag is set. The d, e, i, v and w families log
 * under the "sn_ad" tag and put "[prefix]" before the message when a prefix is given; shorter
 * overloads pass an empty prefix to the longer ones. The three-argument e, and w when
 * openDetailLog is set, also log the calling class and line number.
 */
package com.mivaro.dpl.biz.utils;

import android.util.Log;

public final class SNLog {

	public static boolean DEBUG_ENABLE = false;

	public static boolean openDetailLog = true;

	private static String TAG = "sn_ad";

	public static void Log(String log) {
		if (DEBUG_ENABLE) {
			Log.d("changhong", " ------------- " + log);
		}
	}

	private static String addPrefix(String prefix, String msg) {
		if (!StringUtil.isEmpty(prefix)) {
			msg = "[" + prefix + "]" + msg;
		}

		return msg;
	}

	public static void d(String msg) {
		d("", msg);
	}

	public static void d(String prefix, String msg) {
		if (DEBUG_ENABLE) {
			Log.d(TAG, addPrefix(prefix, msg));
		}
	}

	public static void d(String prefix, String msg, Throwable t) {
		if (DEBUG_ENABLE) {
			Log.d(TAG, addPrefix(prefix, msg), t);
		}
	}

	public static void dLog(String log) {
		if (DEBUG_ENABLE) {
			Log.d("SCH", " ------------- " + log);
		}
	}

	public static void dLog(String tag, String log) {
		if (DEBUG_ENABLE) {
			Log.d(tag, " ------------- " + log);
		}
	}

	public static void e(Exception e) {
		// e.getMessage() may be null, and the caller that the three-argument overload records is
		// then this method, not the original call site.
		e("", e.getMessage(), e);
	}

	public static void e(String msg) {
		e("", msg);
	}

	public static void e(String prefix, Exception e) {
		// The prefix argument becomes the message, and the prefix passed on is empty.
		e("", prefix, e);
	}

	public static void e(String prefix, String msg) {
		if (DEBUG_ENABLE) {
			Log.e(TAG, addPrefix(prefix, msg));
		}
	}

	public static void e(String prefix, String msg, Throwable t) {
		if (DEBUG_ENABLE) {
			Throwable throwable = new Throwable();
			throwable.fillInStackTrace();
			StackTraceElement[] stackTraceElements = throwable
					.getStackTrace();
			// Element 0 is this method and element 1 is its direct caller, whose class name
			// becomes the tag and whose line number becomes the message.
			Log.e(stackTraceElements[1].getClassName(),  stackTraceElements[1].getLineNumber() +" >> line " );
			Log.e(TAG, addPrefix(prefix, msg), t);
		}
	}

	public static void i(String msg) {
		i("", msg);
	}

	public static void i(String prefix, String msg) {
		if (DEBUG_ENABLE) {
			Log.i(TAG, addPrefix(prefix, msg));
		}
	}

	public static void i(String prefix, String msg, Throwable t) {
		if (DEBUG_ENABLE) {
			Log.i(TAG, addPrefix(prefix, msg), t);
		}
	}
	
	/**
	 *发版后日志
	 **/
	public static void releaseLog(String log) {
			// Not gated by DEBUG_ENABLE, so it logs in every build under its own tag.
			Log.i("dplSdk", " ------------- " + log);
	}

	public static void v(String msg) {
		v("", msg);
	}

	public static void v(String prefix, String msg) {
		if (DEBUG_ENABLE) {
			Log.v(TAG, addPrefix(prefix, msg));
		}
	}

	public static void v(String prefix, String msg, Throwable t) {
		if (DEBUG_ENABLE) {
			Log.v(TAG, addPrefix(prefix, msg), t);
		}
	}

	public static void w(String msg) {
		// Passes TAG as the prefix instead of an empty one, unlike the other one-argument
		// overloads.
		w(TAG, msg);
	}

	public static void w(String prefix, String msg) {
		if (DEBUG_ENABLE) {
			Log.w(TAG, addPrefix(prefix, msg));
		}
	}

	public static void w(String prefix, String msg, Throwable t) {
		if (DEBUG_ENABLE) {
			if (openDetailLog) {
				Throwable throwable = new Throwable();
				throwable.fillInStackTrace();
				StackTraceElement[] stackTraceElements = throwable
						.getStackTrace();
				Log.d(stackTraceElements[1].getClassName(),  stackTraceElements[1].getLineNumber() +" >> line " );
			}
			Log.w(TAG, addPrefix(prefix, msg), t);
		}
	}

}
