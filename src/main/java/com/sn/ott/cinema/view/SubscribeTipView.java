/*
 * Fixed-text notice for a program that has not started or has already ended. setStatus() picks one
 * of two title and content pairs, keyed by SUBSCRIBE (0) or FINISH (1). Any other value is stored,
 * but the texts keep what they last showed. The iVideoTipView callbacks are all empty.
 */
package com.sn.ott.cinema.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sn.ott.cinema.R;

public class SubscribeTipView extends FrameLayout implements iVideoTipView {

    public static final int SUBSCRIBE = 0;
    /**
     * Derived from SUBSCRIBE, so FINISH is 1.
     */
    public static final int FINISH = SUBSCRIBE + 1;

    private TextView mTitleTv, mContentTv;

    /**
     * Stored on each setStatus() call but read only inside it.
     */
    private int mStatus;

    public SubscribeTipView(Context context) {
        super(context);
        init();
    }

    public SubscribeTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SubscribeTipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.cinema_program_status_layout, this);
        mTitleTv = findViewById(R.id.title);
        mContentTv = findViewById(R.id.content);
    }

    @Override
    public void normalStyle() {

    }

    @Override
    public void fullStyle() {

    }

    @Override
    public void hide() {

    }

    public void setStatus(int status) {
        mStatus = status;

        if (mStatus == SUBSCRIBE) {
            mTitleTv.setText("节目尚未开始");
            mContentTv.setText("选择预约会及时提醒您");
        } else if (mStatus == FINISH) {
            mTitleTv.setText("当前节目已结束");
            mContentTv.setText("精彩集锦/录播正在制作中");
        }
    }
}
