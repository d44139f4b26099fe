/*
 * Turns a third-party TV account into an app login and returns RESULT_OK or RESULT_CANCELED to the
 * activity that called startForResult. onCreate shows a progress dialog and calls the SDK from a
 * background task. A Bundle from the SDK goes to pushThirdAccount; an error leads to
 * goToHisenseLogin, which calls the SDK again through its other entry point. pushThirdAccount
 * signs the customer id with a timestamp and sends a trust-login request. The parsed response goes
 * either to the upgrade screen or to completeLogin, which watches user info while the app login
 * runs. Failure paths end in onLoginFailed, which finishes the activity on the main thread.
 */
package com.ixraren.tvsports.activity.thirdlogin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.google.gson.Gson;
import com.ixraren.tvsports.activity.BaseActivity;
import com.ixraren.tvsports.activity.limitlogin.LimitLoginManager;
import com.ixraren.tvsports.common.ActivityHelper;
import com.ixraren.tvsports.common.TaskRunner;
import com.ixraren.tvsports.common.UserManager;
import com.ixraren.tvsports.common.utils.StringSigner;
import com.ixraren.tvsports.common.utils.LogUtils2;
import com.ixraren.tvsports.common.utils.ActivityUtil;
import com.ixraren.tvsports.model.passport.UserInfo;
import com.ixraren.tvsports.model.thirdlogin.TrustLoginResult;
import com.ixraren.tvsports.sender.ErrorResponseModel;
import com.ixraren.tvsports.sender.AdResponseCallback;
import com.ixraren.tvsports.sender.AccountSender;
import com.ixraren.tvsports.widget.ToastUtil;

import io.reactivex.functions.Consumer;
import io.reactivex.disposables.Disposable;

public class HisenseAccountSettingActivity extends BaseActivity {
    private Disposable userInfoDisposable;
    /**
     * This static flag is set in onCreate and cleared in onDestroy, so other classes can check
     * whether an instance of this screen is alive. All instances share it.
     */
    public static boolean isActive = false;
    private static final Long appId = 2882303761517653498L;
    /**
     * This field keeps a successful trust-login response, so onActivityResult can reuse its data
     * once the upgrade screen returns.
     */
    private TrustLoginResult trustLoginResult;

