/*
 * Shows the stored 4K result. "1" gets a supported message with a back button, and any other value
 * gets an unsupported message with extra content. A recheck button runs the check again with
 * playback starting at once. A play button, shown only while a hook callback is pending, lets the
 * caller continue playing anyway.
 */
package com.sn.ott.cinema.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.sn.ott.cinema.Cinema;
import com.sn.ott.cinema.R;

/** 播放前检查提示 */
public class Check4KTipsActivity extends BaseCinemaActivity implements View.OnClickListener {
    private TextView mTitle;
    private TextView mContent;
    /**
     * mPlay is bound to the cancel view and gets a listener only in the unsupported case while a
     * callback is pending.
     */
    private TextView mSubmit, mRecheck, mPlay;

    public static void start(Context context) {
        context.startActivity(new Intent(context, Check4KTipsActivity.class));
    }

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cinema_activity_check_4k_tips);
        mTitle = findViewById(R.id.title);
        mContent = findViewById(R.id.content);
        mSubmit = findViewById(R.id.submit);
        mRecheck = findViewById(R.id.recheck);
        mPlay = findViewById(R.id.cancel);
        mSubmit.setOnClickListener(this);
        mRecheck.setOnClickListener(this);

        if (Cinema.getRemoteConfig().getRemote4KConfig().getReport4KResult().equals("1")) {//报告支持4K
            mTitle.setText("您的设备支持播放4K视频啦");
            mSubmit.setText("返回");
        } else {
            mTitle.setText("很遗憾，您的设备不支持4K播放");
            mContent.setVisibility(View.VISIBLE);
            mSubmit.setText("知道了");
            if (Check4KHook.mCallback != null) {
                mPlay.setVisibility(View.VISIBLE);
                mPlay.setOnClickListener(this);
            }
        }
    }

    @Override public void onClick(View v) {
        if (v == mSubmit) {
            finish();
        } else if (v == mRecheck) {
            Check4KHook.check4KSupport(this, false);
            finish();
        } else if (v == mPlay) {
            // The callback runs once and is then cleared, so a later tips page won't show the play
            // button or run it again.
            finish();
            if (Check4KHook.mCallback != null) {
                Check4KHook.mCallback.continuePlay();
                Check4KHook.mCallback = null;
            }
        }
    }
}
