/*
 * Host activity that carries out one request chosen by the integer extra REQUEST: 1 opens the
 * account sign-on screen, 2 the payment app, 3 an ad image, and 4 the account security page. Each
 * child screen is started for a result, and onActivityResult turns that outcome into calls on the
 * shared callbacks in SdkState. Login is the only delayed case. After the sign-on screen returns
 * OK, the activity stays open with a loading dialog. It waits for an account-change notice or a 10
 * second timeout, then checkLogin reports the sign-on state and closes the activity.
 */
package com.zalmevik.hitvgame.sdk.activity;

import static com.zalmevik.hitvgame.sdk.state.SdkState.logTag;
import static com.zalmevik.hitvgame.sdk.state.SdkState.loginCallback;
import static com.zalmevik.hitvgame.sdk.state.SdkState.payCallback;
import static com.zalmevik.hitvgame.sdk.state.SdkState.payPackage;
import static com.zalmevik.hitvgame.sdk.state.SdkState.securityCallback;
import static com.zalmevik.hitvgame.sdk.state.SdkState.signonFlag;
import static com.zalmevik.hitvgame.sdk.state.SdkState.signonInfo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.zalmevik.hitvgame.sdk.callback.AccountChangeListener;
import com.zalmevik.hitvgame.sdk.common.PayLogger;
import com.zalmevik.hitvgame.sdk.common.TokenManager;
import com.zalmevik.hitvgame.sdk.device.DeviceUtils;
import com.zalmevik.hitvgame.sdk.state.SdkState;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 登录，显示广告，支付页等页面调用，以弹窗方式展示
 */
public class SDKActivity extends Activity implements AccountChangeListener{
    /**
     * Set once startLogin has launched the sign-on screen. onResume runs again when that screen
     * returns, and this flag stops a second launch. onDestroy also checks it to decide whether
     * login cleanup is needed.
     */
    private boolean loginStarted = false;
    /**
     * Kept so that onResume, startPay and showAd can read REQUEST, the extras to forward and
     * adFilePath.
     */
    private Intent requestIntent;
    /**
     * Runs checkLogin on the main thread. 102 is the delayed timeout posted after the sign-on
     * screen returns OK, and 103 is posted on an account change. onAccountChanged removes a
     * pending 102 before posting 103.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 102:
                    checkLogin("CHECKLOGIN");
                    break;
                case 103:
                    checkLogin("ONACCOUNT_CHANGE");
                    break;
            }
        }
    };

    LoadingDialog loadingDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(DeviceUtils.getResourceId("common_layout", "layout"));
        requestIntent = getIntent();
        PayLogger.debug(logTag, "SDKActivity ::onCreate!!!");
    }

    @Override
    protected void onResume() {
        super.onResume();
        PayLogger.debug(logTag, "SDKActivity ::onResume!!!");
        // A missing extra gives 0, which matches no case, so nothing is launched.
        int request = requestIntent.getIntExtra("REQUEST", 0);
        PayLogger.debug(logTag, "SDKActivity ::REQUEST:" + request);
        switch (request) {
            case 1:
                if(!loginStarted){
                    startLogin();
                }
                break;
            case 2:
                startPay();
                break;
            case 3:
                showAd();
                break;
            case 4:
                openSecurityPage();
                break;
        }
    }

    private void openSecurityPage(){
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String accountSecurityActivity = "com.ju.my.ui.SecurityActivity";
        intent.setAction(accountSecurityActivity);
        // Request code 4 sends the result to securityCallback in onActivityResult.
        startActivityForResult(intent, 4);
    }


    /**
     * 启动登录
     */
    private void startLogin() {
        PayLogger.debug(logTag, "SDKActivity ::toLogin!!!");

        // Lets account changes reach onAccountChanged; checkLogin and onDestroy clear it again.
        TokenManager.listener = this;
        String accountSignonActivity = "com.zalmevik.hitv.hicloud.account.SIGNON";
        Intent intent = new Intent(accountSignonActivity);
        intent.setPackage(SdkState.accountPackage);
        Bundle b = new Bundle();
        // The key and secret stored by init go to the account app with the sign-on request, and
        // setPackage limits the target to SdkState.accountPackage.
        b.putString("AppKey", SdkState.appKey);
        b.putString("AppSecret",SdkState.appSecret);
        b.putBoolean("isShowHistory",true);
        intent.putExtras(b);
        startActivityForResult(intent, 1);
        loginStarted = true;
    }

    /**
     * 启动支付
     */
    private void startPay() {
        PayLogger.debug(logTag, "SDKActivity ::startPay!!!");
        // When the payment app is absent, the store page opens instead and no request code 2
        // result arrives.
        if (DeviceUtils.isAppInstalled(payPackage)) {
            Intent intent = new Intent();
            intent.setAction("com.zalmevik.hitv.payment.QC");
            intent.setPackage(payPackage);
            // Every extra of the original request is forwarded unchanged to the payment screen.
            intent.putExtras(requestIntent.getExtras());
            startActivityForResult(intent, 2);
        } else {
            DeviceUtils.openMarketDetail(payPackage);
        }
    }

