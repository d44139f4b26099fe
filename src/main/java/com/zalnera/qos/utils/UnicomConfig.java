/*
 * Stores a phone number, its channel and an order state in the private "unicom" SharedPreferences
 * file, and reads JSON values with fallbacks instead of exceptions. Each of the three preference
 * readers logs any failure and removes the key it was reading, so the next read can fall back to
 * its default. isBuy combines the stored number and order state with the current network type.
 * UnicomParam turns its string fields into a query fragment.
 */
package com.zalnera.qos.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONObject;

public class UnicomConfig {
	private static final String SHARED_PREFERENCE_NAME = "unicom";
	private static final String UNICOM_NUMBER = "mob";
	private static final String UNICOM_NUMBER_CHANNEL = "mob_channel";
	private static final String UNICOM_ORDER = "order";
	public static final int ORDER_UNKNOWN = -1; 
	public static final int ORDER_NO = 0; 
	public static final int ORDER_YES = 1; 
	public static final int ORDER_NO_NEXT = 2;
	
	public static class UnicomParam {
		private String unicomBackupIP;
		private String seekTime;
		private String IF5X;
		private String telephoneNumber;
		private String userip;
		private String spid;
		private String pid;
		private String preview;
		private String portalid;
		private String svctp;
		private String enkey;
		
		@Override
		public String toString() {
			// Every pair starts with an ampersand, including the first. unicomBackupIP, seekTime
			// and svctp are left out when null. Every other field is always appended, and string
			// concatenation renders a null one as the text null.
			StringBuilder sb = new StringBuilder();
			if (unicomBackupIP != null) {
				sb.append("&unicomBackupIP=" + unicomBackupIP);
			}
			if (seekTime != null) {
				sb.append("&seekTime=" + seekTime);
			}
			sb.append("&if5x=" + IF5X);
			sb.append("&telephoneNumber=" + telephoneNumber);
			sb.append("&userip=" + userip);
			sb.append("&spid=" + spid);
			sb.append("&pid=" + pid);
			sb.append("&preview=" + preview);
			sb.append("&portalid=" + portalid);
			if(svctp != null) {
				sb.append("&svctp=" + svctp);
			}
			sb.append("&enkey=" + enkey);
			
			return sb.toString();
		}
	}
	
	/**
	 * Returns ds whenever json.getInt throws, which covers a missing key, a value that cannot be
	 * read as an int, or a null json; e.g. for {"a":3}, attr "b" and ds 7, the result is 7.
	 */
	public static int getIntFromJson(final JSONObject json, final String attr, final int ds) {
		int result = ds;
		try {
			result = json.getInt(attr);
		} catch (final Exception e) {
			LogUtils.error(e.toString());
		}
		return result;
	}
	
	public static int getIntFromJson(final JSONObject json, final String attr) {
		return getIntFromJson(json, attr, 0);
	}
	
	public static String getStringFromJson(final JSONObject json, final String attr) {
		String result = null;
		try {
			result = json.getString(attr);
		} catch (final Exception e) {
			LogUtils.error(e.toString());
		}
		return result;
	}

	public static boolean isBuy(final Context context) {
		// True only off Wi-Fi, with a non-empty stored number and an order of ORDER_YES or
		// ORDER_NO_NEXT; ORDER_UNKNOWN and ORDER_NO give false. The order is read from preferences
		// twice.
		return !NetworkUtils.isWifiNetwork(context) && !TextUtils.isEmpty(getUnicomNumber(context)) && 
					(getUnicomOrder(context) == UnicomConfig.ORDER_YES || getUnicomOrder(context) == UnicomConfig.ORDER_NO_NEXT);
	}
	
	public static String getUnicomNumber(final Context context) {
		String number = null;
		try {
			// getString throws ClassCastException if the key holds a non-string value; the catch
			// then removes the key so the next call returns null instead of failing again.
			number = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE).getString(UNICOM_NUMBER, null);
		} catch (final Exception e) {
			LogUtils.error(e.toString(), e);
			remove(context, UNICOM_NUMBER);
		}
		return number;
	}
	
	public static String getUnicomNumberChannel(final Context context) {
		String number = null;
		try {
			number = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE).getString(UNICOM_NUMBER_CHANNEL, null);
		} catch (final Exception e) {
			LogUtils.error(e.toString(), e);
			remove(context, UNICOM_NUMBER_CHANNEL);
		}
		return number;
	}
	
	public static void setUnicomNumberChannel(final Context context, final String number, final String channel) {
		try {
			final SharedPreferences sp = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
			final SharedPreferences.Editor editor = sp.edit();
			editor.putString(UNICOM_NUMBER, number);
			editor.putString(UNICOM_NUMBER_CHANNEL, channel);
			editor.commit();

		} catch (final Exception e) {
			LogUtils.error(e.toString(), e);
			// Only the number key is cleared on failure; the channel key keeps whatever it held.
			remove(context, UNICOM_NUMBER);
		}
	}
	
	public static int getUnicomOrder(final Context context) {
		int order = ORDER_UNKNOWN;
		try {
			// A missing key gives ORDER_UNKNOWN, and so does a wrongly typed one once the catch
			// has removed it.
			order = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE).getInt(UNICOM_ORDER, ORDER_UNKNOWN);
		} catch (final Exception e) {
			LogUtils.error(e.toString(), e);
			remove(context, UNICOM_ORDER);
		}
		return order;
	}
	
	private static void remove(final Context context, final String key) {
		try {
			final SharedPreferences sp = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
			final SharedPreferences.Editor editor = sp.edit();
			editor.remove(key);
			editor.commit();
		} catch (final Exception e) {
			LogUtils.error(e.toString(), e);
		}
	}
}
