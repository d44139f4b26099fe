/*
 * Vertical panel on a dark background prompting a VIP purchase, with a title, content text and a
 * submit button. show() binds the button to the current hall's jump action and hands it the
 * MediaPlayInfo given to show(). hide() removes that listener, so clicks do nothing until show()
 * runs again. In full-screen mode the button takes focus, either at once via fullStyle() or
 * through a post in show().
 */
package com.sn.ott.cinema.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixraren.protocols.iplayer.MediaPlayInfo;
import com.sn.ott.cinema.Cinema;
import com.sn.ott.cinema.R;
import com.sn.ott.cinema.hall.CinemaHall;
import com.sn.ott.cinema.utils.CinemaLog;

public class VipPaymentTipsView extends PercentLinearLayout implements iVideoTipView {

    private TextView mTitleTv, mContentTv, mSubmitBtn;

    public VipPaymentTipsView(Context context) {
        super(context);
        init();
    }

    public VipPaymentTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.cinema_vip_payment_tips, this);
        setBackgroundColor(Color.parseColor("#1F2229"));
        mTitleTv = findViewById(R.id.title);
        mContentTv = findViewById(R.id.content);
        mSubmitBtn = findViewById(R.id.submit);
    }

    @Override
    public void normalStyle() {

    }

    @Override
    public void fullStyle() {
        mSubmitBtn.requestFocus();
    }

    @Override
    public void hide() {
        mSubmitBtn.setOnClickListener(null);
    }

    public void show(final MediaPlayInfo mediaPlayInfo) {
        if (Cinema.getCinemaStaff().isFull()) {
            // The focus request goes onto the button's message queue rather than running during
            // show().
            mSubmitBtn.post(new Runnable() {
                @Override
                public void run() {
                    mSubmitBtn.requestFocus();
                }
            });
        }

        // Each show() replaces the previous listener, and the click uses the MediaPlayInfo
        // captured from this call.
        mSubmitBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CinemaLog.e("click go2Buy button");
                CinemaHall currentHall = Cinema.getCinemaStaff().getCurrentHall();
                // With no current hall or no jump action, a click only logs.
                if (currentHall != null && currentHall.getJumpAction() != null) {
                    CinemaLog.e("go2Buy jump");
                    currentHall.getJumpAction().go2BuyVip(mediaPlayInfo);
                }
            }
        });
    }
}
