/*
 * checkActivity reads from a new Intent built from the activity's intent, which makes its extras
 * unpack. It returns false when that throws BadParcelableException, or a RuntimeException caused
 * by ClassNotFoundException.
 */
package com.xiaomi.account.util;

import android.app.Activity;
import android.content.Intent;
import android.os.BadParcelableException;
import android.util.Log;

/**
 * 这个类的作用：通过typed的方式，判断Activity的intent中的extras，是否存在Serializable与Parcelable的问题
 */
public class ParcelableChecker {
	private final static String TAG = ParcelableChecker.class.getSimpleName();

	public boolean checkActivity(Activity activity) {
		// A null activity or intent, or any other RuntimeException, leaves the result true.
		boolean result = true;
        if (activity != null && activity.getIntent() != null) {
        	Intent intent = new Intent(activity.getIntent());
        	try {
        		checkIntent(intent);
        	} catch (BadParcelableException e) {
        		result = false;
        		Log.w(TAG, "fail checking ParcelableAttack for Activity " + activity.getClass().getName());
        	} catch (RuntimeException e) {
        		if (e.getCause() instanceof ClassNotFoundException) {
        			result = false; 
        			Log.w(TAG, "fail checking SerializableAttack for Activity " + activity.getClass().getName());
        		}
        	}
        }
        
        return result;
	}
	
	void checkIntent(Intent intent) {
		// Reading one extra makes the extras Bundle unparcel all its entries, and that is where
		// bad entries throw.
		intent.getStringExtra("");
	}
	
}
