/*
 * A GridLayoutManager that adds TV focus handling across content blocks. When left or right focus
 * has nowhere to go near an edge, the first press calls findLeft or findRight on a focused
 * FindAnimator and stamps mPreviousFindTime. A second press within three seconds scrolls
 * ViewRelevance's block list to position 0 and moves its category view to the previous or next
 * category. The manager also keeps focus on the current view when a search fails, and it scrolls
 * focused children using CenterScroller amounts.
 */
package com.ixraren.tvsports.home.weight;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.a.a.a.a.a.a_2;
import com.sn.ott.support.utils.CenterScroller;

public class BlockLayoutManager extends GridLayoutManager {

    /**
     * Time of the last edge hint in milliseconds, or 0 when none is pending; since now minus 0 is
     * far above 3000, a cleared value never counts as a second press.
     */
    private long mPreviousFindTime;

    public BlockLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public View onInterceptFocusSearch(View focused, int direction) {
        // Edge handling runs only when the superclass intercepts nothing and returns null.
        View view = super.onInterceptFocusSearch(focused, direction);
        if (view == null) {
            if (direction == View.FOCUS_LEFT&&focused!=null) {
                // A PuppetFrameConstraintLayout wrapper is unwrapped, so the edge test uses the
                // position of the view it returns from getRealView.
                View realFocused = focused instanceof PuppetFrameConstraintLayout
                        ?((PuppetFrameConstraintLayout) focused).getRealView():focused;
                if (realFocused.getLeft()<= ViewRelevance.DIM15+ViewRelevance.DIM78){
                    // a second press at the edge within 3s switches to the previous category
                    if (System.currentTimeMillis()-mPreviousFindTime<3000){
                        ViewRelevance.blockLoaderView.scrollToPosition(0);
                        ViewRelevance.categoryView.selectPrevious();
                    }else if (focused instanceof FindAnimator) {
                        ((FindAnimator) focused).findLeft();
                        mPreviousFindTime = System.currentTimeMillis();
                        return null;
                    }
                }
            } else if (direction == View.FOCUS_RIGHT&&focused!=null) {
                View realFocused = focused instanceof PuppetFrameConstraintLayout
                        ?((PuppetFrameConstraintLayout) focused).getRealView():focused;
                // The right edge zone is deeper than the left one: a view is at the edge when its
                // right side lies within DIM15 + 2 * DIM78 of the manager's width, while on the
                // left it is DIM15 + DIM78.
                if (realFocused.getRight()>=getWidth()-ViewRelevance.DIM15-ViewRelevance.DIM78*2){
                    if (System.currentTimeMillis()-mPreviousFindTime<3000){
                        // After switching category, control falls through to the reset below, so
                        // the stamp is cleared and null is returned.
                        ViewRelevance.blockLoaderView.scrollToPosition(0);
                        ViewRelevance.categoryView.selectNext();
                    }else if (focused instanceof FindAnimator) {
                        ((FindAnimator) focused).findRight();
                        // Returning here skips the reset below, so the stamp survives until the
                        // next press.
                        mPreviousFindTime = System.currentTimeMillis();
                        return null;
                    }
                }
            }
        }
        // Every other outcome clears the stamp, including a category switch, a press away from the
        // edges or a focused view that is not a FindAnimator, so the next edge press starts a
        // fresh hint.
        mPreviousFindTime = 0;
        return view;
    }

    @Override
    public boolean onRequestChildFocus(RecyclerView parent, RecyclerView.State state,
                                       View child, View focused) {
        return super.onRequestChildFocus(parent, state, child, focused);
    }

    @Nullable
    @Override
    public View onFocusSearchFailed(View focused, int focusDirection, RecyclerView.Recycler recycler, RecyclerView.State state) {
        View view = super.onFocusSearchFailed(focused,focusDirection,recycler,state);
        // Falling back to the focused view keeps focus in place instead of letting it leave the
        // list when no next view is found.
        return view == null?focused:view;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // An IndexOutOfBoundsException thrown during layout is handed to a_2.a instead of
        // propagating out of the layout pass.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            a_2.a(e);
        }
    }

    @Override
    public boolean requestChildRectangleOnScreen(RecyclerView parent, View child, Rect rect, boolean immediate, boolean focusedChildVisible) {
        View view = child instanceof PuppetFrameConstraintLayout
                ?((PuppetFrameConstraintLayout) child).getRealView():child;
        // dx and dy come from CenterScroller for the unwrapped view. No scroll happens when
        // focusedChildVisible is true or both amounts are 0, and immediate chooses a jump over a
        // smooth scroll; true is returned only when a scroll was started.
        int[] scrollAmount = CenterScroller.getChildCenterRectangleAmount(this,view,rect);
        int dx = scrollAmount[0];
        int dy = scrollAmount[1];
        if (focusedChildVisible || (dx == 0 && dy == 0)) {
            return false;
        }
        if (immediate) {
            parent.scrollBy(dx, dy);
        } else {
            parent.smoothScrollBy(dx, dy);
        }
        return true;
    }

}
