/*
 * Runs the launch screen, which picks the first destination and shows a poster or cached ad
 * meanwhile. onCreate first goes to PrivacyPermissionActivity when no privacy value is stored,
 * then to ExemptActivity when the exempt screen is due and the launch came from a channel.
 * Otherwise it checks runtime permissions and logs start-up. With permissions it also creates the
 * CinemaHall player, requests the poster and exit ad, and arms a five-second jump home. One
 * Handler drives the timed steps by message code, and enterHome clears it before leaving. Without
 * permissions, onStart shows a dialog whose dismissal requests them, and
 * onRequestPermissionsResult continues home once phone state is granted.
 */
package com.ixraren.tvsports.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.bumptech.glide.i;
import com.ixraren.ottplayer.ad.utils.NetworkUtils;
import com.ixraren.tvsports.R;
import com.ixraren.tvsports.bip.BipKeyLogHelper;
import com.ixraren.tvsports.bip.BipLogger;
import com.ixraren.tvsports.statistics.SAHelper;
import com.ixraren.tvsports.common.ActivityHelper;
import com.ixraren.tvsports.common.CommonApplication;
import com.ixraren.tvsports.common.UpdateManager;
import com.ixraren.tvsports.common.AdMonitorReporter;
import com.ixraren.tvsports.common.utils.SizeUtil;
import com.ixraren.tvsports.common.utils.PreferenceUtils;
import com.ixraren.tvsports.common.utils.LogUtils2;
import com.ixraren.tvsports.common.utils.ActivityUtil;
import com.ixraren.tvsports.db.LaunchAdDatabase;
import com.ixraren.tvsports.config.AppConfig;
import com.ixraren.tvsports.model.AdInfo;
import com.ixraren.tvsports.model.AdVideoModule;
import com.ixraren.tvsports.model.ExitAdItemInfo;
import com.ixraren.tvsports.sender.AdResponseCallback;
import com.ixraren.tvsports.sender.ErrorResponseModel;
import com.ixraren.tvsports.sender.AccountSender;
import com.ixraren.tvsports.sony.ExemptActivity;
import com.ixraren.tvsports.sony.ExemptSPFactory;
import com.ixraren.tvsports.sony.channel.ChannelUtils;
import com.ixraren.tvsports.widget.ErrorPopup;
import com.ixraren.tvsports.widget.PermissionPopup;
import com.sn.ott.cinema.hall.CinemaHall;
import com.sn.ott.support.utils.It;

import java.io.File;
import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.List;

public class StartActivity extends BaseActivity {

    /**
     * Filled by StartActivity_ViewBinding, which is why these fields are not private.
     */
    @BindView(R.id.ad_video)
    ViewGroup mVideoView;
    @BindView(R.id.ad_image)
    ImageView mPosterImageView;
    @BindView(R.id.ad_down_time)
    TextView mTimeTv;
    @BindView(R.id.ad_label)
    ImageView mLabelIm;
    /**
     * True between onResume and onStop; both ad callbacks ignore replies that arrive while it is
     * false.
     */
    private boolean resumed;
    /**
     * Decides in onCreate whether the player and ad requests start, and in onStart whether the
     * permission dialog is shown.
     */
    private boolean permissionGranted;
    /**
     * Set to 75% of the screen size in onCreate and reused for the network poster.
     */
    private int posterWidth;
    private int posterHeight;
    private CinemaHall cinemaHall;
    /**
     * Seconds left on the ad countdown, set from the ad's time in showExitAd and decreased by each
     * 1002 message.
     */
    private int countdownSeconds;

