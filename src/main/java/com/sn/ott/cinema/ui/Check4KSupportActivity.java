/*
 * Plays a 4K sample clip in an embedded CinemaHall and, once playback starts, runs a countdown
 * that leads to the result page. With autoCheck false the clip starts at once; otherwise it waits
 * until the user presses start, or cancel to leave. Pressing back while the clip plays also goes
 * to the result page, and the activity forwards its lifecycle callbacks to the hall.
 */
package com.sn.ott.cinema.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixraren.protocols.iplayer.MediaPlayInfo;
import com.sn.ott.cinema.R;
import com.sn.ott.cinema.hall.CinemaHall;
import com.sn.ott.cinema.hall.OnHallListener;
import com.sn.ott.cinema.view.CountDownView;

/** 检测 4K 支持 */
public class Check4KSupportActivity extends BaseCinemaActivity implements View.OnClickListener {
    /**
     * Intent extra key for autoCheck; a missing extra reads as true.
     */
    public static final String AUTO_CHECK = "COM.CINEMA.AUTO_CHECK";

    private View mCancelView;
    private View mStartView;
    private CinemaHall mCinemaHall;
    private ViewGroup mVideoParent;
    private ImageView mImageView;
    private View mCountDownParent;
    private CountDownView mCountDown;
    public boolean autoCheck = true;

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cinema_activity_check_4k_start);
        mCancelView = findViewById(R.id.cancel);
        mStartView = findViewById(R.id.start);
        mImageView = findViewById(R.id.image);
        mCountDownParent = findViewById(R.id.count_down_parent);
        mCountDown = findViewById(R.id.count_down);
        mVideoParent = findViewById(R.id.video_parent);

        mCancelView.setOnClickListener(this);
        mStartView.setOnClickListener(this);

        // When this is true, the start and cancel buttons stay shown and nothing plays until start
        // is pressed.
        autoCheck = getIntent().getBooleanExtra(AUTO_CHECK, true);

        mCinemaHall = new CinemaHall(this, mVideoParent);
        // The hall is set to skip ads and to hide the curtain and the menu tips for the test clip.
        mCinemaHall.setSkipAd(true);
        mCinemaHall.setShowCurtain(false);
        mCinemaHall.setShowMenuTips(false);
        mCinemaHall.setOnHallListener(new OnHallListener() {
            @Override public void onStarted(MediaPlayInfo payInfo) {
                super.onStarted(payInfo);
                //播放开始才开始倒计时
                mCountDown.post(new Runnable() {
                    @Override public void run() {
                        mCountDown.start(new Runnable() {
                            @Override public void run() {
                                go2Result();
                            }
                        });
                    }
                });
            }

            @Override public void onCompleted(MediaPlayInfo payInfo) {
                super.onCompleted(payInfo);
            }
        });

        // Without auto-check the clip plays at once, as when this page is opened from the recheck
        // button on the tips page.
        if (!autoCheck) {
            check();
        }
    }

    @Override public void onClick(View v) {
        if (v == mCancelView) {
            finish();
        } else if (v == mStartView) {
            check();
        }
    }

    public void go2Result() {
        startActivity(new Intent(this, Check4KResultActivity.class));
        finish();
    }

    /**
     * Swaps the start screen for the video and the countdown, hides the buttons and the image,
     * then plays the fixed test clip under its title.
     */
    private void check() {
        mVideoParent.setVisibility(View.VISIBLE);
        mCountDownParent.setVisibility(View.VISIBLE);
        mCountDown.setVisibility(View.VISIBLE);
        mStartView.setVisibility(View.INVISIBLE);
        mCancelView.setVisibility(View.INVISIBLE);
        mImageView.setVisibility(View.INVISIBLE);
        mCinemaHall.playUrl(
            "http://media.example/fcts/common/VUMgqzGIy4BfBu_1ob2Cd62xLIUlz2ExHRSQmqogd96Gux872TTDZDuvMRqF40SJ.mp4",
            "4K检测");
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        mCinemaHall.onDestroy();
        mCountDown.stop();
    }

    @Override public void onBackPressed() {
        // A back press during playback ends the test early and opens the result page.
        if (mCinemaHall.isPlaying()) {//如果播放中，点返回键，优先表现为跳转结果页面
            go2Result();
        } else {
            finish();
        }
    }

    @Override protected void onResume() {
        super.onResume();
        mCinemaHall.onResume();
    }

    @Override protected void onPause() {
        super.onPause();
        mCinemaHall.onPause();
    }

    @Override protected void onStop() {
        super.onStop();
        mCinemaHall.onStop();
    }
}
