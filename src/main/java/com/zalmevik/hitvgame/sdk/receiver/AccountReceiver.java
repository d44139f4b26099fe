/*
 * Refreshes sign-on state whenever an account broadcast arrives, then tells
 * SdkState.accountChangeListener the new signonFlag.
 */
package com.zalmevik.hitvgame.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalmevik.hitvgame.sdk.common.PayLogger;
import com.zalmevik.hitvgame.sdk.common.TokenManager;
import com.zalmevik.hitvgame.sdk.state.SdkState;

public class AccountReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		if ("com.zalmevik.hitv.hicloud.account.LOGOUT".equals(intent.getAction())) {
			// Logout shows up at once, before the slower refresh finishes.
			SdkState.signonFlag = 0;
		}
		PayLogger.info(SdkState.logTag, "AccountReceiver ::change!!! ");
		// A new thread keeps the provider query off onReceive's thread; the listener fires only
		// after fetchToken returns.
		new Thread() {
			@Override
			public void run() {
				TokenManager.fetchToken();
				if (SdkState.accountChangeListener != null) {
					SdkState.accountChangeListener.onAccountChanged("GameAccount change " + SdkState.signonFlag);
				}
			}
		}.start();
	}
}
