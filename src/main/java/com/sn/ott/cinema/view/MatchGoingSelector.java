/*
 * A list selector for parallel matches, backed by a MatchGoingAdapter that also receives this
 * view. refresh() hands the list to the adapter and marks it pending. The next time the selector
 * is made visible, the adapter is rebound after 100 ms, once per refresh. setCid() and setSid()
 * pass identifiers through to the adapter.
 */
package com.sn.ott.cinema.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.sn.ott.cinema.carousel.adapter.MatchGoingAdapter;
import com.sn.ott.cinema.databean.MatchingListBean;

import java.util.List;

public class MatchGoingSelector extends CurtainSelector {
    private MatchGoingAdapter mAdapter;
    private boolean isNeedShow;
    public MatchGoingSelector(Context context) {
        super(context);
    }

    public MatchGoingSelector(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MatchGoingSelector(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init() {
        super.init();
        addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Every item, including the first, gets a 20-pixel left offset and no other
                // spacing.
                outRect.set(20, 0, 0, 0);
            }
        });

        mAdapter = new MatchGoingAdapter(getContext(), this);
        setAdapter(mAdapter);
    }

    public void refresh(List<MatchingListBean.Data.ParallelMatchBean> list) {
        mAdapter.refresh(list);
        isNeedShow = true;
    }

    @Override
    public void setVisibility(int visibility) {
            super.setVisibility(visibility);
            // The flag is cleared first, so later visibility changes without a new refresh do not
            // rebind again.
            if (isNeedShow && visibility == VISIBLE) {
                isNeedShow = false;
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.notifyDataSetChanged();
                    }
                }, 100);
        }
    }

    public void setCid(String cid) {
        // When no adapter exists, the id is dropped.
        if(mAdapter != null) {
            mAdapter.setCid(cid);
        }
    }

    public void setSid(String sId) {
        if (mAdapter != null) {
            mAdapter.setCid(sId);
        }
    }
}
