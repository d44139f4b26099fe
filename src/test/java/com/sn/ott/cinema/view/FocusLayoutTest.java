/*
 * Checks that FocusLayout draws its focused child on top, by reading getChildDrawingOrder for
 * every slot. The focused child's index moves to the last slot and the other children keep their
 * order.
 */
package com.sn.ott.cinema.view;

import static org.junit.Assert.assertArrayEquals;

import android.content.Context;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FocusLayoutTest {

    private static int[] drawingOrder(FocusLayout layout) {
        int[] order = new int[layout.getChildCount()];
        for (int i = 0; i < order.length; i++) {
            // Slot i of the drawing order names the child index that is drawn i-th.
            order[i] = layout.getChildDrawingOrder(i);
        }
        return order;
    }

    @Test
    public void focusedChildIsDrawnLast() {
        Context context = RuntimeEnvironment.getApplication();
        FocusLayout layout = new FocusLayout(context);
        for (int i = 0; i < 4; i++) {
            View child = new View(context);
            child.setFocusable(true);
            child.setFocusableInTouchMode(true);
            layout.addView(child);
        }
        assertArrayEquals(new int[]{0, 1, 2, 3}, drawingOrder(layout));

        layout.getChildAt(1).requestFocus();
        assertArrayEquals(new int[]{0, 2, 3, 1}, drawingOrder(layout));

        layout.getChildAt(3).requestFocus();
        // When the last child has focus it is already drawn last, so the order is plain again.
        assertArrayEquals(new int[]{0, 1, 2, 3}, drawingOrder(layout));
    }
}
