/*
 * Shows a login QR code and drives a scan-to-login flow. It requests a QR id from the account
 * service, loads that id's image, and once the image is on screen polls the id's status every five
 * seconds through a weakly held Handler. When a poll reports the ready status, it fetches account
 * info with the returned token and hands the outcome to a LoginResultListener. An overlay view
 * switches between loading, failed and expired states; clicking requests a fresh code. The flags
 * isStopped, isRefreshing, isFirstShow and isDetached, plus the stored qrId, are shared between
 * the network callbacks and the view lifecycle.
 */
package com.ixraren.tvsports.view.usercenter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.i;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.a.c_2;
import com.bumptech.glide.request.b.g;
import com.google.gson.Gson;
import com.ixraren.protocols.utils.InfoUtils;
import com.ixraren.tvsports.R;
import com.ixraren.tvsports.bip.BipHelper;
import com.ixraren.tvsports.cloudytrace.CustomCloudytraceLogUtils;
import com.ixraren.tvsports.statistics.SaUtils;
import com.ixraren.tvsports.common.ApiConstants;
import com.ixraren.tvsports.common.CommonApplication;
import com.ixraren.tvsports.common.utils.ActivityUtil;
import com.ixraren.tvsports.common.utils.DeviceUtils;
import com.ixraren.tvsports.common.utils.LogUtils2;
import com.ixraren.tvsports.common.utils.ResponseUtils;
import com.ixraren.tvsports.config.AppConfig;
import com.ixraren.tvsports.feedback.FeedbackReporter;
import com.ixraren.tvsports.model.LoginAccountObj;
import com.ixraren.tvsports.model.QrIdLoginObj;
import com.ixraren.tvsports.model.QrStatusLoginObj;
import com.ixraren.tvsports.report.ReportUtils;
import com.ixraren.tvsports.sender.AccountSender;
import com.ixraren.tvsports.sender.AdResponseCallback;
import com.ixraren.tvsports.sender.ErrorResponseModel;
import com.ixraren.tvsports.view.RoundedAsyncImageView;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * All UI updates assume the child views bound in onFinishInflate; the network callbacks are
 * asynchronous and read the same fields the lifecycle methods change.
 */
public class QrLayout extends FrameLayout implements View.OnClickListener {

    private static final String TAG = "QrLayout";

    /**
     * Every delayed poll goes through this one handler, so removeCallbacksAndMessages(null)
     * cancels every pending poll at once.
     */
    private QrHandler handler = new QrHandler(this);

    /**
     * Set by stopQueryQrId2 and cleared by the resume methods; a status response that arrives
     * while it is true is dropped without scheduling another poll.
     */
    private boolean isStopped;
    /**
     * When non-empty, a shown QR code is reported to SaUtils; the value "one_goods" also selects
     * the activity-page click event in onClick.
     */
    private String idType;
    /**
     * Holds the id from the last successful QR request or the last failed poll, so
     * resumeQueryQrId2 knows which id to poll again.
     */
    private String qrId;
    private String from;

    private View  qrTextBg;

    /**
     * Keeps the first successful image display silent; only later displays can show the refresh
     * toast.
     */
    private boolean isFirstShow = true;
    /**
     * Set by onClick so the next displayed image shows a refresh toast; cleared by that display or
     * by showQrLoadFailed.
     */
    private boolean isRefreshing;

    private LoginResultListener loginResultListener;
    private final View qrCodeContainer;

    private RoundedAsyncImageView qrCodeImage;
    private ImageView loadingIcon;
    private ProgressBar loadingProgress;
    private TextView statusText;
    private RotateAnimation loadingAnimation;
    private View dialogView;

    /**
     * Counts retries of the login-info request; reset to 0 when a poll succeeds and when the
     * retries run out.
     */
    private int loginRetryCount;
    /**
     * Lets showQrLoadFailed skip UI updates for callbacks that arrive after the view left the
     * window.
     */
    private boolean isDetached;
    /**
     * Read from styled attribute index 0 with a default of true; when true the constructor
     * requests a code at once and onClick sends no click report.
     */
    private boolean isInUsercenter = true;

