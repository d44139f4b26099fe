/*
 * A layout manager for the VIP schedule row that turns a left or right key press at the row's edge
 * into a category switch when the same kind of press comes twice within 3 seconds. The first edge
 * press only nudges the focused item and keeps focus where it is. Any path that does not return
 * early resets the timer, so a normal focus move cancels a pending switch.
 */
package com.ixraren.tvsports.home.weight;

import android.content.Context;
import android.view.View;

public class VipScheduleLayoutManager extends CenterLinearLayoutManager {

    public VipScheduleLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context,orientation, reverseLayout);
    }

    @Override
    public View onInterceptFocusSearch(View focused, int direction) {
        View view = super.onInterceptFocusSearch(focused, direction);
        if (view == null) {
            if (direction == View.FOCUS_LEFT && focused != null) {
                int l = focused.getLeft();
                // The edge zone is a left of DIM15+DIM78 or less. With 15 and 78 that means a left
                // of 93 px or less.
                if (l <= ViewRelevance.DIM15+ViewRelevance.DIM78) {
                    // a second press within 3s switches to the previous category
                    long time = System.currentTimeMillis() - mPreviousFindTime;
                    // mPreviousFindTime starts at 0, so the first press gives a huge difference
                    // and never counts as a second press. After switching, control falls through
                    // to the reset and returns the null search result.
                    if (time < 3000) {
                        ViewRelevance.blockLoaderView.scrollToPosition(0);
                        ViewRelevance.categoryView.selectPrevious();
                    } else if (focused instanceof FindAnimator){
                        ((FindAnimator) focused).findLeft();
                        mPreviousFindTime = System.currentTimeMillis();
                        // Returning null keeps focus on the current item while the nudge plays.
                        return null;
                    }
                }
            } else if (direction == View.FOCUS_RIGHT && focused != null){
                int r = focused.getRight();
                // The right edge zone is wider: with a width of 1920, DIM15 of 15 and DIM78 of 78,
                // a right of 1749 or more qualifies.
                if (r >= getWidth()-ViewRelevance.DIM15-ViewRelevance.DIM78*2){
                    // a second press within 3s switches to the next category
                    long time = System.currentTimeMillis() - mPreviousFindTime;
                    if (time<3000){
                        ViewRelevance.blockLoaderView.scrollToPosition(0);
                        ViewRelevance.categoryView.selectNext();
                    } else if (focused instanceof FindAnimator){
                            ((FindAnimator)focused).findRight();
                        mPreviousFindTime = System.currentTimeMillis();
                        return null;
                    }
                }
            }
        }
        mPreviousFindTime=0;
        return view;
    }

    private long mPreviousFindTime ;

}
