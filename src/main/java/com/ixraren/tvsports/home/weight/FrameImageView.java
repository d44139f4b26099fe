/*
 * An image view that draws a white, or VIP yellow, stroke rectangle around itself while focused
 * and can play a sideways bounce of that rectangle. The stroke paint and its half-width are set up
 * once. The rectangle is rebuilt from the measured size on measure and on each draw. Position
 * values are stored here and also passed on to a parent that implements the same position
 * interface.
 */
package com.ixraren.tvsports.home.weight;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.animation.BounceInterpolator;

import com.ixraren.tvsports.R;
import com.sn.ott.support.utils.DimenUtil;
import com.sn.ott.support.utils.LogUtils;

public class FrameImageView extends AppCompatImageView implements BlockLoaderView.iPosition, FindAnimator {
    public FrameImageView(Context context) {
        super(context);
        init();
    }

    public FrameImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FrameImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * 描边宽度的一半，用来扩展描边矩形的宽高
     */
    private int mLimit;
    private Paint mPaint;

    /**
     * The stroke is 2 dp wide. mLimit is half of it in pixels: at 2 px per dp the stroke is 4 px
     * and mLimit is 2.
     */
    void init() {
        mPaint = new Paint();
        mPaint.setColor(Color.WHITE);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(DimenUtil.dip2Px(getContext(), 2.0f));
        mLimit = (int) (mPaint.getStrokeWidth() / 2);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The rectangle grows by mLimit on every side. With mLimit 2 it spans (-2, -2, w+2, h+2),
        // so the stroke lies outside the image and shows only where the parent does not clip
        // children.
        mRect = new Rect(0 - mLimit, 0 - mLimit, this.getMeasuredWidth() + mLimit, this.getMeasuredHeight() + mLimit);
    }

    private Rect mRect;

    @Override
    protected void onDraw(Canvas canvas) {
        LogUtils.e(this, "onDraw :" + hasFocus());
        super.onDraw(canvas);
        // The paint's color is set again on every focused draw because the VIP flag can change
        // between draws and the same paint is shared with drawBitmap.
        mRect = new Rect(0 - mLimit, 0 - mLimit, this.getMeasuredWidth() + mLimit, this.getMeasuredHeight() + mLimit);
        //绘制描边矩形框
        if (hasFocus() && mRect != null) {
            // The VIP bitmap is drawn at the top-left corner under the stroke. It needs
            // ViewRelevance.convertDimens to have run so that VipBitmap is loaded.
            if (ViewRelevance.isVipShow)
                canvas.drawBitmap(ViewRelevance.VipBitmap, 0, 0, mPaint);
            mPaint.setColor(ViewRelevance.isVipShow ? getResources().getColor(R.color.yellow_FFD213) : Color.WHITE);
            canvas.drawRect(mRect, mPaint);
        }

    }

    int position;

    /**
     * Forwarding the value keeps a parent that implements iPosition in step with this view.
     */
    @Override
    public void setPosition(int position) {
        this.position = position;
        if (getParent() instanceof BlockLoaderView.iPosition) {
            ((BlockLoaderView.iPosition) getParent()).setPosition(position);
        }
    }

    @Override
    public int getPosition() {
        return position;
    }


    @Override
    public void findLeft() {
        doFindAnimator(-ViewRelevance.DIM35);
    }

    @Override
    public void findRight() {
        doFindAnimator(ViewRelevance.DIM35);
    }

    private ValueAnimator mValueAnimator;

    /**
     * Same keyframes as the layout version (0, offset, offset/2, offset, 0 over 800 ms). Here the
     * stroke rectangle is moved instead of a child's translation.
     */
    private void doFindAnimator(final int offset) {
        if (mValueAnimator != null) mValueAnimator.cancel();
        mValueAnimator = ValueAnimator.ofFloat(0, offset, offset / 2, offset, 0).setDuration(800);
        mValueAnimator.setInterpolator(new BounceInterpolator());
        mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                float left = (float) animation.getAnimatedValue();
                mRect.left -= left;
                mRect.right -= left;
                invalidate();
            }
        });
        mValueAnimator.start();
    }
}
