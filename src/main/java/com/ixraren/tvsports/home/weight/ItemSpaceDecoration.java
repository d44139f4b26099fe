/*
 * A RecyclerView decoration that puts the same fixed pixel gaps around every item, whatever its
 * position.
 */
package com.ixraren.tvsports.home.weight;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ItemSpaceDecoration extends RecyclerView.ItemDecoration {

    private int left, top, right, bottom;

    /**
     * The one-argument form uses one value for all four sides.
     */
    public ItemSpaceDecoration(int left) {
        this.left = left;
        this.top = left;
        this.right = left;
        this.bottom = left;
    }

    public ItemSpaceDecoration(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = left;
        outRect.top = top;
        outRect.right = right;
        outRect.bottom = bottom;
    }
}
