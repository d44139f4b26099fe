/*
 * A text view for an ad countdown that sizes itself from its parent FrameLayout's measured height
 * whenever the player switches between normal and full style. changeStyle reads the measured
 * height, so it needs the parent to have been measured; before that the height reads as zero.
 */
package com.sn.ott.cinema.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sn.ott.cinema.R;

public class AdVideoCountDown extends AppCompatTextView implements iVideoTipView {

    public AdVideoCountDown(Context context) {
        super(context);
        init();
    }

    public AdVideoCountDown(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AdVideoCountDown(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        setTextColor(Color.parseColor("#FFF2F2F2"));

        setBackgroundResource(R.drawable.cinema_ad_bg);

        setGravity(Gravity.CENTER);
    }

    /**
     * Both styles take the same sizing path; the result depends only on the parent's current
     * height.
     */
    @Override
    public void normalStyle() {
        changeStyle();
    }

    @Override
    public void fullStyle() {
        changeStyle();
    }

    /**
     * Does nothing; visibility stays with whoever owns the view.
     */
    @Override
    public void hide() {

    }

    /**
     * 根据 父布局 尺寸进行重设
     */
    public void changeStyle(){
        // Without a FrameLayout parent the view keeps its current size and position.
        if (null == getParent() || !(getParent() instanceof FrameLayout)){
            return;
        }
        FrameLayout parent = (FrameLayout) getParent();
        // Example: parent 1080 px tall gives height 86 (86.4 truncated), text size 43 px, side
        // padding 43, and top and right margins 86.
        int height = (int)(parent.getMeasuredHeight() * 0.08f);
        float textSize = height * 0.5f;

        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height);
        setPadding((int) textSize, 0, (int) textSize, 0);
        params.topMargin = height;
        params.rightMargin = height;
        params.gravity = Gravity.TOP | Gravity.RIGHT;
        setLayoutParams(params);
    }
}
