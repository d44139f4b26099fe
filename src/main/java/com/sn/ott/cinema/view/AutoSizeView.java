/*
 * Scales a view's padding, size and margins by the DimenUtils screen scales, so subclasses can be
 * laid out in fixed design units. Padding is scaled once after inflation, and layout params are
 * scaled each time they are set.
 */
package com.sn.ott.cinema.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.sn.ott.cinema.utils.DimenUtils;

public class AutoSizeView extends View {


    public AutoSizeView(Context context) {
        super(context);
    }

    public AutoSizeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoSizeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // All four paddings go through resetWidth, top and bottom included, so vertical padding
        // follows the width scale.
        setPadding(
                (int) DimenUtils.resetWidth(getContext(), getPaddingLeft()),
                (int) DimenUtils.resetWidth(getContext(), getPaddingTop()),
                (int) DimenUtils.resetWidth(getContext(), getPaddingRight()),
                (int) DimenUtils.resetWidth(getContext(), getPaddingBottom())

        );
    }

    /**
     * Changes the passed params in place before handing them on. MATCH_PARENT and WRAP_CONTENT are
     * negative, so the > 0 checks skip them. Compound assignment casts each product back to int,
     * and every margin uses the width scale.
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        if (params != null) {

            if (params.width > 0) {
                params.width *= DimenUtils.screenWidthScale;
            }

            if (params.height > 0) {
                params.height *= DimenUtils.screenHeightScale;
            }

            if (params instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) params).leftMargin *= DimenUtils.screenWidthScale;
                ((ViewGroup.MarginLayoutParams) params).topMargin *= DimenUtils.screenWidthScale;
                ((ViewGroup.MarginLayoutParams) params).rightMargin *= DimenUtils.screenWidthScale;
                ((ViewGroup.MarginLayoutParams) params).bottomMargin *= DimenUtils.screenWidthScale;
            }

        }
        super.setLayoutParams(params);
    }


}
