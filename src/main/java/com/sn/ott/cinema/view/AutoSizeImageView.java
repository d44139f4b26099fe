/*
 * An image view that scales its inflated padding once, and every layout params object it is given,
 * by DimenUtils screen factors so layouts written for a reference screen fit the device. Width and
 * margins follow the width factor; height follows the height factor.
 */
package com.sn.ott.cinema.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.sn.ott.cinema.utils.DimenUtils;

public class AutoSizeImageView extends AppCompatImageView {

    public AutoSizeImageView(Context context) {
        super(context);
    }

    public AutoSizeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoSizeImageView(Context context, AttributeSet attrs, int defStyleAttr){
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
     * Mutates the passed params in place, so the same instance set twice is scaled twice.
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        if (null != params){
            // Positive sizes only, so MATCH_PARENT and WRAP_CONTENT keep their negative flag
            // values; example: height 100 with a height factor of 0.75 becomes 75.
            if (params.width > 0){
                params.width = (int)(params.width * DimenUtils.screenWidthScale);
            }
            if (params.height > 0){
                params.height = (int)(params.height * DimenUtils.screenHeightScale);
            }
            // All four margins use the width factor.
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
