/*
 * A RecyclerView that rescales the sizes it is given through SizeUtil's shared instance. Padding
 * from the layout file is scaled once inflation finishes. Width, height and margins are scaled
 * each time layout params are set.
 */
package com.ixraren.tvsports.home.weight;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.ixraren.tvsports.common.utils.SizeUtil;

public class AutoSizeRecyclerView extends RecyclerView {

    public AutoSizeRecyclerView(Context context) {
        super(context);
    }

    public AutoSizeRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoSizeRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Padding read from XML is replaced in place after inflation, so each side becomes
        // sizeUtil.scale of its declared value.
        SizeUtil sizeUtil = SizeUtil.getInstance(getContext());
        setPadding(sizeUtil.scale(getPaddingLeft())
                ,sizeUtil.scale(getPaddingTop())
                ,sizeUtil.scale(getPaddingRight())
                ,sizeUtil.scale(getPaddingBottom()));
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        SizeUtil sizeUtil = SizeUtil.getInstance(getContext());
        if (params != null){
            // Only positive sizes are scaled, so MATCH_PARENT (-1) and WRAP_CONTENT (-2) keep
            // their meaning; for example, a width of 400 with horizontalScale 1.5 becomes 600.
            if (params.width>0)
                params.width = (int)(params.width*sizeUtil.horizontalScale);
            if (params.height>0)
                params.height = (int)(params.height*sizeUtil.verticalScale);
            // Each compound assignment multiplies by a float and truncates back to int, so a
            // margin of 7 at scale 1.5 becomes 10; the params object passed in is itself modified
            // before it reaches the superclass.
            if (params instanceof MarginLayoutParams){
                ((MarginLayoutParams) params).leftMargin *= sizeUtil.horizontalScale;
                ((MarginLayoutParams) params).topMargin *= sizeUtil.horizontalScale;
                ((MarginLayoutParams) params).rightMargin *=sizeUtil.horizontalScale;
                ((MarginLayoutParams) params).bottomMargin *= sizeUtil.horizontalScale;
            }
        }
        super.setLayoutParams(params);
    }
}
