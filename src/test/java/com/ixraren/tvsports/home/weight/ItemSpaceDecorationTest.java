/*
 * Lays out a horizontal RecyclerView of three 100 by 50 items with ItemSpaceDecoration(10) and
 * checks where each item lands. The row is measured and laid out at an exact 1000 by 200, so the
 * layout manager places its children without a window.
 */
package com.ixraren.tvsports.home.weight;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ItemSpaceDecorationTest {

    @Test
    public void spacesEveryItemOfARow() {
        Context context = RuntimeEnvironment.getApplication();
        RecyclerView row = new RecyclerView(context);
        row.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        row.addItemDecoration(new ItemSpaceDecoration(10));
        row.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View item = new View(parent.getContext());
                item.setLayoutParams(new RecyclerView.LayoutParams(100, 50));
                return new RecyclerView.ViewHolder(item) { };
            }

            // The items have no content, so binding has nothing to do.
            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 3;
            }
        });
        row.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        row.layout(0, 0, 1000, 200);

        for (int i = 0; i < 3; i++) {
            View item = row.getChildAt(i);
            // Each item sits 10 px from the top and the items are 120 apart: 10 before each one,
            // 100 of width and 10 after, so the lefts are 10, 130 and 250. All three fit in the
            // 1000 px row, so getChildAt(i) reaches each of them.
            assertEquals(10 + i * 120, item.getLeft());
            assertEquals(10, item.getTop());
        }
    }
}
