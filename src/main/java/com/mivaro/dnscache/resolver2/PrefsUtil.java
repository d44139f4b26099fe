/*
 * Writes one value to the private "maahttpdns" SharedPreferences file, choosing the editor call
 * from the value's runtime class.
 */
package com.mivaro.dnscache.resolver2;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * shared公共类
 *
 */
public final class PrefsUtil {
	
	/**
	 * 保存数据到shared
	 * @param context 上下文
	 * @param key shared的key
	 * @param value 保存的value
	 */
	public static void putPref(Context context, String key, Object value){
		if(TextUtils.isEmpty(key)) {
			return;
		}
		// Dispatch goes by simple class name. A value of any other type reaches apply with nothing
		// written, and a null value throws NullPointerException here.
		final String className = value.getClass().getSimpleName();
		final SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences("maahttpdns", Context.MODE_PRIVATE).edit();
		if("Integer".equals(className))
		{
			editor.putInt(key, ((Integer)value).intValue());
		}else if("Boolean".equals(className))
		{
			editor.putBoolean(key, ((Boolean)value).booleanValue());
		}else if("Float".equals(className))
		{
			editor.putFloat(key, ((Float)value).floatValue());
		}else if("Long".equals(className))
		{
			editor.putLong(key, ((Long)value).longValue());
		}else if("String".equals(className))
		{
			editor.putString(key, (String)value);
		}
		
		// apply updates the in-memory prefs at once and writes to disk asynchronously, so no
		// success result is available.
		editor.apply();
	}

	
	
}
