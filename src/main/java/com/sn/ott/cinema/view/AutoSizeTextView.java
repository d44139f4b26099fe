/*
 * A text view that scales its inflated text size and padding once, and every layout params object
 * it is given, by DimenUtils screen factors so text and spacing written for a reference screen fit
 * the device. Width, margins, padding and text size follow the width factor; only height follows
 * the height factor.
 */
package com.sn.ott.cinema.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;

import com.sn.ott.cinema.utils.DimenUtils;

public class AutoSizeTextView extends AppCompatTextView {

    public AutoSizeTextView(Context context) {
        super(context);
    }

    public AutoSizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoSizeTextView(Context context, AttributeSet attrs, int defStyleAttr){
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
     * Changes the passed params in place, so setting one instance twice compounds the scaling.
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        if (null != params){
            // Positive sizes only; MATCH_PARENT and WRAP_CONTENT pass unchanged. Example: width
            // 300 at a width factor of 0.5 becomes 150.
            if (params.width > 0){
                params.width = (int)(params.width * DimenUtils.screenWidthScale);
            }
            if (params.height > 0){
                params.height = (int)(params.height * DimenUtils.screenHeightScale);
            }
            // All four margins, top and bottom included, use the width factor.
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
