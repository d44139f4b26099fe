/*
 * Asks the user whether the 4K sample played correctly, records the answer both remotely and in
 * the local config, and then restarts the hook flow, which now lands on the tips page.
 */
package com.sn.ott.cinema.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.sn.ott.cinema.Cinema;
import com.sn.ott.cinema.R;

/** 检查结果 */
public class Check4KResultActivity extends BaseCinemaActivity implements View.OnClickListener {
    private View mRightView;
    private View mErrorView;

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cinema_activity_check_4k_result);
        mRightView = findViewById(R.id.submit);
        mErrorView = findViewById(R.id.recheck);
        mRightView.setOnClickListener(this);
        mErrorView.setOnClickListener(this);
    }

    @Override public void onClick(View v) {
        if (v == mRightView) {
            // Confirming records "1", the value the tips page treats as supported; recheck records
            // "2".
            Cinema.getRemoteConfig().post4KConfigResult("1");
            Cinema.getRemoteConfig().getRemote4KConfig().setReport4KResult("1");
        } else if (v == mErrorView) {
            Cinema.getRemoteConfig().post4KConfigResult("2");
            Cinema.getRemoteConfig().getRemote4KConfig().setReport4KResult("2");
        }
        // The local value is set first, so start sees a non-empty result other than "0" and opens
        // the tips page instead of checking again.
        Check4KHook.start(this, Check4KHook.mCallback);
        finish();
    }
}
