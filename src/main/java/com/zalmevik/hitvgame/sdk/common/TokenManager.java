/*
 * Keeps the sign-on token and customer profile in SdkState current by querying the account content
 * provider and a remote account service. fetchToken reads the token, schedules its own rerun at
 * 90% of the token's lifetime and, when signed on, queues fetchCustomerInfo 200 ms later. Both
 * reruns pass through a main-looper Handler that moves the work onto the TaskExecutor pool.
 * SdkState.app must be set before this class loads, since the Handler is built from it during
 * class initialisation.
 */
package com.zalmevik.hitvgame.sdk.common;

import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.zalmevik.hitv.hicloud.bean.account.CustomerInfo;
import com.zalmevik.hitv.hicloud.bean.account.SignonReplyInfo;
import com.zalmevik.hitv.hicloud.bean.global.HiSDKInfo;
import com.zalmevik.hitvgame.sdk.callback.AccountChangeListener;
import com.zalmevik.hitvgame.sdk.state.SdkState;

public class TokenManager {
	public static AccountChangeListener listener;
	private static HiSDKInfo sdkInfo = new HiSDKInfo();

	public static void fetchToken() {
		// -1 marks the query as in progress; it stays -1 if the query throws, while no row or a
		// Reply of 1 sets it to 0.
		SdkState.signonFlag = -1;
		Cursor c = null;
		PayLogger.info(SdkState.logTag, "getToken ::0!!!");
		final SignonReplyInfo chInfo = new SignonReplyInfo();
		try {
			c = SdkState.app.getContentResolver().query(
					Uri.parse("content://com.zalmevik.hitv.hicloud.account/signon/"),
					null, "AppKey=? AND AppSecret=?", new String[] { SdkState.appKey, SdkState.appSecret }, "0");
			if (c != null && c.getCount() != 0 && c.moveToFirst()) {
				// Any Reply other than 1 is kept as the flag, and only 0 later counts as signed
				// on: Reply 0 gives signonFlag 1, Reply 2 gives 0.
				if (c.getInt(c.getColumnIndex("Reply")) != 1) {
					chInfo.setReply(0);
					chInfo.setFlag(c.getInt(c.getColumnIndex("Reply")));
					chInfo.setToken(c.getString(c.getColumnIndex("Token")));
					chInfo.setTokenExpireTime(c.getInt(c.getColumnIndex("ValidTime")));
					chInfo.setLoginName(c.getString(c.getColumnIndex("Name")));
					chInfo.setCustomerId(c.getInt(c.getColumnIndex("CustomerId")));
					chInfo.setSubscriberId(c.getInt(c.getColumnIndex("SubscriberId")));
					scheduleTokenRefresh(chInfo);
				} else {
					SdkState.signonFlag = 0;
					SdkState.signonInfo = null;
					return;
				}
			} else {
				SdkState.signonFlag = 0;
				SdkState.signonInfo = null;
				return;
			}
		} catch (Exception e) {
			return;
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
		PayLogger.info(SdkState.logTag, "getToken ::1!!!");
		SdkState.signonFlag = chInfo.getFlag() == 0 ? 1 : 0;
		SdkState.signonInfo = chInfo;
		if (SdkState.signonInfo != null) {
			sdkInfo.setToken(SdkState.signonInfo.getToken());
		}
		if (listener != null) {
			listener.onAccountChanged("TokenManager change!!");
		}
		try {
			if (SdkState.signonFlag == 1) {
				// Removing pending requests first collapses a burst of calls into one customer
				// fetch 200 ms after the last.
				handler.removeMessages(MsgCustomerInfo);
				handler.sendEmptyMessageDelayed(MsgCustomerInfo, 200);
			}
		} catch (Exception e) {
			com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
		} catch (NoClassDefFoundError error) {
			Log.e("getCustomerInfo", "NoClassDefFoundError", error);
		} catch (Throwable th) {
			Log.e("getCustomerInfo", "CEXX Throw", th);
		}
	}

	private static void scheduleTokenRefresh(SignonReplyInfo signonResult) {
		handler.removeMessages(MsgToken);
		// 在有效期的 90% 处重新获取令牌
		handler.sendEmptyMessageDelayed(MsgToken, 1000L * signonResult.getTokenExpireTime() * 9L / 10L);
	}

	public static void fetchCustomerInfo() {
		PayLogger.info(SdkState.logTag, "getCustomerInfo ::0!!!");
		handler.removeMessages(MsgCustomerInfo);
		SdkState.accountService = com.zalmevik.hitv.hicloud.service.AccountService.getInstance(sdkInfo);
		// Up to three attempts; customerInfo is cleared after each failure and stays null if all
		// three fail.
		for (int i = 0; i < 3; i++) {
			CustomerInfo result = SdkState.accountService.getCustomerInfo();
			if (result != null && result.getReply() == 0) {
				SdkState.customerInfo = result;
				PayLogger.info(SdkState.logTag, "getCustomerInfo ::1!!!");
				return;
			} else {
				SdkState.customerInfo = null;
			}
		}
		PayLogger.info(SdkState.logTag, "getCustomerInfo ::2!!!");
	}

	private static final int MsgToken = 101;
	private static final int MsgCustomerInfo = 102;
	/**
	 * Messages run on the main thread, so each case only starts a BackgroundTask and the provider
	 * query or service call happens on the pool.
	 */
	private static Handler handler = new Handler(SdkState.app.getMainLooper()) {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case MsgToken:
					new BackgroundTask() {
						@Override
						protected void doInBackground() {
							fetchToken();
						}
					}.executeAsync();
					break;
				case MsgCustomerInfo:
					new BackgroundTask() {
						@Override
						protected void doInBackground() {
							fetchCustomerInfo();
						}
					}.executeAsync();
					break;
			}
		};
	};
}