    /**
     * 弹出广告页
     */
    private void showAd() {
        PayLogger.debug(logTag, "SDKActivity ::showAd!!!");
        String filePath = requestIntent.getStringExtra("adFilePath");
        ImageView imageView = (ImageView) findViewById(DeviceUtils.getResourceId("imageView", "id"));
        try {
            // If loading throws IOException the image stays empty, but the page still closes when
            // the timer fires.
            Bitmap bitmap = DeviceUtils.loadBitmap(filePath);
            imageView.setImageBitmap(bitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Timer timer = new Timer();// 定时器
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                finish();
            }
        }, 3000);// 3秒后关闭页面
    }

    @Override
    protected  void onActivityResult(int requestCode,int resultCode,Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        PayLogger.info(logTag, "SDKActivity ::onActivityResult requestCode:"+requestCode+",resultCode:"+resultCode);
        // Payment succeeds only with RESULT_OK, a non-null result and payResult SUCCESS or
        // TRADE_SUCCESS; the result extras are then copied into a new Bundle. RESULT_OK with any
        // other payResult reports payFail. Any other code, for example RESULT_CANCELED (0),
        // reports payCancel with that code.
        if (requestCode == 2) {
            if (payCallback != null) {
                if (resultCode == Activity.RESULT_OK && result != null  &&
                        ("SUCCESS".equals(result.getStringExtra("payResult"))||"TRADE_SUCCESS".equals(result.getStringExtra("payResult")))) {
                    Bundle bundle =new Bundle();
                    bundle.putAll(result.getExtras());
                    payCallback.onSuccess(bundle);
                } else if (resultCode == Activity.RESULT_OK){
                    payCallback.onFailure("payFail",resultCode);
                }else{
                    payCallback.onFailure("payCancel", resultCode);
                }
            } else {
                PayLogger.error(logTag, "SDKActivity ::REQUEST_PAY callback is null!!!");
            }
        } else if (requestCode == 4) {
            if(resultCode == Activity.RESULT_OK){
                if(securityCallback!=null){
                    Bundle bundle =new Bundle();
                    bundle.putString("Result","SUCCESS");
                    // Customer info is refreshed on a separate thread while onSuccess is called
                    // straight away, so the callback does not wait for the refresh.
                    new Thread(){
                        public void run() {
                            //更新一下customInfo
                            TokenManager.fetchCustomerInfo();
                        }
                    }.start();
                    securityCallback.onSuccess(bundle);
                }
            }else{
                if(securityCallback!=null){
                    securityCallback.onFailure("FAIL",resultCode);
                }
            }
        }  else if (requestCode == 1) {
            PayLogger.info(logTag, "SDKActivity ::REQUEST_LOGIN!!!"+resultCode);
            //登录成功或失败，不会立即返回，稍后需检查登录结果，重新发起单独监听
            if (resultCode == Activity.RESULT_OK) {
                showLoading(true);
                // 10s 后检查登录结果
                handler.sendEmptyMessageDelayed(102, 10000);
                return;
            } else {
                if (loginCallback != null) {
                    //login cancel
                    loginCallback.onFailure("login cancle",10009);
                }
            }
        }
        // Every path except an OK sign-on return closes the activity here.
        finish();
    }

    private void checkLogin(String logPre){
        PayLogger.info(logTag, logPre + ",SDKActivity ::checkLogin!!!");
        if (loginCallback != null) {
            // Signed in means signonFlag is 1 and signonInfo is non-null, the same test PaySdkImpl
            // uses. The numeric CustomerId and SubscriberId are sent as strings.
            if (signonFlag == 1 && signonInfo !=null) {
                PayLogger.debug(logTag, "login ::true!!!");
                Bundle bundle = new Bundle();
                bundle.putString("Token", signonInfo.getToken());
                bundle.putString("Name", signonInfo.getLoginName());
                bundle.putString("CustomerId",signonInfo.getCustomerId()+"");
                bundle.putString("SubscriberId",signonInfo.getSubscriberId()+"");
                loginCallback.onSuccess(bundle);
            }  else {
                PayLogger.info(logTag, logPre + "," + "login fail or no login!!!");
                loginCallback.onFailure("login fail or no login",10005);
            }
        } else {
            PayLogger.error(logTag, logPre + "," + "loginCallBack is null!!!");
        }
        // Clears the listener before closing so later account changes are not routed to this
        // finishing activity.
        TokenManager.listener = null;
        showLoading(false);
        finish();
    }

    @Override
    protected void onDestroy() {
        PayLogger.info(logTag, "SDKActivity ::onDestroy!!!");
        // Drops pending 102 and 103 messages so that checkLogin cannot run after destruction.
        if(loginStarted){
            handler.removeCallbacksAndMessages(null);
            TokenManager.listener = null;
        }
        if(loadingDialog!=null){
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onAccountChanged(String accessToken) {
      // Cancels the pending 10 second timeout and asks for an immediate check.
      handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessage(103);
    }

    private void showLoading(boolean show){
        if(loadingDialog==null){
            loadingDialog = new LoadingDialog(this);
        }
        if(show){
            loadingDialog.show();
        }else{
            loadingDialog.dismiss();
        }
    }
}
