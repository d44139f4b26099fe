/*
 * Shows a playback error panel on a dark background. show() fills in the message, the code and an
 * optional icon. normalStyle() hides the icon, and fullStyle() shows a fixed failure image, as the
 * player changes size. A retry click replays the current hall. A feedback click sends the code
 * that show() last displayed to the global feedback handler.
 */
package com.sn.ott.cinema.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sn.ott.cinema.Cinema;
import com.sn.ott.cinema.R;
import com.sn.ott.cinema.hall.CinemaHall;
import com.sn.ott.cinema.model.ErrorTips;

public class ErrorTipsView extends FrameLayout implements View.OnClickListener, iVideoTipView {
    private TextView mTipsTv;
    private TextView mCodeTv;
    private ImageView mErrorIconIm;
    private TextView mRetryBtn;
    private TextView mFeedbackBtn;

    public ErrorTipsView(Context context) {
        super(context);
        init();
    }

    public ErrorTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ErrorTipsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setBackgroundColor(Color.parseColor("#1F2229"));
        // The layout is inflated without a root, so its own top-level layout attributes are
        // dropped and the centered wrap-content params below decide its placement.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.cinema_error_view_layout, null);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        addView(view, params);

        mErrorIconIm = findViewById(R.id.icon);
        mTipsTv = findViewById(R.id.tips);
        mCodeTv = findViewById(R.id.code);
        mFeedbackBtn = findViewById(R.id.feedback);
        mRetryBtn = (TextView) findViewById(R.id.retry);
        mRetryBtn.setOnClickListener(this);
        mFeedbackBtn.setOnClickListener(this);
    }

    public void show(ErrorTips errorTips) {
        mTipsTv.setText(errorTips.tips);
        mCodeTv.setText(errorTips.code);
        // A zero resource id skips the load and leaves whatever icon was already in the view.
        if (errorTips.resourceId != 0) {
            Glide.with(getContext()).load(Integer.valueOf(errorTips.resourceId)).into(mErrorIconIm);
        }

        // Retry takes focus only when the staff reports full mode; in normal mode focus stays
        // where it is.
        if (Cinema.getCinemaStaff().isFull()) {
            mRetryBtn.requestFocus();
        }
    }

    @Override
    public void normalStyle() {
        mErrorIconIm.setVisibility(GONE);
        Glide.clear(mErrorIconIm);
    }

    @Override
    public void fullStyle() {
        mErrorIconIm.setVisibility(VISIBLE);
        Glide.with(getContext()).load(Integer.valueOf(R.drawable.img_play_fail)).into(mErrorIconIm);
        // Retry gets focus only if neither button already holds it, so focus on feedback survives
        // a style change.
        if (!mFeedbackBtn.hasFocus() && !mRetryBtn.hasFocus()) {
            mRetryBtn.requestFocus();
        }
    }

    @Override
    public void hide() {
        Glide.clear(mErrorIconIm);
    }

    @Override
    public void onClick(View view) {
        if (view == mRetryBtn) {
            CinemaHall cinemaHall = Cinema.getCinemaStaff().getCurrentHall();
            if (cinemaHall != null) {
                cinemaHall.replay();
            }
        } else if (view == mFeedbackBtn ) {
            // With no global event handler registered, a feedback click does nothing.
            if (Cinema.getCinemaGlobalEvent() != null) {
                Cinema.getCinemaGlobalEvent().onFeedback(mCodeTv.getText().toString());
            }
        }
    }
}
