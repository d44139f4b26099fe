/*
 * Checks how DimenUtils scales design sizes to the screen. After init on a 1280 by 720 mdpi
 * screen, sizes shrink to two thirds. The same factors hold when the screen is turned to 720 by
 * 1280.
 */
package com.sn.ott.cinema.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-mdpi")
public class DimenUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void scalesDesignSizesToTheScreen() {
        DimenUtils.init(context);
        assertEquals(200, DimenUtils.resetWidth(context, 300));
        assertEquals(60, DimenUtils.resetHeight(context, 90));

        // Swapping width and height still maps 300 to 200 and 90 to 60, so the factors are
        // expected not to depend on orientation.
        RuntimeEnvironment.setQualifiers("w720dp-h1280dp-mdpi");
        DimenUtils.init(context);
        assertEquals(200, DimenUtils.resetWidth(context, 300));
        assertEquals(60, DimenUtils.resetHeight(context, 90));
    }

    @Test
    public void rescalesAViewTree() {
        DimenUtils.init(context);
        FrameLayout root = new FrameLayout(context);
        root.setPadding(3, 1, 0, 301);
        View child = new View(context);
        FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(301, ViewGroup.LayoutParams.MATCH_PARENT);
        params.leftMargin = 1;
        params.topMargin = 30;
        root.addView(child, params);

        // Every size is scaled by 2/3 and rounded: 3 becomes 2, 301 becomes 201 (from 200.67) and
        // 30 becomes 20. Meanwhile 1 stays 1 (from 0.67), 0 stays 0, and MATCH_PARENT is left
        // alone.
        DimenUtils.resetViewWithScale(root, DimenUtils.screenWidthScale);

        assertEquals(2, root.getPaddingLeft());
        assertEquals(1, root.getPaddingTop());
        assertEquals(0, root.getPaddingRight());
        assertEquals(201, root.getPaddingBottom());
        assertEquals(201, params.width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, params.height);
        assertEquals(1, params.leftMargin);
        assertEquals(20, params.topMargin);
    }
}
