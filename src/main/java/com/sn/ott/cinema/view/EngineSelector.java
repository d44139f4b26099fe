/*
 * Selection row that lists play engines through its own EngineAdapter, created during
 * construction. It refreshes the items shortly after it becomes visible and exposes the last
 * item's name view.
 */
package com.sn.ott.cinema.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.sn.ott.cinema.carousel.adapter.EngineAdapter;

/**
 * selector for  play engine
 */

public class EngineSelector extends CurtainSelector {
    private EngineAdapter mAdapter;

    public EngineSelector(Context context) {
        super(context);
    }

    public EngineSelector(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public EngineSelector(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init() {
        // Runs from CurtainSelector's constructor; mAdapter has no initializer, so the value set
        // here survives this class's field setup.
        super.init();
        mAdapter = new EngineAdapter(getContext());
        setAdapter(mAdapter);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == VISIBLE) {
            // Delaying by 100 ms makes the rebind run on a later UI-thread pass instead of inside
            // the visibility change.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    mAdapter.notifyDataSetChanged();
                }
            }, 100);
        }
    }

    public View getLastItemView() {

        if (mAdapter == null || mAdapter.getItemCount() == 0) {
            return null;
        }

        // The holder is null when the last item has no laid-out view, e.g. it is scrolled off, so
        // callers can get null even when there are items.
        EngineAdapter.EngineHolder holder = (EngineAdapter.EngineHolder) findViewHolderForAdapterPosition(mAdapter.getItemCount() - 1);
        if (holder != null) {
            TextView name = holder.name;
            return name;
        }
        return null;
    }
}
