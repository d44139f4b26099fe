/*
 * Circular countdown that draws a yellow arc in proportion to mCurrentTime, a grey arc for the
 * rest of the circle, and the rounded-up value as text in the centre. start builds mAnimator from
 * mTotalTime and 0. On each update it copies the reported value into mCurrentTime, redraws, and
 * runs the stored callback once the value equals 0. stop drops that callback.
 */
package com.sn.ott.cinema.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import com.b.a.i;
import com.sn.ott.cinema.utils.DimenUtils;

public class CountDownView extends AutoSizeView {

    private RectF mRectF = new RectF();
    private Paint mPaint;
    private Paint mTextPaint;

    private float mCurrentTime;
    /**
     * Reset to 20 by every start, so no other total is used here.
     */
    private float mTotalTime = 20f;

    private int mGrayColor;
    private int mYellowColor;


    private i mAnimator;

    public CountDownView(Context context) {
        super(context);
        init();
    }

    public CountDownView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CountDownView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.parseColor("#FFFFD213"));
        mPaint.setStrokeWidth(DimenUtils.resetWidth(getContext(), 6f));
        mPaint.setStyle(Paint.Style.STROKE);

        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(Color.parseColor("#FFFFD213"));
        mTextPaint.setTextSize(DimenUtils.resetWidth(getContext(), 40f));

        mGrayColor = Color.parseColor("#123123");
        mYellowColor = Color.parseColor("#FFFFD213");

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The arc rectangle is inset by the stroke width on every side so the stroke stays inside
        // the view's bounds.
        mRectF.set(
                mPaint.getStrokeWidth(),
                mPaint.getStrokeWidth(),
                getMeasuredWidth() - mPaint.getStrokeWidth(),
                getMeasuredHeight() - mPaint.getStrokeWidth());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Angles run clockwise from the 3 o'clock axis, so 90 is the bottom. With mCurrentTime 5
        // of 20, the yellow arc spans 90 degrees from 90, and the grey arc spans 270 degrees from
        // 180.
        float angle = mCurrentTime / mTotalTime * 360;
        mPaint.setColor(mGrayColor);
        canvas.drawArc(mRectF, 90 + angle, 360 - angle, false, mPaint);
        mPaint.setColor(mYellowColor);
        canvas.drawArc(mRectF, 90, angle, false, mPaint);

        // Rounded up, so 0.3 reads "1s" and "0s" appears only at exactly zero. The text is centred
        // horizontally by subtracting half its measured width.
        String text = ((int) Math.ceil(mCurrentTime)) + "s";
        Paint.FontMetrics metrics = mPaint.getFontMetrics();
        float textBaseline = ((metrics.bottom - metrics.top) / 2) - metrics.bottom + mRectF.centerY();
        canvas.drawText(text, mRectF.centerX() - mTextPaint.measureText(text) * 0.5f, textBaseline, mTextPaint);
    }

    private Runnable mCallback;

    public void start(Runnable runnable) {

        mTotalTime = 20f;

        mCurrentTime = 0;
        if (mAnimator != null) {
            mAnimator.b();
        }
        // The listener reads the mCallback field rather than a captured copy, so the runnable
        // passed last is the one that runs.
        mCallback = runnable;

        mAnimator = i.a(new float[]{mTotalTime, 0f});
        mAnimator.a(new LinearInterpolator());

        mAnimator.a(new i.b_2() {
            @Override
            public void onAnimationUpdate(i animation) {
                mCurrentTime = (Float) animation.f();
                invalidate();
                if (mCurrentTime == 0 && mCallback != null) {
                    mCallback.run();
                }
            }
        });
        // The cast binds before the multiply: (long) 20f is 20, and 20 × 1000 gives 20000.
        mAnimator.a((long) mTotalTime * 1000L);
        mAnimator.a();


    }

    public void stop() {
        // With mCallback cleared, later updates still redraw but can no longer run it.
        mCallback = null;
        if (mAnimator != null) {
            mAnimator.b();
        }
    }


}
