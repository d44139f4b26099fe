/*
 * A vertical RecyclerView of twenty focusable 100-pixel rows is laid out in a 400 by 500 window.
 * Row 4 then takes focus and the main looper runs for two seconds. After that,
 * ProgramLayoutManager is expected to have scrolled row 4 to the middle of the list.
 */
package com.sn.ott.cinema.carousel;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ProgramLayoutManagerTest {

    @Test
    public void focusedProgramScrollsToTheMiddle() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new ProgramLayoutManager(activity, RecyclerView.VERTICAL, false));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View row = new View(parent.getContext());
                // The row must be focusable in touch mode too, since requestFocus does nothing on
                // a view that is not focusable in the current mode.
                row.setFocusable(true);
                row.setFocusableInTouchMode(true);
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(row) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 20;
            }
        });
        activity.setContentView(list, new ViewGroup.LayoutParams(400, 500));
        // Runs the first layout pass; without it, findViewByPosition below would find no child.
        ShadowLooper.idleMainLooper();

        list.getLayoutManager().findViewByPosition(4).requestFocus();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // The list is 500 high and a row is 100, so the centred row's top is (500 - 100) / 2 =
        // 200.
        assertEquals(200, list.getLayoutManager().findViewByPosition(4).getTop());
    }
}
