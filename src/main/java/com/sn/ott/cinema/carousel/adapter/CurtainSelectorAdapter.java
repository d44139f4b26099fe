/*
 * Base for horizontal menu selector rows. It fixes item size at scaled 260 by 100 and holds the
 * selected index and the id that focus moves to on D-pad down. Subclasses provide the holders, the
 * binding and the count. The base onCreateViewHolder returns null, so each subclass overrides it.
 */
package com.sn.ott.cinema.carousel.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.sn.ott.cinema.utils.DimenUtils;

public abstract class CurtainSelectorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Written by subclasses while binding the row that matches the current setting, and compared
     * against in their click handlers.
     */
    public int mSelectionPosition;
    public int mNextFocusDownId;

    protected int mItemWidth;
    protected int mItemHeight;
    protected Context mContext;

    public CurtainSelectorAdapter(Context context) {
        this.mContext = context;
        this.mItemWidth = DimenUtils.resetWidth(context, 260);
        this.mItemHeight = DimenUtils.resetHeight(context, 100);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        //Empty
    }

    @Override
    public abstract int getItemCount();

    /**
     * The first item's left target and the last item's right target are the view's own id, so
     * focus can't leave the row at its ends; 0 leaves the others to normal focus search. With 3
     * items, position 2 gets its own id for right.
     */
    protected void setNextFocus(View view, int position) {
        view.setNextFocusDownId(mNextFocusDownId);
        view.setNextFocusLeftId(position == 0 ? view.getId() : 0);
        view.setNextFocusRightId(position == getItemCount() - 1 ? view.getId() : 0);
    }
}
