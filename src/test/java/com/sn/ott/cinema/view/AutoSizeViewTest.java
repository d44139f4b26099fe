/*
 * Checks that each AutoSize view type scales the layout params it is added with to the screen.
 * When params are set later, the special MATCH_PARENT and WRAP_CONTENT sizes are expected to be
 * left alone.
 */
package com.sn.ott.cinema.view;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sn.ott.cinema.utils.DimenUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-mdpi")
public class AutoSizeViewTest {

    @Test
    public void viewsAddedInCodeAreSizedForTheScreen() {
        Context context = RuntimeEnvironment.getApplication();
        // Sets the screen scale of 2/3 that the asserts rely on.
        DimenUtils.init(context);
        View[] views = {new AutoSizeView(context), new AutoSizeTextView(context),
                new AutoSizeButton(context), new AutoSizeImageView(context),
                new AutoSizeRecyclerView(context), new AutoSizeConstraintLayout(context)};
        FrameLayout parent = new FrameLayout(context);
        for (View view : views) {
            // Fresh params are made on each pass, since the asserts read back the same object,
            // scaled in place.
            FrameLayout.LayoutParams sized = new FrameLayout.LayoutParams(300, 90);
            sized.setMargins(30, 15, 0, 3);
            parent.addView(view, sized);
            String name = view.getClass().getSimpleName();
            // At a scale of 2/3, 300 gives 200, 90 gives 60, 30 gives 20, 15 gives 10 and 3 gives
            // 2. The right margin of 0 is not checked.
            assertEquals(name, 200, sized.width);
            assertEquals(name, 60, sized.height);
            assertEquals(name, 20, sized.leftMargin);
            assertEquals(name, 10, sized.topMargin);
            assertEquals(name, 2, sized.bottomMargin);

            FrameLayout.LayoutParams free = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(free);
            assertEquals(name, ViewGroup.LayoutParams.MATCH_PARENT, free.width);
            assertEquals(name, ViewGroup.LayoutParams.WRAP_CONTENT, free.height);
        }
    }
}
