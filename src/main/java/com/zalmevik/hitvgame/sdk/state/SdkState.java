/*
 * Process-wide static state shared by PaySdkImpl and SDKActivity. It holds the account and payment
 * package names, the values given to init, cached ad data, the pending callbacks and the current
 * sign-on result.
 */
package com.zalmevik.hitvgame.sdk.state;

import android.app.Application;

import com.zalmevik.hitv.hicloud.bean.account.CustomerInfo;
import com.zalmevik.hitv.hicloud.bean.account.SignonReplyInfo;
import com.zalmevik.hitvgame.sdk.callback.AccountChangeListener;
import com.zalmevik.hitvgame.sdk.callback.ResultCallback;

public class SdkState {
    public static String accountPackage = "com.zalmevik.hitv.hicloud.account";
    public static String payPackage = "com.zalmevik.hitv.payment";
    public static Application app;
    //ads
    public static String adFilePath;
    public static long cacheTimeStamp = 0;
    public static long initTimeStamp = 0;
    public static boolean ready = false;

    //callback
    public static ResultCallback loginCallback;
    public static ResultCallback payCallback;
    public static ResultCallback securityCallback;
    public static AccountChangeListener accountChangeListener;
    public static String appKey;
    public static String appSecret;
    /**
     * Both classes treat the user as signed in only when this is 1 and signonInfo is non-null.
     */
    public static int signonFlag = 0;
    public static SignonReplyInfo signonInfo;
    public static CustomerInfo customerInfo;
    public static String filesDirPath;
    public static int retryLimit = 3;
    public static int timeoutLimit=5;

    public static com.zalmevik.hitv.hicloud.e.a_2 accountService;
    public static int pageSize = 50;

    public static String sdkVersion = "3.0.6";
    /**
     * Built once when the class loads, so it reads PAY_SDK3.0.6.
     */
    public static String logTag = "PAY_SDK" + sdkVersion;

    public static long lastCheckTime = 0L;
    public static boolean checking = false;
}
