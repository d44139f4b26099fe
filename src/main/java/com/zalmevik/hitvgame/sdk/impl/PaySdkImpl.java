/*
 * Singleton implementation of the SDK entry point. It stores setup values in SdkState and answers
 * sign-on requests from that shared state. init must run first because it sets SdkState.app, which
 * registerReceivers and login use. getSignonInfo and login return the cached ticket at once when
 * signonFlag is 1 and signonInfo is set. Otherwise getSignonInfo fetches the token in a
 * BackgroundTask and posts the outcome to the main thread. login instead opens SDKActivity, which
 * later reports through SdkState.loginCallback.
 */
package com.zalmevik.hitvgame.sdk.impl;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.zalmevik.hitvgame.sdk.PaySdk;
import com.zalmevik.hitvgame.sdk.activity.SDKActivity;
import com.zalmevik.hitvgame.sdk.callback.ResultCallback;
import com.zalmevik.hitvgame.sdk.common.BackgroundTask;
import com.zalmevik.hitvgame.sdk.common.PayLogger;
import com.zalmevik.hitvgame.sdk.common.TokenManager;
import com.zalmevik.hitvgame.sdk.device.DeviceUtils;
import com.zalmevik.hitvgame.sdk.receiver.AccountReceiver;
import com.zalmevik.hitvgame.sdk.receiver.PhoneBindReceiver;
import com.zalmevik.hitvgame.sdk.receiver.STRReceiver;
import com.zalmevik.hitvgame.sdk.state.SdkState;
import com.ju.lib.datacommunication.network.http.c_2;

import java.io.File;

/**
 * - getSignonInfo（ResultCallback callback） 未登录时在后台线程中获取票据，回调经主线程Handler执行
 * - SDKActivity中 callback在主线程中执行
 */
public class PaySdkImpl extends PaySdk {

    //单例
    private static PaySdk instance;
    private AccountReceiver accountReceiver = new AccountReceiver();
    /**
     * Created and registered only when DeviceUtils.deviceIsV6 returns false.
     */
    private PhoneBindReceiver phoneBindReceiver;
    private STRReceiver strReceiver = new STRReceiver();
    /**
     * Set in init only when the account package is installed. getSignonInfo posts its background
     * results through it so that callbacks run on the main thread.
     */
    private Handler mainHandler;
    // called in PaySdk
    public static PaySdk createInstance() {
        // The class lock makes concurrent first calls create a single instance.
        synchronized (PaySdkImpl.class) {
            if (instance == null) {
                instance = new PaySdkImpl();
            }
        }
        return instance;
    }

    /**
     * 初始化
     * @param application
     * @param appKey
     * @param appSecret 分配密钥
     */
    @Override
    public void init(Application application, String appKey,String appSecret) {
        PayLogger.info(SdkState.logTag, "init:::::start!!!");
        // These fields are set before registerReceivers, which registers through SdkState.app.
        SdkState.app =application;
        SdkState.appKey = appKey;
        SdkState.appSecret = appSecret;

        initHttpCache(application);
        registerReceivers();

        if (DeviceUtils.isAppInstalled(SdkState.accountPackage)) {
            // Stored in seconds; for example, 1700000000123 ms becomes 1700000000.
            SdkState.initTimeStamp = System.currentTimeMillis()/1000;
            SdkState.filesDirPath = SdkState.app.getFilesDir().getAbsolutePath();
            //读取广告缓存信息
            final SharedPreferences sp = SdkState.app.getSharedPreferences("ad", Context.MODE_APPEND);
            if(sp!=null){
                // Absent entries default to 0 and an empty path.
                SdkState.cacheTimeStamp = sp.getLong("cacheTimeStamp",0);
                SdkState.adFilePath = sp.getString("adFilePath","");
            }
            mainHandler = new Handler(SdkState.app.getMainLooper());
        }

    }

    private void initHttpCache( Application application){
        // Configures the HTTP layer once, with a dns folder under the application cache directory.
        c_2.a(c_2.b()
                .b(10000L)
                .a(10000L)
                .a(false, com.zalmevik.hitv.hicloud.f.a_2.a(application), new File(application.getCacheDir(), "dns")));
    }

