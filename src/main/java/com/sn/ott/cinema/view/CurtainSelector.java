/*
 * Horizontal RecyclerView for the curtain's selection row, backed by a CurtainSelectorAdapter.
 * When focus enters, it goes to the adapter's selected position rather than the nearest child.
 * While nothing inside has focus, the list offers itself as the single focus target, so entry
 * always passes through onRequestFocusInDescendants.
 */
package com.sn.ott.cinema.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.sn.ott.cinema.carousel.adapter.CurtainSelectorAdapter;
import com.sn.ott.cinema.curtain.WrapLinearLayoutManager;

import java.util.ArrayList;

/**
 * 幕布选台view
 */

public class CurtainSelector extends AutoSizeRecyclerView {

    private CurtainSelectorAdapter mAdapter;

    protected FocusListener mFocusListener;

    interface FocusListener {
        void onFocusChanged(boolean hasFocus);
    }

    public CurtainSelector(Context context) {
        super(context);
        init();
    }

    public CurtainSelector(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CurtainSelector(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        // Any adapter that is not a CurtainSelectorAdapter throws ClassCastException here; the
        // kept reference is used for focus and next-focus handling below.
        mAdapter = (CurtainSelectorAdapter) adapter;
        super.setAdapter(adapter);
    }

    public void checkDefault() {
        // Rebinds every item; setAdapter must have been called first.
        mAdapter.notifyDataSetChanged();
    }

    protected void init() {
        setLayoutManager(new WrapLinearLayoutManager(getContext(), WrapLinearLayoutManager.HORIZONTAL, false));
    }

    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        // The target is position 0 unless the adapter holds a selection other than -1. If that
        // position has no laid-out view, e.g. it is scrolled off, the default RecyclerView search
        // is used. The focus listener is told before the child takes focus.
        int target = 0;
        if (mAdapter != null && mAdapter.mSelectionPosition != -1) {
            target = mAdapter.mSelectionPosition;
        }
        View child = null;
        if (getLayoutManager() != null) {
            child = getLayoutManager().findViewByPosition(target);
        }
        boolean result;
        if (child != null) {
            if (getOnFocusChangeListener() != null) {
                getOnFocusChangeListener().onFocusChange(this, true);
            }
            result = child.requestFocus(direction, previouslyFocusedRect);
        } else {
            result = super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
        }
        return result;
    }

    @Override
    public void addFocusables(ArrayList<View> views, int direction, int focusableMode) {
        // While unfocused, only the list itself is added, so a focus search from outside lands on
        // the list, not on whichever child is nearest.
        if (!hasFocus() && isFocusable()) {
            views.add(this);
        } else {
            super.addFocusables(views, direction, focusableMode);
        }
    }

    @Override
    public View focusSearch(View focused, int direction) {
        View result = super.focusSearch(focused, direction);
        if (focused != null && result != null && findContainingItemView(result) != null) {
        }
        return result;
    }

    @Override
    public void setNextFocusDownId(int nextFocusDownId) {
        // Stores the id in the adapter instead of on this view, so it needs an adapter already
        // set.
        mAdapter.mNextFocusDownId = nextFocusDownId;
    }

    public void setFocusListener(FocusListener focusListener) {
        mFocusListener = focusListener;
    }
}