    private boolean loginFlag = false;
    /**
     * The handler is created while the activity is built on the main thread, so runnables posted
     * through it run on the main thread. The SDK callbacks use it to get back to the UI.
     */
    private Handler handler = new Handler(){
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
        }
    };

    public static void startForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, HisenseAccountSettingActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isActive = true;
        startHisenseLogin();
    }

    private void startHisenseLogin(){
        showProgressDialog("正在登录，请稍后...");
        // The SDK call runs through TaskRunner instead of on the main thread. Each callback checks
        // the activity again and posts its work to handler instead of acting directly.
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                com.zalmevik.hitvgame.sdk.a_2.a().a(new com.zalmevik.hitvgame.sdk.a.b_2() {
                    @Override
                    //已经登录到海信账户的会朝着这里来判断
                    public void a(final Bundle bundle) {
                        // Callbacks that arrive after the activity is finishing are dropped, so no
                        // dialog or result is touched on a dead activity.
                        if(ActivityUtil.isActivityFinished(HisenseAccountSettingActivity.this))return;
                        handler.post(new Runnable(){
                            public void run(){
                                pushThirdAccount(bundle);
                            }
                        });
                    }
                    //没有登录的会走到这一步
                    @Override
                    public void a(final String errorMessage, final int errorCode) {
                        // The error message and code are ignored on this path. Instead of failing,
                        // the flow moves to the SDK's second entry point in goToHisenseLogin.
                        if(ActivityUtil.isActivityFinished(HisenseAccountSettingActivity.this))return;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                goToHisenseLogin();
                            }
                        });

                    }
                });
            }
        });
    }

    private void goToHisenseLogin(){
        LogUtils2.debug("go2HisenseLoginActivity....");

        if(ActivityUtil.isActivityFinished(HisenseAccountSettingActivity.this))return;
        com.zalmevik.hitvgame.sdk.a_2.a().b(new com.zalmevik.hitvgame.sdk.a.b_2(){
            @Override
            public void a(final Bundle bundle) {
                LogUtils2.debug("go2HisenseLoginActivity onSuccess:" + bundle);
                if(ActivityUtil.isActivityFinished(HisenseAccountSettingActivity.this))return;
                handler.post(new Runnable(){
                    public void run(){
                        pushThirdAccount(bundle);
                    }
                });
            }

            @Override
            public void a(final String errorMessage, final int errorCode) {
                LogUtils2.debug("go2HisenseLoginActivity onFailure:" + errorCode + "-" + errorMessage);
                if(ActivityUtil.isActivityFinished(HisenseAccountSettingActivity.this))return;
                handler.post(new Runnable(){
                    public void run(){
                        // The toast shows the SDK error code and message, so code 5 with message
                        // "timeout" reads "登录失败：5-timeout". The login is then cancelled.
                        ToastUtil.show(HisenseAccountSettingActivity.this, "登录失败：" +errorCode + "-" + errorMessage);
                        onLoginFailed();
                    }
                });
            }
        });
    }

    private void pushThirdAccount(Bundle bundle){
        LogUtils2.debug("pushThirdAccount:" + bundle);

        if( ActivityUtil.isActivityFinished(HisenseAccountSettingActivity.this))return;
        // A missing bundle and a missing id each show their own toast, then cancel the login.
        if (bundle == null) {
            ToastUtil.show(HisenseAccountSettingActivity.this, "授权失败！");
            onLoginFailed();
            return;
        }
        // Only the "CustomerId" entry is read from the SDK bundle. A missing or empty value fails
        // the login.
        String id = bundle.getString("CustomerId");
        LogUtils2.debug("pushThirdAccount id:"+id);
        if (TextUtils.isEmpty(id)){
            ToastUtil.show(HisenseAccountSettingActivity.this, "授权信息获取失败！");
            onLoginFailed();
            return;
        }

        String timeStamp = String.valueOf(System.currentTimeMillis());

        // The parts are joined with '&', so id 42 at time T gives
        // "APP_ID_PLACEHOLDER&42&T&APP_SECRET_PLACEHOLDER" before signing. The same timeStamp
        // string and id are then passed to trustLogin, so the values sent match what was signed.
        String signature = "APP_ID_PLACEHOLDER&" + id + "&" + timeStamp + "&"
                + "APP_SECRET_PLACEHOLDER";
        //对拼接后的参数串签名
        signature = StringSigner.sign(signature);
        AccountSender.getInstance().trustLogin(new TrustLoginResponseCallBack(), "APP_ID_PLACEHOLDER", id, signature, timeStamp);
    }

    /**
     * The success path passes the raw response string on for parsing. The failure path shows a
     * toast and cancels the login.
     */
    private class TrustLoginResponseCallBack implements AdResponseCallback<String> {

        @Override
        public void onSuccess(String o) {
            handleTrustLoginResponse(o);
        }

        private void handleTrustLoginResponse(String response) {
            LogUtils2.debug("MiAccountSettingActivity", "requestThirdPartyInfo onSuccess:" + response);
            if( ActivityUtil.isActivityFinished(HisenseAccountSettingActivity.this))return;
            TrustLoginResult baseEntity = null;
            Gson gson = new Gson();
            if (response != null) {
                // Gson maps the JSON onto TrustLoginResult. A null response skips parsing and
                // fails with the "用户信息无效" toast.
                baseEntity = gson.fromJson(response, TrustLoginResult.class);
            }

            if (response != null) {
                checkUserInfo(baseEntity);
            }
            else {
                ToastUtil.show(HisenseAccountSettingActivity.this, "用户信息无效");
                onLoginFailed();
            }
        }

        @Override
        public void onFail(ErrorResponseModel errorResponseModel) {
            ToastUtil.show(HisenseAccountSettingActivity.this, "授权登录异常！");
            onLoginFailed();
        }
    }

    private void checkUserInfo(TrustLoginResult baseEntity) {
        if( ActivityUtil.isActivityFinished(HisenseAccountSettingActivity.this))return;
        LogUtils2.debug("MiAccountSettingActivity", "checkUserInfo");
        //登录成功
        if (baseEntity != null && "0".equals(baseEntity.code) && baseEntity.data != null) {
            trustLoginResult = baseEntity;
            //需要升级
            if (TextUtils.equals(baseEntity.data.isUpFlag, "1")) {
                String phone = baseEntity.data.getUserName();
                String token = baseEntity.data.getToken();
                String ppId = baseEntity.data.getPpId();
                //处理升级逻辑
                OneCountPassUpgradeActivity.start(HisenseAccountSettingActivity.this,phone, token,ppId);
                // Only the dialog is dismissed here, since the flow goes on in the other screen
                // rather than failing.
                dismissProgressDialog();
            } else {
                completeLogin(baseEntity);
            }
        } else {
            onLoginFailed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing the user-info subscription stops its callbacks from reaching this activity
        // after it is destroyed.
        if (userInfoDisposable != null) {
            if (!userInfoDisposable.isDisposed()) {
                userInfoDisposable.dispose();
            }
        }
        isActive = false;
    }

    @Override
    public void showProgressDialog(String msg) {
        super.showProgressDialog(msg);
        // Back is forwarded to onBackPressed on key-up only, so one press acts once. Returning
        // false leaves the dialog's own key handling in place.
        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    onBackPressed();
                }
                return false;
            }
        });
    }

    @SuppressLint("CheckResult")
    private void completeLogin(TrustLoginResult baseEntity) {
        if (baseEntity == null || baseEntity.data == null) return;
        final TrustLoginResult.Data data = baseEntity.data;

        // The subscription is set up before checkLogin below, so it is already listening when the
        // app login runs. Each emission is checked by the consumer that follows.
        userInfoDisposable = UserManager.getInstance().observeUserInfo()
                .subscribe(new Consumer<UserInfo>() {
                    @Override
                    public void accept(UserInfo userInfo) {
                        // Emissions that arrive after the subscription was disposed, for example
                        // by onDestroy, are ignored.
                        if (userInfoDisposable == null) return;
                        if (userInfoDisposable.isDisposed()) return;
                        LogUtils2.debug("MiAccountSettingActivity", "loginSuccess userInfoDisposable-userInfo=" + userInfo);
                        // The user counts as logged in only when both a username and a token are
                        // present. The subscription is then disposed at once, so later emissions
                        // are not handled. Any emission missing either value cancels the login.
                        if (userInfo != null && !TextUtils.isEmpty(userInfo.username) && !TextUtils.isEmpty(userInfo.token)) {
                            userInfoDisposable.dispose();
                            dismissProgressDialog();
                            setResult(Activity.RESULT_OK);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if ( ActivityUtil.isActivityFinished(HisenseAccountSettingActivity.this)) return;
                                    ActivityUtil.showToast(HisenseAccountSettingActivity.this, "登录成功", 1000);
                                }
                            });

                            ActivityHelper.finishActivity(HisenseAccountSettingActivity.this);

                        } else {
                            onLoginFailed();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        onLoginFailed();
                    }
                });

        // The app login itself is passed as a runnable to LimitLoginManager.checkLogin, which
        // decides whether it runs. Its outcome arrives through the subscription above.
        LimitLoginManager.getInstance().checkLogin(data.getUserName(), data.getToken(), new Runnable() {
            @Override
            public void run() {
                UserManager.getInstance().login(getActivityContext(), data.getUserName(), data.getToken(),true,null);
            }
        });
    }

    private void onLoginFailed() {
        // A new main-looper Handler lets this method be called from any thread, including the
        // network and SDK callbacks.
        Handler handler = new Handler(getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if ( ActivityUtil.isActivityFinished(HisenseAccountSettingActivity.this)) return;
                LogUtils2.debug("MiAccountSettingActivity", "loginFailed:");
                dismissProgressDialog();
                setResult(Activity.RESULT_CANCELED);
                ActivityHelper.finishActivity(HisenseAccountSettingActivity.this);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils2.info("MiAccountSettingActivity", "onActivityResult: requestCode:" + requestCode + "resultCode:" + resultCode);
        // Request code 1 is the return from the upgrade screen. On RESULT_OK, the username and
        // token extras replace the values in the stored result, and completeLogin runs again with
        // them. Any other result code cancels the login.
        if (requestCode == 1){
            if ( resultCode == Activity.RESULT_OK){
                String username = data.getStringExtra("username");
                String token = data.getStringExtra("token");
                String refreshtoken = data.getStringExtra("refreshtoken");
                trustLoginResult.data.setUserName(username);
                trustLoginResult.data.setToken(token);
                completeLogin(trustLoginResult);
            }
            else if (resultCode == Activity.RESULT_CANCELED){
                onLoginFailed();
            }
            else {
                onLoginFailed();
            }
        }
    }
}
