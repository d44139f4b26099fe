package com.ixraren.tvsports.home.weight;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Spaces schedule items DIM15 apart on each side, with no outer gap before the first item or after
 * the last.
 */
public class VipScheduleSpaceDecoration extends RecyclerView.ItemDecoration {
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Every item view must be a FrameConstraintLayout, or the cast throws. Its stored
        // position, not the adapter position, decides first and last. Inner neighbours end up
        // 2×DIM15 apart.
        outRect.left= ((FrameConstraintLayout) view).getPosition()==0? 0:ViewRelevance.DIM15;
        outRect.top=0;
        outRect.right=((FrameConstraintLayout) view).getPosition()==parent.getAdapter().getItemCount()-1?0:ViewRelevance.DIM15;
        outRect.bottom=0;
    }
}
