/*
 * Text menu button that draws an underline along its bottom edge while selected; the indicator's
 * width and thickness come from the CurtainMenuView layout attributes, and the thickness also sets
 * the paint's stroke width.
 */
package com.sn.ott.cinema.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.sn.ott.cinema.R;
import com.sn.ott.cinema.utils.DimenUtils;

/**
 * 自定义底部导航按钮
 */

public class CurtainMenuView extends AutoSizeTextView {

    private Paint mPaint;
    private float mIndicatorHeight = -1;
    private float mIndicatorWidth = -1;

    public CurtainMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public CurtainMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.CurtainMenuView);
        // -1 means the width attribute is absent, and onDraw then spans the full measured width.
        mIndicatorWidth = ta.getDimension(R.styleable.CurtainMenuView_indicator_width, -1);
        mIndicatorHeight = ta.getDimension(R.styleable.CurtainMenuView_indicator_height, DimenUtils.resetWidth(getContext(), 6));

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.parseColor("#FFD213"));

        mPaint.setStrokeWidth(mIndicatorHeight);

        ta.recycle();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isSelected()) {
            float startpoint;
            if (mIndicatorWidth == -1) {
                startpoint = 0;
            } else {
                // Otherwise the indicator is centred, e.g. a width of 200 and an indicator of 60
                // give a line from 70 to 130.
                startpoint = (getMeasuredWidth() - mIndicatorWidth) / 2;
            }
            // The stroke is centred on y, so a thickness of 6 covers y-3 to y+3, leaving half the
            // thickness clear above the bottom edge.
            float y = getMeasuredHeight() - mIndicatorHeight;
            canvas.drawLine(startpoint, y,
                    mIndicatorWidth == -1 ? getMeasuredWidth() : (startpoint + mIndicatorWidth), y, mPaint);
        }
    }
}
