/*
 * Wraps access to one private SharedPreferences file named by key, fetching it on first use.
 */
package com.zalnera.tvbip;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesFactory {
	private String key;
	private SharedPreferences sharedPreferences;
	private Context mContext;

	protected SharedPreferencesFactory(Context context, String key) {
		this.key = key;
		mContext = context;
	}

	protected SharedPreferences getSharedPreferences() {
		// The lookup runs once; later calls return the same cached instance.
		if (sharedPreferences == null) {
			sharedPreferences = mContext.getSharedPreferences(key,
					Context.MODE_PRIVATE);
		}

		return sharedPreferences;
	}
}