    public QrLayout(Context context) {
        this(context, null);
    }

    public QrLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates the layout into a new FrameLayout passed as parent with attachToRoot true, so
     * inflate returns that wrapper, which is then added as this view's only child.
     */
    public QrLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs,R.styleable.QrLayoutView);
        isInUsercenter = ta.getBoolean(0,true);
        ta.recycle();
        LogUtils2.log(TAG + "mIsInUsercenter is" + isInUsercenter);
        View root = LayoutInflater.from(context).inflate(R.layout.view_qr_layout, new FrameLayout(context), true);
        addView(root);
        setFocusable(true);
        setClickable(true);
        qrCodeContainer = root.findViewById(R.id.qr_code_container);
        // Only one click target is wired: the inner container in container-click mode, otherwise
        // the whole layout; both route to onClick.
        if (DeviceUtils.isContainerClickMode()) {
            qrCodeContainer.setOnClickListener(this);
        } else {
            setOnClickListener(this);
        }
        // Outside the user center nothing is requested here, and the caller must start the flow
        // with requestQrCodeWhenResumed or a click.
        if (isInUsercenter) {
            LogUtils2.d(TAG, "QrLayout() -> requestQrCode()");
            requestQrCode2();
        }
    }

    public void setIdType(String type) {
        this.idType = type;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    /**
     * Clears isStopped before requesting so that responses for the new code are not dropped, then
     * shows the loading overlay while the request runs.
     */
    public void requestQrCodeWhenResumed() {
        LogUtils2.d(TAG, "requestQrCodeInResumed() -> requestQrCode()");
        isStopped = false;
        requestQrCode2();
        showQrLoading();
    }

    /**
     * Requests a new QR id; on success loads its image, and polling starts only after that image
     * is displayed. Any failure along the chain ends in showQrLoadFailed, and the user must click
     * to retry.
     */
    public void requestQrCode2() {

        LogUtils2.d(TAG, "请求二维码>>>>>>>>>>>>>start");
        AccountSender.getInstance().sendGetQrid(new AdResponseCallback<Object>() {

            @Override
            public void onSuccess(Object result) {
                handleQrIdResponse((QrIdLoginObj) result);
            }

            public void handleQrIdResponse(QrIdLoginObj qrIdLoginObj) {

                // A response that arrives after the hosting activity finished is ignored, so no
                // image load or polling starts.
                if (ActivityUtil.isActivityFinished(getContext())) {
                    LogUtils2.d(TAG, "请求二维码 -> fail : activity is finish");
                    return;
                }
                // Only errorCode 0 counts as success, and the id is taken from result and stored
                // in qrId before the image load.
                if (qrIdLoginObj != null && qrIdLoginObj.errorCode == 0) {
                    LogUtils2.d(TAG, "请求二维码 -> success:" + qrIdLoginObj.result);
                    qrId = qrIdLoginObj.result;
                    loadQrImage(qrIdLoginObj.result);
                } else {
                    LogUtils2.d(TAG, "请求二维码 -> fail : error result");
                    showQrLoadFailed();
                }
            }

            private void loadQrImage(final String qrid) {

                // The image URL takes the id as the first placeholder and the pixel size 360 as
                // the second; internal builds use plain HTTP.
                final String url = String.format((CommonApplication.isInternal() ? "http://passport-api.example/getQrcode.do?qrid=%1$s&size=%2$s" :
                        "https://passport-api.example/getQrcode.do?qrid=%1$s&size=%2$s"), qrid, Integer.valueOf(360));

                LogUtils2.d(TAG, "加载二维码 -> " + url);
                // Loads the URL with ARGB_8888 decoding preferred into the anonymous target below,
                // whose callbacks handle failure and display.
                i
                        .b(getContext())
                        .a(url)
                        .j()
                        .c()
                        .a(DecodeFormat.PREFER_ARGB_8888)
                        .a(new g<Bitmap>() {

                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                LogUtils2.d(TAG, "加载二维码(" + qrid + ") -> onLoadFailed:" + e);
                                // The HTTP status is passed as 0 because the loader's failure
                                // callback provides only an exception.
                                FeedbackReporter.reportRequestError(url, "GET", 0, e + "", null);
                                showQrLoadFailed();
                            }

                            @Override
                            public void onResourceReady(Bitmap resource, c_2<? super Bitmap> glideAnimation) {
                                showBitmap(resource, glideAnimation);
                            }

                            public void showBitmap(Bitmap resource, c_2<? super Bitmap> glideAnimation) {

                                // A null bitmap is handled the same way as a load failure.
                                if (resource == null) {
                                    FeedbackReporter.reportLoadError("加载二维码 -> load error", url, "GET", null);
                                    showQrLoadFailed();
                                    return;
                                }
                                // qrCodeImage is nulled in onDetachedFromWindow, so an image that
                                // arrives after detach is discarded and no polling is started for
                                // it.
                                if (qrCodeImage == null) {
                                    LogUtils2.d(TAG, "加载二维码(" + qrid + ") -> activity is finish："
                                            + qrid);

                                    return;
                                }
                                // The overlay is hidden before the bitmap is set so that the code
                                // is not covered.
                                setDialogInvisiable();
                                qrCodeImage.setImageBitmap(resource);
                                if (!TextUtils.isEmpty(idType)) {
                                    SaUtils.reportQrCodeShown(getContext(), from, idType, "1");
                                }

                                // Example: the first load clears isFirstShow with no toast; after
                                // a click sets isRefreshing, the next image shows the refresh
                                // toast and clears the flag, so the toast appears once per click.
                                if (isFirstShow) {
                                    isFirstShow = false;
                                    LogUtils2.d(TAG, "加载二维码(" + qrid + ") -> first time show QRCode");
                                } else if (isRefreshing) {
                                    ActivityUtil.showToast(getContext(), getContext().getString(R.string.account_qrcode_has_refresh), 1000);
                                    LogUtils2.d(TAG, "加载二维码(" + qrid + ") -> refresh QRCode");
                                    isRefreshing = false;
                                }
                                // Polling is tied to a displayed image, so a code that failed to
                                // load is never polled.
                                pollQrStatus(qrid);
                            }
                        });
            }

            @Override
            public void onFail(ErrorResponseModel model) {
                // A failed id request shows the failed overlay and schedules nothing; a click is
                // needed to retry.
                showQrLoadFailed();
                LogUtils2.d(TAG, "请求二维码 -> onFail:" + model.getMessage());
            }
        }, AppConfig.platform, InfoUtils.MacAddress().toUpperCase(), AppConfig.channel, AppConfig.platform,
                "YOUR_APP_ID", AppConfig.version, "json", ApiConstants.commonParam);
    }

    /**
     * Does nothing until an id is known. Polling restarts after the usual five-second delay rather
     * than at once.
     */
    public void resumeQueryQrId2() {

        LogUtils2.d(TAG, "恢复二维码轮询 -> resumeQueryQrId():" + qrId);

        if (!TextUtils.isEmpty(qrId)) {
            scheduleRequery(qrId);
            isStopped = false;
        }
    }

    /**
     * Cancels queued polls, and the flag stops any in-flight poll response from scheduling a new
     * one.
     */
    public void stopQueryQrId2() {

        LogUtils2.d(TAG, "停止二维码轮询 -> stopQueryQrId():" + qrId);
        isStopped = true;
        handler.removeCallbacksAndMessages(null);
    }


    /**
     * One status request for the given id. Its response either ends polling (login ready or
     * expired) or schedules the next poll five seconds later, unless polling was stopped.
     */
    private void pollQrStatus(final String qrid) {

        LogUtils2.d(TAG, "轮询二维码(" + qrid + ") >>>>>>>>>>>>> start");
        AccountSender.getInstance().sendQueryQRstatus(new AdResponseCallback<String>() {
            @Override
            public void onSuccess(String s, Date date, Object[] extra) {
                handleQueryResult(s, date, extra);
            }

            public void handleQueryResult(String s, Date date, Object[] extra) {
                LogUtils2.d(TAG, "轮询二维码(" + qrid + ") -> result:" + s + " is stop:" + isStopped);
                QrStatusLoginObj qrStatusLoginObj;
                try {
                    // The raw response is decoded by ResponseUtils before Gson parsing; a decode
                    // or parse exception falls to the catch block, which retries.
                    String result = ResponseUtils.decode(s);

                    Gson gson = new Gson();
                    qrStatusLoginObj = gson.fromJson(result, QrStatusLoginObj.class);
                    // The parsed object is written back into slot 0 of the callback's extra array,
                    // and a caught exception into slot 1.
                    extra[0] = qrStatusLoginObj;
                    LogUtils2.d(TAG, "轮询二维码(" + qrid + ") -> parse result：" + result + " is stop:" + isStopped);
                    if (qrStatusLoginObj != null && !isStopped) {
                        switch (qrStatusLoginObj.getErrorCode()) {
                            case 0:
                                // Status 2 is the only status that goes on to the login request,
                                // using the token and username carried in the result.
                                if (2 == qrStatusLoginObj.getResult().getStatus()) {
                                    // Pending polls are cancelled first so that no further status
                                    // request runs while the login info is being fetched.
                                    handler.removeCallbacksAndMessages(null);
                                    loginRetryCount = 0;
                                    LogUtils2.d(TAG, "轮询二维码(" + qrid + " -> success!!!!!!!");
                                    requestLoginInfo(qrStatusLoginObj.getResult().getToken(), qrStatusLoginObj.getResult().getUsername(), qrid);

                                    HashMap<String, Object> value = new HashMap<>();
                                    value.put("Tag", "QrLayout quaryQRLoginStatus onSuccess");
                                    value.put("result", result);
                                    CustomCloudytraceLogUtils.log(CustomCloudytraceLogUtils.CustomCloudyTraceType.TYPE_VIP_LOGIN,value);
                                } else {
                                    LogUtils2.d(TAG, "轮询二维码(" + qrid + " -> fail");
                                    // The id is saved for resumeQueryQrId2. Clearing the queue
                                    // before scheduling keeps at most one poll pending, even if a
                                    // resume already queued one.
                                    qrId = qrid;
                                    LogUtils2.log(TAG + "remove msg:");
                                    handler.removeCallbacksAndMessages(null);
                                    scheduleRequery(qrid);
                                }
                                break;
                            // Codes 3 and 15 both end polling and show the expired overlay; a
                            // click then requests a new code.
                            case 3:
                            case 15:
                                LogUtils2.d(TAG, "轮询二维码(" + qrid + " -> out time");
                                setDialogOutTime();
                                handler.removeCallbacksAndMessages(null);
                                break;
                            // Any other error code is treated as temporary, and the same id is
                            // polled again after the delay.
                            default:
                                LogUtils2.d(TAG, "轮询二维码(" + qrid + " -> error");
                                scheduleRequery(qrid);
                                break;
                        }
                    } else {
                        // A null parse result retries like an error, but only while polling is not
                        // stopped.
                        LogUtils2.d(TAG, "轮询二维码(" + qrid + " -> empty result: is stop:" + isStopped);
                        if (!isStopped) {
                            scheduleRequery(qrid);
                        }
                    }
                } catch (Exception e) {
                    LogUtils2.d(TAG, "轮询二维码(" + qrid + " -> parse fail: is stop:" + isStopped + " error:" + (e == null ? "null" : e.getMessage()));
                    if (!isStopped) {
                        scheduleRequery(qrid);
                    }
                    // The exception is recorded for the sender after the next poll has already
                    // been scheduled.
                    extra[1] = e;
                    com.google.a.a.a.a.a.a_2.a(e);
                }
            }

            @Override
            public void onFail(ErrorResponseModel model) {
                // A transport failure also retries unless polling was stopped.
                if (!isStopped) {
                    scheduleRequery(qrid);
                }
                LogUtils2.d(TAG, "轮询二维码(" + qrid + " -> onFail: is stop:" + isStopped + " error:" + model.getMessage());
            }
        }, AppConfig.platform, qrid, AppConfig.platform, AppConfig.version, "YOUR_APP_ID",
                AppConfig.channel, "json", ApiConstants.commonParam);
    }

    /**
     * Posts message what 1 with the id under the key "qrid", delayed by 5000 ms (1000 * 5);
     * QrHandler reads both to call pollQrStatus.
     */
    private void scheduleRequery(String qrid) {
        LogUtils2.d(TAG, "5秒后重新轮询 -> " + qrid);
        Bundle bundle = new Bundle();
        bundle.putString("qrid", qrid);
        Message message = new Message();
        message.what = 1;
        message.setData(bundle);
        handler.sendMessageDelayed(message, 1000*5);
    }

    /**
     * Allows three retries after the first attempt. Example: the count goes 0→1, 1→2, 2→3 across
     * three retries, so the fourth failure finds 3, resets it, shows a toast, cancels polls and
     * requests a brand-new code.
     */
    private void retryLoginInfo(String token, String username, String qrid) {
        LogUtils2.d(TAG, "获取登录数据失败(" + qrid + ") -> count:" + loginRetryCount + " name:" + username);
        if (loginRetryCount < 3) {
            loginRetryCount++;
            LogUtils2.d(TAG, "获取登录信息失败 -> loginViaQR()");
            requestLoginInfo(token, username, qrid);
        } else {
            loginRetryCount = 0;
            ActivityUtil.showToast(getContext(), getContext().getString(R.string.account_qrcode_login_fail), 1000);
            handler.removeCallbacksAndMessages(null);
            LogUtils2.d(TAG, "获取登录信息失败超过三次 -> 请求二维码");
            requestQrCode2();
            showQrLoading();
        }
    }

    /**
     * Fetches the account for a confirmed QR login. A zero error code goes to onLoginAccount. A
     * non-zero code, a transport failure or an exception reports and retries through
     * retryLoginInfo. A null parse result reports code "0101" without retrying.
     */
    private void requestLoginInfo(final String token, final String username, final String qrid) {
        LogUtils2.d(TAG, "获取登录信息(" + qrid + ") >>>>>>>>>>>>> start...");
        AccountSender.getInstance().sendGetLoginQr(new AdResponseCallback<String>() {

            @Override
            public void onSuccess(String s, Date date, Object[] extra) {
                handleLoginResult(s, date, extra);
            }

            @Override
            public void onFail(ErrorResponseModel model) {
                LogUtils2.d(TAG, "获取登录信息(" + qrid + ") -> catch exception:" + (model == null ? "null" : model.getMessage()));
                if (loginResultListener != null) {
                    // The listener hears each failed attempt, so it may receive several
                    // onLoginError calls before a retry succeeds.
                    loginResultListener.onLoginError(model.getMessage(), model.getCode() + "");
                }
                retryLoginInfo(token, username, qrid);
            }

            public void handleLoginResult(String s, Date date, Object[] extra) {
                String result;
                LogUtils2.d(TAG, "获取登录信息(" + qrid + ") -> result:" + s);
                try {
                    result = ResponseUtils.decode(s);
                    LogUtils2.d(TAG, "获取登录信息(" + qrid + ") -> parse result:" + result);
                    LoginAccountObj loginAccountObj = new Gson().fromJson(result, LoginAccountObj.class);
                    extra[0] = loginAccountObj;
                    if (loginAccountObj != null && loginAccountObj.getErrorCode() == 0) {
                        LogUtils2.d(TAG, "获取登录信息(" + qrid + ") -> success!!!!!!");
                        if (loginResultListener != null) {
                            loginResultListener.onLoginAccount(loginAccountObj);
                        }
                    } else if (loginAccountObj != null) {
                        LogUtils2.d(TAG, "获取登录信息(" + qrid + ") -> error result:" + loginAccountObj.getMessage());
                        if (loginResultListener != null) {
                            loginResultListener.onLoginError(loginAccountObj.getMessage(), "" + loginAccountObj.getErrorCode());
                        }
                        retryLoginInfo(token, username, qrid);
                    } else {
                        // Unlike the other failure paths, a null parsed object does not retry, so
                        // the flow stops here until the user clicks.
                        LogUtils2.d(TAG, "获取登录信息(" + qrid + ") -> null result");
                        if (loginResultListener != null) {
                            loginResultListener.onLoginError(s, "0101");
                        }
                    }
                    // The trace is logged for every parsed outcome: success, error code or null.
                    HashMap<String, Object> param = new HashMap<>();
                    param.put("Tag", "QrLayout loginViaQR onSuccess");
                    param.put("result", result);
                    CustomCloudytraceLogUtils.log(CustomCloudytraceLogUtils.CustomCloudyTraceType.TYPE_VIP_LOGIN, param);
                } catch (Exception e) {
                    extra[1] = e;
                    com.google.a.a.a.a.a.a_2.a(e);
                    LogUtils2.d(TAG, "获取登录信息(" + qrid + ") -> catch exception:" + (e == null ? "null" : e.getMessage()));
                    retryLoginInfo(token, username, qrid);
                    HashMap<String, Object> param = new HashMap<>();
                    param.put("Tag", "QrLayout loginViaQR onSuccess Exception");
                    param.put("message", e.getMessage());
                    CustomCloudytraceLogUtils.log(CustomCloudytraceLogUtils.CustomCloudyTraceType.TYPE_VIP_LOGIN, param);
                }
            }
        }, AppConfig.platform, qrid, username, token.replaceAll("\\s", ""), AppConfig.platform,
                AppConfig.version, "YOUR_APP_ID", BipHelper.getDeviceId(), AppConfig.channel, InfoUtils.MacAddress().toUpperCase(), "json",
                ApiConstants.commonParam);
    }

    /**
     * Only calls the superclass; focus handling is unchanged.
     */
    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    /** Polls the QR status again when a delayed "qrid" message arrives. */
    private static class QrHandler extends Handler {
        /**
         * A weak reference lets the layout be collected while delayed messages are still queued; a
         * message whose layout is gone is ignored.
         */
        private WeakReference<QrLayout> layoutRef;

        public QrHandler(QrLayout layout) {
            this.layoutRef = new WeakReference<>(layout);
        }

        /**
         * Only what 1, posted by scheduleRequery, is handled; it polls the id stored in the
         * message bundle.
         */
        @Override
        public void handleMessage(Message msg) {
            QrLayout layout = layoutRef.get();
            if (layout != null) {
                switch (msg.what) {
                    case 1:
                        String qrid = msg.getData().getString("qrid");
                        LogUtils2.d(TAG, "------------Handle message : " + qrid);
                        layout.pollQrStatus(qrid);
                        break;
                    default:
                        break;
                }
            }
        }
    }


    /**
     * Shows the failure icon in place of the progress bar and resets the image to the placeholder.
     * It also clears isRefreshing, so the next successful image after a failure does not toast.
     */
    public void showQrLoadFailed() {
        if(!isDetached){
            loadingIcon.clearAnimation();
            dialogView.setVisibility(VISIBLE);
            qrCodeImage.setImageResource(R.drawable.qr_code_bg);
            loadingIcon.setImageResource(R.drawable.i_load_failed2);
            loadingIcon.setVisibility(VISIBLE);
            loadingProgress.setVisibility(INVISIBLE);
            // onClick compares the status text with this exact string to report status "2", so the
            // two must be changed together.
            statusText.setText("二维码加载失败");
            isRefreshing = false;
        }
    }

    /**
     * Resets the image to the placeholder when it still exists and shows the progress bar with
     * loading text. It builds a rotation from 0 to 359 degrees about the icon's centre, repeating
     * without end (-1) at 600 ms per turn.
     */
    public void showQrLoading() {
        loadingIcon.clearAnimation();
        dialogView.setVisibility(VISIBLE);
        if (qrCodeImage != null) {
            qrCodeImage.setImageResource(R.drawable.qr_code_bg);
        }
        loadingIcon.setVisibility(INVISIBLE);
        loadingProgress.setVisibility(VISIBLE);
        statusText.setText("二维码加载中...");
        loadingAnimation = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF,
                (float) 0.5, Animation.RELATIVE_TO_SELF, (float) 0.5);
        LinearInterpolator lin = new LinearInterpolator();
        loadingAnimation.setInterpolator(lin);
        loadingAnimation.setRepeatCount(-1);
        loadingAnimation.setDuration(600);
    }
    /**
     * Shows the expired icon and text; onClick matches this text to report status "3", so the two
     * strings must stay equal.
     */
    public void setDialogOutTime() {
        loadingIcon.clearAnimation();
        dialogView.setVisibility(VISIBLE);
        qrCodeImage.setImageResource(R.drawable.qr_code_bg);
        loadingIcon.setImageResource(R.drawable.i_out_data);
        loadingIcon.setVisibility(VISIBLE);
        loadingProgress.setVisibility(INVISIBLE);
        statusText.setText("二维码已过期");
    }
    /**
     * Hiding the overlay is how onClick tells that a code is on screen (status "1").
     */
    public void setDialogInvisiable(){
        loadingIcon.clearAnimation();
        dialogView.setVisibility(INVISIBLE);
    }
    /**
     * Binds every child view used by the show methods and starts in the loading state; the UI
     * methods depend on these fields being set.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        qrCodeImage = (RoundedAsyncImageView) findViewById(R.id.qrcode_login_qrcode);
        qrCodeImage.setOnClickListener(this);
        loadingIcon = (ImageView)findViewById(R.id.loading_iv);
        loadingProgress = (ProgressBar)findViewById(R.id.loading_iv_new);
        statusText = (TextView) findViewById(R.id.data_loading_textview);
        qrTextBg = findViewById(R.id.bg_qr_text);
        dialogView = findViewById(R.id.lay_dialog);
        LogUtils2.log(TAG + "onFinishInflate" + isInUsercenter);
        showQrLoading();
    }

    /**
     * Outside the user center, first reports the click with a status taken from the overlay. "1"
     * means a code is visible, "3" expired, "2" failed, and "-1" anything else, such as loading.
     * Every click then requests a new code and marks a refresh so that the new image shows the
     * toast.
     */
    @Override
    public void onClick(View v) {
        if(!isInUsercenter){
            String qrcode = "-1";
            if (dialogView.getVisibility() != View.VISIBLE) {
                qrcode = "1";
            } else if (TextUtils.equals(statusText.getText(), "二维码已过期")) {
                qrcode = "3";
            } else if (TextUtils.equals(statusText.getText(), "二维码加载失败")) {
                qrcode = "2";
            }
            Map<String, String> param = new HashMap<>();
            param.put("status", qrcode);
            param.put("type", "1");
            // The activity-page event name and id are chosen when idType is "one_goods" or from is
            // "from_h5"; otherwise the list-page pair is used.
            boolean isActivity = "one_goods".equalsIgnoreCase(idType) || "from_h5".equalsIgnoreCase(from);
            ReportUtils.sendClickEvent(getContext(),(isActivity ? "会员购买活动页-":"会员购买列表页-") + ReportUtils.getPageName(idType),"",
                    isActivity ? "90000121":"90000119",param);
        }
        LogUtils2.d(TAG, "onClick() -> requestQrCode()");
        requestQrCode2();
        isRefreshing = true;
        showQrLoading();

    }

    /**
     * Clears the flag so that showQrLoadFailed updates the UI again after the view is reattached.
     */
    @Override
    protected void onAttachedToWindow() {
        isDetached = false;
        super.onAttachedToWindow();
    }

    /**
     * Cancels queued polls and drops the image view, so late image loads return early; requests
     * already in flight can still call back.
     */
    @Override
    protected void onDetachedFromWindow() {
        isDetached = true;
        handler.removeCallbacksAndMessages(null);
        qrCodeImage = null;
        super.onDetachedFromWindow();
    }

    /**
     * The listener is stored as given and checked for null before each call.
     */
    public void setLoginResultListener(LoginResultListener listener) {
        loginResultListener = listener;
    }

    /**
     * Receives the parsed account on success, or an error message and code string for each failed
     * login-info attempt.
     */
    public interface LoginResultListener {
        void onLoginAccount(LoginAccountObj loginAccountObj);

        void onLoginError(String msg, String code);
    }

}
