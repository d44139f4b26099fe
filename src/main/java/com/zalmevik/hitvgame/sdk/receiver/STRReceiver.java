/*
 * Refetches the sign-on token on the TaskExecutor pool when a screen-on or panel-on broadcast
 * arrives.
 */
package com.zalmevik.hitvgame.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zalmevik.hitvgame.sdk.common.BackgroundTask;
import com.zalmevik.hitvgame.sdk.common.PayLogger;
import com.zalmevik.hitvgame.sdk.common.TokenManager;

/**
 * 亮屏广播，收到后重新获取令牌
 *
 */
public class STRReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		PayLogger.info("STRReceiver", "received str = " + action);
        // Either action alone sets flag; any other broadcast is only logged.
        boolean flag = false;
        if (TextUtils.equals(action, "android.intent.action.SCREEN_ON")) {
            flag = true;
        }
        if (TextUtils.equals(action, "android.intent.action.ACTION_PANEL_ON")) {
            flag = true;
        }

        if (flag) {
			// The fetch goes to the pool because onReceive runs on the main thread by default and
			// the provider query blocks.
			new BackgroundTask() {
				@Override
				protected void doInBackground() {
					TokenManager.fetchToken();
				}
			}.executeAsync();
        }
	}
}
