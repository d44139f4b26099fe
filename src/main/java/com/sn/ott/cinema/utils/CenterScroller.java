package com.sn.ott.cinema.utils;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Object that returns how many pixels should an item be scrolled so it can be
 * centered in a RecyclerView
 */

public class CenterScroller {

    /**
     * Gets current centered rectangle with the given
     * {@link android.support.v7.widget.RecyclerView.LayoutManager} and the
     * dimensions of the item view and the marginRectangle
     *
     * @return An <b>two-index</b> int array containing the needed horizontal
     * and vertical scroll
     */
    public static int[] getChildCenterRectangleAmount(RecyclerView.LayoutManager layoutManager, View itemView, Rect marginRectangle) {
        // Index 0 holds the horizontal scroll and index 1 the vertical, in pixels. A value is
        // positive when the item sits past the centre.
        int[] verticalHorizontalScroll = new int[2];

        int recyclerViewPaddingLeft = layoutManager.getPaddingLeft();
        int recyclerViewPaddingTop = layoutManager.getPaddingTop();
        // Despite their names, these two hold the coordinates of the content's right and bottom
        // edges, not padding amounts.
        int recyclerViewPaddingRight = layoutManager.getWidth()
                - layoutManager.getPaddingRight();
        int recyclerViewPaddingBottom = layoutManager.getHeight()
                - layoutManager.getPaddingBottom();

        int itemLeft = itemView.getLeft() + marginRectangle.left - itemView.getScrollX();
        int itemTop = itemView.getTop() + marginRectangle.top - itemView.getScrollY();
        int itemRight = itemLeft + marginRectangle.width();
        int itemBottom = itemTop + marginRectangle.height();

        int viewOriginW = itemView.getWidth();
        int viewOriginH = itemView.getHeight();

        /* margin-> item padding的宽高 */
        int leftPadding = Math.abs(marginRectangle.left);
        // Left and top are taken as absolute values. Right and bottom, minus the view size, give
        // the extra space on those sides.
        int rightPadding = marginRectangle.right - viewOriginW;
        int topPadding = Math.abs(marginRectangle.top);
        int bottomPadding = marginRectangle.bottom - viewOriginH;

        // Example: content width 1000, item width 200, no margins, itemLeft 700 gives 700 - 400 =
        // 300. With itemLeft 100 it gives -300.
        int childCenterRectangleHorizontal = (itemLeft - (recyclerViewPaddingRight - viewOriginW) / 2 - (rightPadding - leftPadding) / 2);
        //滚动到中心，在左边，child的左是0，在右边，child的右是0
        int dx = Math.min(0, childCenterRectangleHorizontal);
        int rdx = Math.max(0, childCenterRectangleHorizontal);

        int childCenterRectangleVertical = itemTop - (recyclerViewPaddingBottom - marginRectangle.height()) / 2 - (bottomPadding - topPadding) / 2;
        int dy = Math.min(0, childCenterRectangleVertical);
        int rdy = Math.max(0, childCenterRectangleVertical);

        // In LTR a leftward shift is kept, while a rightward shift is capped at the item's
        // distance from the left content edge. RTL mirrors this against the right edge.
        if (layoutManager.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            dx = rdx != 0 ? rdx : Math.max(dx, itemRight - recyclerViewPaddingRight);
        } else {
            dx = dx != 0 ? dx : Math.min(itemLeft - recyclerViewPaddingLeft, rdx);
        }
        // Vertically a downward shift is capped at the item's distance from the top content edge.
        dy = dy != 0 ? dy : Math.min(itemTop - recyclerViewPaddingTop, rdy);

        verticalHorizontalScroll[0] = dx;
        verticalHorizontalScroll[1] = dy;
        return verticalHorizontalScroll;
    }
}
