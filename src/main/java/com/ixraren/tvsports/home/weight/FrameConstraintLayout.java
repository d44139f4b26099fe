/*
 * A ConstraintLayout item that shows a frame child only while it has focus, draws its focused
 * child above its siblings, and nudges the frame sideways when asked through findLeft or
 * findRight. Focus changes drive everything: the frame's visibility, an optional AnimateUtils
 * block animation and an optional redraw of this view's area in the parent. The frame comes from
 * onFinishInflate, so the focus and nudge code skips it while mFrameView is still null.
 */
package com.ixraren.tvsports.home.weight;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;

import com.ixraren.tvsports.R;
import com.sn.ott.support.utils.AnimateUtils;

public class FrameConstraintLayout extends ConstraintLayout implements BlockLoaderView.iPosition,DrawingOrder,FindAnimator {

    public FrameConstraintLayout(Context context) {
        super(context);
        init();
    }

    public FrameConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FrameConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
    private FrameView mFrameView;
    private final String TAG = getClass().getSimpleName();
    /**
     * Turning off padding and child clipping lets the frame and its nudge draw past this view's
     * bounds. Enabling the custom drawing order makes the framework call getChildDrawingOrder.
     */
    void init(){
        setClipToPadding(false);
        setClipChildren(false);
        setFocusable(true);
        setFocusableInTouchMode(true);
        setChildrenDrawingOrderEnabled(true);


    }

    /**
     * Swaps the focused direct child with the last drawing slot. With 4 children and child 1
     * focused, slot 1 returns 3 and slot 3 returns 1, so child 1 is drawn last. If the focus sits
     * deeper than a direct child, indexOfChild gives -1 and the order is left unchanged.
     */
    @Override
    protected int getChildDrawingOrder(int childCount, int index) {
        // draw the focused child last so it stays on top
        if (getChildAt(index).isFocused()){
          index=childCount-1;
        }else if (index==childCount-1){
            int focusIndex=indexOfChild(findFocus());
            if (focusIndex>=0){
                index=focusIndex;
            }
        }
        return super.getChildDrawingOrder(childCount, index);
    }

    /**
     * When true, each focus change also invalidates this view's rectangle in the parent, but only
     * if the parent implements DrawingOrder.
     */
    private boolean needInvalidate;

    public void setNeedInvalidate(boolean needInvalidate) {
        this.needInvalidate = needInvalidate;
    }

    /**
     * The frame is hidden with GONE on focus loss, so it takes no layout space while unfocused.
     */
    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, @Nullable Rect previouslyFocusedRect) {
        if (mFrameView!=null){
            mFrameView.setVisibility(gainFocus?VISIBLE:GONE);
        }
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        if (doAnimate)
        AnimateUtils.doBlock(gainFocus, this);

        if (needInvalidate){
            if (getParent()!=null && getParent() instanceof DrawingOrder){
                ((ViewGroup)getParent()).invalidate(getLeft(),getTop(),getRight(),getBottom());
            }
        }

    }

    /**
     * A child with id frame already in the XML is reused. Otherwise the frame_view layout is
     * inflated into this view and looked up again.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mFrameView=findViewById(R.id.frame);
        if (mFrameView==null){
            inflate(getContext(),R.layout.frame_view,this);
            mFrameView=findViewById(R.id.frame);
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }




    int position ;
    @Override
    public void setPosition(int position) {
        this.position =position;
    }

    @Override
    public int getPosition() {
        return position ;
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
     * Any running nudge is cancelled first so two animators don't fight over translationX. The
     * keyframes 0, offset, offset/2, offset, 0 use integer halving: an offset of 35 gives 0, 35,
     * 17, 35, 0 over 800 ms. The last keyframe of 0 returns the frame to its resting place.
     */
    private void doFindAnimator(final int offset) {
        if (mValueAnimator!=null)mValueAnimator.cancel();
        mValueAnimator=ValueAnimator.ofFloat(0,offset,offset/2,offset,0).setDuration(800);
        mValueAnimator.setInterpolator(new BounceInterpolator());
        mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                float left = (float) animation.getAnimatedValue();
                if (mFrameView!=null)

                    mFrameView.setTranslationX(left);
            }
        });
        mValueAnimator.start();
    }
    /**
     * When false, onFocusChanged skips AnimateUtils.doBlock. The frame's visibility and the parent
     * redraw still happen.
     */
    private boolean doAnimate=true;
    public void doAnimate(boolean doAnimate) {
        this.doAnimate=doAnimate;
    }
}
