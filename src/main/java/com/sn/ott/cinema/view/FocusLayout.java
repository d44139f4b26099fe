/*
 * A focusable container that draws its focused child after all the other children, so an enlarged
 * focused item is not covered by its neighbours. Clipping to children and padding is off, so such
 * an item can also draw beyond its own bounds. Children get focus before the layout itself.
 */
package com.sn.ott.cinema.view;

import android.content.Context;
import android.graphics.Canvas;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

public class FocusLayout extends ConstraintLayout {
    private static final String TAG=FocusLayout.class.getSimpleName();

    public FocusLayout(Context context) {
        super(context);
        init();
    }

    public FocusLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FocusLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    protected void init() {
        setFocusable(true);
        setFocusableInTouchMode(true);
        setClickable(false);

        //防止扩展出去的控件被子控件遮挡
        setClipChildren(false);
        setClipToPadding(false);

        //设置Item的focus优先于父容器的
        setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        //设置子类绘制优先级,会回调getChildDrawingOrder()函数
        setChildrenDrawingOrderEnabled(true);
    }

    /**
     * 获取孩子绘制时的次序顺序的下标值,
     * 该方法会在View的setChildrenDrawingOrderEnabled(true)设置为true才被调用，
     * 我们在该方法中校正孩子绘制的顺序的下标值，改变了下标值就可以改变绘制的顺序，从而达到焦点置于所有ItemView之前
     * 然后置顶解决item放大后被其他item把边缘遮蔽掉
     *
     * @param childCount 孩子的总数
     * @param i          代表第几次遍历
     */
    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        int index = 0;
        View focusedChild = getFocusedChild();
        //查看Item的焦点，如果为空则返回父类，否则返回正常的下标值
        Log.i(TAG, "focusedChild =" + focusedChild);
        // With no focused child, the default drawing order is kept.
        if (focusedChild == null) {
            i = super.getChildDrawingOrder(childCount, i);
        } else {
            index = this.indexOfChild(focusedChild);
            Log.i(TAG, " index = " + index + ",i=" + i + ",count=" + childCount);
            // The last drawing slot goes to the focused child, and every slot from its index
            // upward shifts by one to fill the gap. For example, with 4 children and focus at
            // index 1, slots 0, 1, 2 and 3 draw children 0, 2, 3 and 1.
            if (i == childCount - 1) {
                i = index;
            } else if (i >= index) {
                i++;
            }
        }
        return i;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
