/*
 * A LinearLayout that stores an int position for BlockLoaderView.iPosition and reorders how its
 * children are drawn around the focused child. init makes it focusable, lets children draw outside
 * its bounds and padding, and lets descendants take focus before the layout itself.
 */
package com.ixraren.tvsports.home.weight;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

public class BlockLinearLayout extends LinearLayout implements BlockLoaderView.iPosition,DrawingOrder {

    private static final String TAG = BlockLinearLayout.class.getSimpleName();
    int position;

    public BlockLinearLayout(Context context) {
        super(context);
        init();
    }

    public BlockLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BlockLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    protected void init() {
        setFocusable(true);
        setFocusableInTouchMode(true);
        setClickable(false);
        setClipChildren(false);
        setClipToPadding(false);
        // FOCUS_AFTER_DESCENDANTS lets a child take focus first; the layout itself gets focus only
        // when no child accepts it.
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);

        // Without this flag, getChildDrawingOrder is never consulted and the reordering below has
        // no effect.
        this.setChildrenDrawingOrderEnabled(true);
    }


    // draws the focused child last so it stays on top
    @Override
    protected int getChildDrawingOrder(int count, int i) {
        View focusedChild = this.getFocusedChild();
        Log.i(TAG,"focusedChild ="+focusedChild);
        if (focusedChild == null) {
            i = super.getChildDrawingOrder(count, i);
        } else {
            // Trace with count 4 and the focused child at index 1: i values 0, 1, 2, 3 map to 0,
            // 2, 3, 1. Children after the focused one each move down one slot, and the focused
            // index fills the final slot.
            int index = this.indexOfChild(focusedChild);
            Log.i(TAG, " index = " + index+",i="+i+",count="+count);
            if (i == count - 1) {
                i = index;
            } else if (i >= index) {
                i ++;
            }
        }
        return i;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public int getPosition() {
        return position;
    }
}
