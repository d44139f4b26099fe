/*
 * Keeps D-pad focus inside the vertical program list and scrolls a focused child toward the
 * offsets that CenterScroller computes, rather than the default minimal scroll. When a focus
 * search runs past either end of the list, the current view keeps focus instead of focus leaving
 * the list. An IndexOutOfBoundsException thrown during the base layout pass is logged instead of
 * crashing the app. The focus-request and intercept overrides only call the base class.
 */
package com.sn.ott.cinema.carousel;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.sn.ott.cinema.utils.CenterScroller;

public class ProgramLayoutManager extends LinearLayoutManager {


    public ProgramLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }


    @Override
    public boolean onRequestChildFocus(RecyclerView parent, RecyclerView.State state, View child, View focused) {
        return super.onRequestChildFocus(parent, state, child, focused);
    }

    @Nullable
    @Override
    public View onFocusSearchFailed(View focused, int direction, RecyclerView.Recycler recycler, RecyclerView.State state) {
        View v = super.onFocusSearchFailed(focused, direction, recycler, state);

        // 这里处理LinearLayoutManager的顽疾，当焦点超出整个Recycler时，会发生
        // 焦点丢失
        // 的问题。这里做一个判断和处理。
        return null != v ? v : focused;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            // The base layout pass may throw IndexOutOfBoundsException (for example when the
            // adapter's data changes under it); it is printed and dropped, so that pass ends early
            // instead of propagating the exception.
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    public View onInterceptFocusSearch(View focused, int direction) {
        return super.onInterceptFocusSearch(focused, direction);
    }

    @Override
    public boolean requestChildRectangleOnScreen(RecyclerView parent, View child, Rect rect, boolean immediate, boolean focusedChildVisible) {
        // Element 0 is the horizontal offset and element 1 the vertical offset needed to move the
        // child to CenterScroller's target; both zero means it is already there.
        int[] amount = CenterScroller.getChildCenterRectangleAmount(this, child, rect);
        int dx = amount[0];
        int dy = amount[1];

        // Scrolls only when focusedChildVisible is false and some offset is non-zero; returning
        // true tells RecyclerView the request was handled. For example, dy=120 with
        // immediate=false calls smoothScrollBy(0, 120). With both offsets zero, nothing scrolls
        // and false is returned.
        if ((!focusedChildVisible) && (dx != 0 || dy != 0)) {
            if (immediate) {
                parent.scrollBy(dx, dy);
            } else {
                parent.smoothScrollBy(dx, dy);
            }
            return true;
        }
        return false;
    }

}
