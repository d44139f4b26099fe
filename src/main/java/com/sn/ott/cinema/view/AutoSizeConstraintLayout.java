/*
 * A ConstraintLayout that scales its inflated padding, and every layout params object it is given,
 * through DimenUtils.resetWidth and resetHeight so sizes written for a reference screen fit the
 * device. Unlike the button and image variants it calls the reset helpers instead of multiplying
 * by the scale fields directly.
 */
package com.sn.ott.cinema.view;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.sn.ott.cinema.utils.DimenUtils;

public class AutoSizeConstraintLayout extends ConstraintLayout {

    public AutoSizeConstraintLayout(Context context) {
        super(context);
    }

    public AutoSizeConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoSizeConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        //设置padding
        setPadding(DimenUtils.resetWidth(getContext(), getPaddingLeft()),
                DimenUtils.resetWidth(getContext(), getPaddingTop()),
                DimenUtils.resetWidth(getContext(), getPaddingRight()),
                DimenUtils.resetWidth(getContext(), getPaddingBottom()));
    }

    /**
     * Mutates the passed params in place; reusing one instance for a second call scales it again.
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        if (null != params){
            if (params.width > 0){
                params.width = DimenUtils.resetWidth(getContext(), params.width);
            }
            // Height goes through resetWidth, not resetHeight, so it scales with width and keeps
            // the width-to-height ratio; only positive values change, leaving MATCH_PARENT and
            // WRAP_CONTENT alone.
            if (params.height > 0){
                params.height = DimenUtils.resetWidth(getContext(), params.height);
            }
            // Horizontal margins use resetWidth and vertical margins resetHeight.
            if (params instanceof ViewGroup.MarginLayoutParams){
                ((ViewGroup.MarginLayoutParams) params).leftMargin = DimenUtils.resetWidth(getContext(), ((ViewGroup.MarginLayoutParams) params).leftMargin);
                ((ViewGroup.MarginLayoutParams) params).topMargin = DimenUtils.resetHeight(getContext(), ((ViewGroup.MarginLayoutParams) params).topMargin);
                ((ViewGroup.MarginLayoutParams) params).rightMargin = DimenUtils.resetWidth(getContext(), ((ViewGroup.MarginLayoutParams) params).rightMargin);
                ((ViewGroup.MarginLayoutParams) params).bottomMargin = DimenUtils.resetHeight(getContext(), ((ViewGroup.MarginLayoutParams) params).bottomMargin);
            }
        }

        super.setLayoutParams(params);
    }
}
