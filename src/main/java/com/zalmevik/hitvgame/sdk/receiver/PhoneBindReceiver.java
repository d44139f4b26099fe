/*
 * Turns the account SECURITY broadcast's Result extra into a call on SdkState.securityCallback,
 * refreshing customer info when it reports SUCCESS.
 */
package com.zalmevik.hitvgame.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.zalmevik.hitvgame.sdk.common.BackgroundTask;
import com.zalmevik.hitvgame.sdk.common.PayLogger;
import com.zalmevik.hitvgame.sdk.common.TokenManager;
import com.zalmevik.hitvgame.sdk.state.SdkState;

public class PhoneBindReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.zalmevik.hitv.hicloud.account.SECURITY".equals(action)) {
			String result = intent.getStringExtra("Result");
			PayLogger.debug(SdkState.logTag, "PhoneBindReceiver ::" + result);
			// With no callback registered the broadcast is ignored, including the customer
			// refresh.
			if (SdkState.securityCallback != null) {
				if (TextUtils.equals("SUCCESS", result)) {
					Bundle data = new Bundle();
					data.putString("Result", "SUCCESS");
					new BackgroundTask() {
						@Override
						protected void doInBackground() {
							TokenManager.fetchCustomerInfo();
						}
					}.executeAsync();
					// onSuccess runs without waiting for the refresh, so customerInfo may still
					// hold the old profile here.
					SdkState.securityCallback.onSuccess(data);
				} else {
					// Any result other than exactly SUCCESS, including a missing extra, is
					// reported as failure code 999.
					SdkState.securityCallback.onFailure("FAIL", 999);
				}
			}
		}
	}
}
