/*
 * A button that scales its inflated text size and padding once, and every layout params object it
 * is given, by DimenUtils screen factors so sizes written for a reference screen stretch to the
 * device. Width and horizontal values use the width factor; height uses the height factor.
 */
package com.sn.ott.cinema.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;

import com.sn.ott.cinema.utils.DimenUtils;

public class AutoSizeButton extends AppCompatButton {

    public AutoSizeButton(Context context) {
        super(context);
    }

    public AutoSizeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoSizeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        //设置字体大小
        setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtils.resetWidth(getContext(), getTextSize()));
        //设置padding
        setPadding(DimenUtils.resetWidth(getContext(), getPaddingLeft()),
                DimenUtils.resetWidth(getContext(), getPaddingTop()),
                DimenUtils.resetWidth(getContext(), getPaddingRight()),
                DimenUtils.resetWidth(getContext(), getPaddingBottom()));
    }

    /**
     * Adds no behaviour; only delegates to the superclass.
     */
    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // The params object is changed in place, so passing the same instance twice scales it
        // twice.
        if (null != params){
            // Only positive sizes are scaled, so MATCH_PARENT and WRAP_CONTENT pass through;
            // example: width 200 with a factor of 1.5 becomes 300.
            if (params.width > 0){
                params.width = (int)(params.width * DimenUtils.screenWidthScale);
            }
            if (params.height > 0){
                params.height = (int)(params.height * DimenUtils.screenHeightScale);
            }
            // All four margins, vertical ones included, use the width factor.
            if (params instanceof ViewGroup.MarginLayoutParams){
                ((ViewGroup.MarginLayoutParams) params).leftMargin = (int)(((ViewGroup.MarginLayoutParams) params).leftMargin * DimenUtils.screenWidthScale);
                ((ViewGroup.MarginLayoutParams) params).topMargin = (int)(((ViewGroup.MarginLayoutParams) params).topMargin * DimenUtils.screenWidthScale);
                ((ViewGroup.MarginLayoutParams) params).rightMargin = (int)(((ViewGroup.MarginLayoutParams) params).rightMargin * DimenUtils.screenWidthScale);
                ((ViewGroup.MarginLayoutParams) params).bottomMargin = (int)(((ViewGroup.MarginLayoutParams) params).bottomMargin * DimenUtils.screenWidthScale);
            }
        }

        super.setLayoutParams(params);
    }
}
