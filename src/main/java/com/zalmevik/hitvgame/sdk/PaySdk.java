package com.zalmevik.hitvgame.sdk;

import android.app.Application;

import com.zalmevik.hitvgame.sdk.callback.ResultCallback;
import com.zalmevik.hitvgame.sdk.impl.PaySdkImpl;

/** 
 *
 * SDK入口，提供初始化、获取Signon票据和登录接口
 */
public abstract class PaySdk {

    protected PaySdk() {
    }

    /**
     * 获取Pay实例，请以该方法获取实例
     */
    public static PaySdk getInstance() {
        return PaySdkImpl.createInstance();
    }

    /**
     * 在Application中对SDK进行初始化操作
     * @param application
     * @param appKey
     * @param appSecret 分配的密钥
     */
    public abstract void init(Application application,String appKey,String appSecret);


    /**
     * 获取Signon票据，未登录时在后台线程中获取
     * @param callback --- callback.onFailure() 未登录或登录失败时调用
     * --- callback.onSuccess(bundle) bundle为Signon票据信息，包含字段：Token，Name，CustomerId，SubscriberId
     */
    public abstract void getSignonInfo(ResultCallback callback);


    /**
     * 启动登录，登陆成功收，callback.onSuccess(Bundle bundle) ,取消和失败时， callback.onFailure()
     * @param callback
     */
    public abstract void login(ResultCallback callback);

}