    /**
     * 获取signin票据
     * @param callback
     */
    @Override
    public void getSignonInfo(final ResultCallback callback) {
        // The fast path runs the callback synchronously on the caller's thread.
        if(SdkState.signonFlag==1 && SdkState.signonInfo!=null){
            PayLogger.info(SdkState.logTag, "getSignonInfo ::signonFlag  true!!!");
            Bundle bundle = new Bundle();
            bundle.putString("Token", SdkState.signonInfo.getToken());
            bundle.putString("Name", SdkState.signonInfo.getLoginName());
            bundle.putString("CustomerId",SdkState.signonInfo.getCustomerId()+"");
            bundle.putString("SubscriberId",SdkState.signonInfo.getSubscriberId()+"");
            PayLogger.debug(SdkState.logTag, "getSignonInfo bundle:"+bundle.keySet());
            callback.onSuccess(bundle);
        }else{
            PayLogger.info(SdkState.logTag, "getSignonInfo ::signonFlag  false!!!");
            new BackgroundTask(){

                @Override
                protected void doInBackground() {
                    // The sign-on state is read only after fetchToken returns, on the background
                    // thread.
                    TokenManager.fetchToken();
                    if (SdkState.signonFlag == 1 && SdkState.signonInfo !=null) {
                        final Bundle bundle = new Bundle();
                        bundle.putString("Token", SdkState.signonInfo.getToken());
                        bundle.putString("Name", SdkState.signonInfo.getLoginName());
                        bundle.putString("CustomerId",SdkState.signonInfo.getCustomerId()+"");
                        bundle.putString("SubscriberId",SdkState.signonInfo.getSubscriberId()+"");
                        PayLogger.info(SdkState.logTag, "getSignonInfo ::signonFlag  login sucess0!!!");
                        // The bundle is built on the background thread; only the callback call is
                        // posted to the main looper.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(callback!=null) {
                                    PayLogger.info(SdkState.logTag, "getSignonInfo ::signonFlag  login sucess1!!!");
                                    callback.onSuccess(bundle);//返回主线程处理
                                }
                            }
                        });
                    } else {
                        PayLogger.info(SdkState.logTag, "getSignonInfo ::signonFlag  login failed!!!");
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(callback!=null){
                                    PayLogger.info(SdkState.logTag, "getSignonInfo ::signonFlag  login failed!!!");
                                    // A background failure uses the message login failed with code
                                    // 0.
                                    callback.onFailure("login failed",0);
                                }
                            }
                        });
                    }
                }
            }.executeAsync();
        }
    }
    /**
     * 启动登录
     * @param callback
     */
    @Override
    public void login(ResultCallback callback) {
        PayLogger.debug(SdkState.logTag, "login ::start!!!");
        // Stored before any branch so that SDKActivity can report the later outcome through
        // SdkState.loginCallback.
        SdkState.loginCallback = callback;
        if (DeviceUtils.isAppInstalled(SdkState.accountPackage)) {
            if(SdkState.signonFlag==1 && SdkState.signonInfo!=null){
                PayLogger.debug(SdkState.logTag, "login ::true!!!");
                Bundle bundle = new Bundle();
                bundle.putString("Token", SdkState.signonInfo.getToken());
                bundle.putString("Name", SdkState.signonInfo.getLoginName());
                bundle.putString("CustomerId",SdkState.signonInfo.getCustomerId()+"");
                bundle.putString("SubscriberId",SdkState.signonInfo.getSubscriberId()+"");
                SdkState.loginCallback.onSuccess(bundle);
            }else{
                PayLogger.debug(SdkState.logTag, "login ::go activity!!!");
                Intent intent = new Intent();
                intent.setClass(SdkState.app, SDKActivity.class);
                // NEW_TASK is required because the activity is started from the Application
                // context, not from an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("REQUEST", 1);
                SdkState.app.startActivity(intent);
            }
        } else {
            PayLogger.debug(SdkState.logTag, "login ::go appstore!!!");
            // When the account app is missing, the store page opens and the callback is not
            // invoked on this path.
            DeviceUtils.openMarketDetail(SdkState.accountPackage);
        }
    }


    private void registerReceivers(){
        IntentFilter accoountfilter = new IntentFilter();
        // Logout and new-customer broadcasts from the account app go to accountReceiver.
        accoountfilter.addAction("com.zalmevik.hitv.hicloud.account.LOGOUT");
        accoountfilter.addAction("com.zalmevik.hitv.hicloud.account.NEW_CUSTOMER");
        SdkState.app.registerReceiver(accountReceiver, accoountfilter);

        IntentFilter strfilter = new IntentFilter();
        // Panel-on and screen-on broadcasts go to strReceiver.
        strfilter.addAction("android.intent.action.ACTION_PANEL_ON");
        strfilter.addAction("android.intent.action.SCREEN_ON");
        SdkState.app.registerReceiver(strReceiver, strfilter);

        if (!DeviceUtils.deviceIsV6()) {
            phoneBindReceiver = new PhoneBindReceiver();
            IntentFilter phonebindfilter = new IntentFilter();
            phonebindfilter.addAction("com.zalmevik.hitv.hicloud.account.SECURITY");
            SdkState.app.registerReceiver(phoneBindReceiver, phonebindfilter);
        }
    }
}