    /**
     * Message codes: 1001 is the five-second timeout to home, 1002 is one countdown tick, 1003
     * ends the countdown and goes home, and 1004 shows the permission error popup.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1001) {
                enterHome();
            } else if (msg.what == 1002) {
                // Trace with countdownSeconds = 3: ticks show "3s", "2s", "1s", "0s" one second
                // apart, and 1003 fires one second after "0s", so the ad stays four seconds.
                mTimeTv.setText(countdownSeconds + "s");
                if (countdownSeconds > 0) {
                    --countdownSeconds;
                    sendEmptyMessageDelayed(1002, 1000);
                } else {
                    sendEmptyMessageDelayed(1003, 1000);
                }
            } else if (msg.what == 1003) {
                enterHome();
            } else if (msg.what == 1004) {
                // The popup's button asks for the permissions again; nothing is shown once the
                // activity is finishing.
                if (!ActivityUtil.isActivityFinishing(StartActivity.this)) {
                    ErrorPopup errorPopup = new ErrorPopup(StartActivity.this, new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            requestStoragePermissions();
                        }
                    });
                    errorPopup.show(StartActivity.this.getWindow().getDecorView().findViewById(android.R.id.content));
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        CommonApplication.appHearthCheckFlag = 1;
        setContentView(R.layout.activity_start);

        // With no stored privacy value, the privacy screen is started and this one finishes, so
        // none of the start-up below runs.
        String privacyPermission = PreferenceUtils.getInstance(this).getString("com.pp.tv.PRIVACY_PERMISSION");
        if (It.isEmpty(privacyPermission)) {
            Intent intent = new Intent(this, PrivacyPermissionActivity.class);
            startActivity(intent);
            finish();
        } else {
            ExemptSPFactory exemptSPFactory = new ExemptSPFactory(this);
            //是频道呼出才进行判断
            if (exemptSPFactory.shouldShowExempt() && ChannelUtils.isLaunchedFromChannel()) {
                Log.e("StartActivity", "ShowExempt");
                ExemptActivity.start(StartActivity.this);
                finish();
            } else {

                if (Build.VERSION.SDK_INT < 23) {
                    permissionGranted = true;
                }

                //检测缺省权限
                if (hasMissingPermissions()) {
                    permissionGranted = false;
                } else {
                    permissionGranted = true;
                }

                // Example: a 1920×1080 screen gives a 1440×810 poster size.
                posterWidth = (int) (SizeUtil.getInstance(StartActivity.this).screenWidth * 0.75);
                posterHeight = (int) (SizeUtil.getInstance(StartActivity.this).screenHeight * 0.75);
                i.a(this).a(R.drawable.start_logo_default).a(posterWidth, posterHeight)
                        .a(mPosterImageView);
                logAppInfo();
                UpdateManager.getInstance(this).checkUpdate();
                BipLogger.onAppStart("0");
                SAHelper.INSTANCE.onAppStart("0");

                if (Build.VERSION.SDK_INT >= 24) {
                    // A default builder has no checks enabled, so this replaces any current VM
                    // policy with one that detects nothing.
                    StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                    StrictMode.setVmPolicy(builder.build());
                }
                // cinemaHall is created only here, so the lifecycle methods null-check it;
                // showExitAd can use it directly because loadExitAd is only called from this
                // branch.
                if (permissionGranted) {
                    cinemaHall = new CinemaHall(this, mVideoView);
                    cinemaHall.setAllowShowLoading(false);
                    cinemaHall.setSkipAd(true);
                    loadPoster2(); //获取滚屏接口
                    loadExitAd(); //获取退屏接口
                    // Fallback timeout; showExitAd cancels it and lets the countdown decide
                    // instead, and enterHome cancels it too.
                    handler.sendEmptyMessageDelayed(1001, 5000); //定时跳转首页逻辑
                }

            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start while permissions are still missing, including returns from the
        // system permission screen.
        if (!permissionGranted) {
            showPermissionDialog();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        if (cinemaHall != null) {
            cinemaHall.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (cinemaHall != null) {
            cinemaHall.onPause();
        }
    }

    @Override
    protected void onStop() {
        // Clearing the queue here cancels the timeout and any running countdown as soon as the
        // screen is no longer visible.
        handler.removeCallbacksAndMessages(null);
        if (cinemaHall != null) {
            cinemaHall.onStop();
        }
        resumed = false;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (cinemaHall != null) {
            cinemaHall.onDestroy();
        }
        mPosterImageView.setImageBitmap(null);
    }

    /**
     * Answers false to the base class hook; the update check this screen makes is the direct
     * UpdateManager call in onCreate.
     */
    @Override protected boolean shouldCheckUpdate() {
        return false;
    }

