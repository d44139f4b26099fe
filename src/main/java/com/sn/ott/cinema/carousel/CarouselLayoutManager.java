/*
 * Vertical LinearLayoutManager that scrolls so each focused item lines up with a fixed vertical
 * offset. When a focus search reaches the end of the list, it keeps focus on the current view.
 */
package com.sn.ott.cinema.carousel;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixraren.protocols.utils.SizeUtil;

/**
 * 轮播
 */
public class CarouselLayoutManager extends LinearLayoutManager {

    private boolean scrollSmoothly = true;
    /**
     * Stays -1 until a child exists at FIX_POS during a rectangle request; it then becomes 480
     * scaled by SizeUtil.screenWidthScale.
     */
    private int fixedY = -1;

    public int FIX_POS = 4;

    public CarouselLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public boolean onRequestChildFocus(RecyclerView parent, RecyclerView.State state, View child, View focused) {
        return super.onRequestChildFocus(parent, state, child, focused);
    }

    @Nullable
    @Override
    public View onFocusSearchFailed(View focused, int focusDirection, RecyclerView.Recycler recycler, RecyclerView.State state) {
        View view = super.onFocusSearchFailed(focused, focusDirection, recycler, state);
        // Returning the focused view instead of null stops focus from leaving the list.
        return view != null ? view : focused;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // An IndexOutOfBoundsException during layout is printed and that layout pass is skipped.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onInterceptFocusSearch(View focused, int direction) {
        return super.onInterceptFocusSearch(focused, direction);
    }

    @Override
    public boolean requestChildRectangleOnScreen(RecyclerView parent, View child, Rect rect, boolean immediate, boolean focusedChildVisible) {
        // 计算要滚动的y值
        if (fixedY < 0) {
            if (getChildAt(FIX_POS) != null) {
                fixedY = (int) (480.0F * SizeUtil.screenWidthScale);
            }
        }
        // dy is the child's distance from fixedY: a child at y 700 with fixedY 480 scrolls by 220.
        // While fixedY is still -1, dy is y plus one. Returning true tells RecyclerView the
        // request was handled.
        int dy = (int) child.getY() - fixedY;
        if (immediate || !scrollSmoothly) {
            parent.scrollBy(child.getWidth(), dy);
        } else {
            parent.smoothScrollBy(child.getWidth(), dy);
        }
        return true;
    }
}