    private void showPermissionDialog() {
        final PermissionPopup popup = new PermissionPopup(this, new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Permissions are requested only if they are still missing when the user dismisses
                // the popup.
                if (hasMissingPermissions()) {
                    requestStoragePermissions();
                }
            }
        });
        final View contentView = findViewById(android.R.id.content);
        // post defers the show to a later pass of the UI message queue, after onStart has returned
        // and the content view has been attached.
        contentView.post(new Runnable() {
            @Override
            public void run() {
                popup.show(contentView);
            }
        });
    }

    private void loadPoster2() {
        LogUtils2.info("StartActivity", "loadPoster()_____");
        AccountSender.getInstance().sendGetAd(new AdResponseCallback<AdInfo>() {
            @Override
            public void onSuccess(AdInfo launchAdInfo) {
                // The first item's pic1 replaces the poster only while the screen is resumed and
                // the poster is still visible; a null or empty reply leaves the poster unchanged.
                if (resumed && mPosterImageView.getVisibility() == View.VISIBLE) {
                    if (launchAdInfo == null || launchAdInfo.getData() == null
                            || launchAdInfo.getData().size() <= 0) {
                        return;
                    }
                    i.a(StartActivity.this)
                            .a(launchAdInfo.getData().get(0).getPic1())
                            .a(posterWidth, posterHeight)
                            .a(mPosterImageView);
                }
            }

            @Override
            public void onFail(ErrorResponseModel error) {
                // Failure only logs; the 1001 timeout still takes the user home.
                LogUtils2.error("loadPoster error: " + error.getMessage());
            }
        }, AppConfig.getChannel(), AppConfig.appVersion);
    }

    private void loadExitAd() {
        // The MAC address is sent twice with colons removed and upper-cased, e.g.
        // "aa:bb:cc:dd:ee:ff" becomes "AABBCCDDEEFF"; spaces are stripped from the device model.
        AccountSender.getInstance().getExitAdInfo(new AdResponseCallback<List<ExitAdItemInfo>>() {
            @Override
            public void onSuccess(List<ExitAdItemInfo> exitAdInfos) {
                LogUtils2.debug("StartActivity", "Loading ad result. isResumed:" + resumed);
                // A usable reply needs a non-null first item with at least one material; anything
                // else goes home at once instead of waiting for the timeout.
                if (resumed) {
                    if (exitAdInfos != null && exitAdInfos.size() > 0 && exitAdInfos.get(0) != null
                            && exitAdInfos.get(0).getMaterial() != null
                            && exitAdInfos.get(0).getMaterial().size() > 0) {
                        showExitAd(exitAdInfos);
                    } else {
                        LogUtils2.debug("StartActivity", "Loading launch app ads success, but ads url = null.");
                        enterHome();
                    }
                }
            }

            @Override
            public void onFail(ErrorResponseModel error) {
                // Failure only logs, so the five-second timeout set in onCreate decides when to
                // leave.
                LogUtils2.debug("StartActivity", "Loading launch app ads fail: " + error.getMessage());
            }
        }, "501011",
                AppConfig.platform,
                AppConfig.macAddress.replaceAll(":", "").toUpperCase(), NetworkUtils.getMake(),
                AppConfig.macAddress.replaceAll(":", "").toUpperCase(),
                AppConfig.deviceModel.replaceAll(" ", ""), "pptv.atv.sports",
                "262144", Build.VERSION.RELEASE, AppConfig.appVersion, "6.0.1.41-develop-OTTPLAYER-MAIN-SNAPSHOT", BipKeyLogHelper.INSTANCE.getRomVersion());
    }
    private void showExitAd(List<ExitAdItemInfo> exitAdInfos) {

        // Only the first material of the first ad item is used; its src is the key for the cache
        // lookup.
        String imageUrl = exitAdInfos.get(0).getMaterial().get(0).getSrc();
        LogUtils2.debug("StartActivity", "Loading launch app ads success, ads imageurl = " + imageUrl);

        if (!It.isEmpty(imageUrl)) {
            LaunchAdDatabase launchAdDatabase = new LaunchAdDatabase(this);
            AdVideoModule adVideoModule = launchAdDatabase.findByUrl(imageUrl);
            // The ad is shown only if LaunchAdDatabase has a cached entry for this url; otherwise
            // the app goes straight home.
            if (adVideoModule != null && adVideoModule.isCached()) {
                ExitAdItemInfo info = exitAdInfos.get(0);
                // The start monitor is reported before the ad is displayed.
                AdMonitorReporter.report(info.getMonitor().getStart(), exitAdInfos.get(0).getStat());

                // Only the exact suffixes "mp4" and "MP4" play as video, so a file ending "Mp4" is
                // shown as an image; both branches use filePath + separator + fileName.
                if (adVideoModule.getMaterialUrl().endsWith("mp4") ||
                        adVideoModule.getMaterialUrl().endsWith("MP4")) {
                    mPosterImageView.setVisibility(View.GONE);
                    mVideoView.setVisibility(View.VISIBLE);
                    cinemaHall.playUrl(adVideoModule.getFilePath() + File.separator + adVideoModule.getFileName(), "");
                } else {
                    mVideoView.setVisibility(View.GONE);
                    mPosterImageView.setVisibility(View.VISIBLE);
                    i.a(this).a(adVideoModule.getFilePath() + File.separator + adVideoModule.getFileName()).a(mPosterImageView);
                }
                mLabelIm.setVisibility(View.VISIBLE);
                mTimeTv.setVisibility(View.VISIBLE);//显示“跳过广告”

                countdownSeconds = info.getTime();
                // Clears the 1001 timeout so only the countdown decides when to leave.
                handler.removeCallbacksAndMessages(null);
                handler.sendEmptyMessage(1002);//开始倒数开屏广告
            } else {
                LogUtils2.debug("StartActivity", "launch ad is not cached : url = " + imageUrl);
                enterHome();
            }
        }
    }

    private void logAppInfo() {
        LogUtils2.print(CommonApplication.sAppInfo);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The toast tells the user the permissions can be turned on in the system app settings.
        if (hasMissingPermissions()) {
            Toast.makeText(StartActivity.this, "您可以在\"应用\">\"设置\"中打开相关权限",
                    Toast.LENGTH_SHORT).show();
        }

        // Only READ_PHONE_STATE decides the outcome: storage may stay denied and the app still
        // goes home; otherwise message 1004 shows the error popup 100 ms later.
        if (!hasPhonePermission()) {
            ErrorPopup errorPopup = new ErrorPopup(StartActivity.this, new View.OnClickListener() {
                @Override public void onClick(View v) {
                    requestStoragePermissions();
                }
            });
            handler.sendEmptyMessageDelayed(1004, 100);
        } else {
            // Goes home directly; the ad player and ad requests started in onCreate are not
            // started from here.
            permissionGranted = true;
            enterHome();
        }
    }

    private void enterHome() {
        LogUtils2.info("StartActivity", "enterHome");
        // Clearing the queue keeps a later 1001 or 1003 message from calling enterHome a second
        // time.
        handler.removeCallbacksAndMessages(null);
        Intent intent = new Intent(StartActivity.this, com.ixraren.tvsports.home.activity.HomeActivity.class);
        startActivity(intent);
        ActivityHelper.finishActivity(this);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Enter and D-pad center skip straight to home; a Back press is consumed on key-down, so
        // it does not reach the normal back handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int keyCode = event.getKeyCode();

            switch (keyCode) {
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    enterHome();
                    return true;
                case KeyEvent.KEYCODE_BACK:
                    return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * @return true if the app is missing runtime permissions
     */
    protected boolean hasMissingPermissions() {
        // Checks only on API 23 and up; a single missing permission out of the three is enough to
        // return true.
        if (Build.VERSION.SDK_INT > 22) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    protected boolean hasPhonePermission() {
        // True on API 22 and below; above that, only when READ_PHONE_STATE is granted.
        return (Build.VERSION.SDK_INT > 22
                && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED) || Build.VERSION.SDK_INT <= 22;
    }

    @TargetApi(Build.VERSION_CODES.M)
    protected void requestStoragePermissions() {
        // onRequestPermissionsResult re-checks the permissions itself instead of reading the
        // request code or grantResults.
        requestPermissions(
                new String[] {
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE
                }, 200);
    }

    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        // Diagnostic dumps go to the base class only when no arguments are given; with any
        // arguments nothing is written.
        if (args.length == 0) {
            super.dump(prefix, fd, writer, args);
        }
    }
}
