/*
 * Lists one option per ResizeMode value, labelled as full-screen stretch for RESIZE_MODE_FULL_FILL
 * and as adaptive for every other value. Binding marks the option matching the cinema staff's
 * current resize mode as selected and records its position. A click on another option changes the
 * scale and rebinds both the old and new items so their selection state is read again.
 */
package com.sn.ott.cinema.carousel.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixraren.protocols.iplayer.ResizeMode;
import com.sn.ott.cinema.Cinema;
import com.sn.ott.cinema.R;
import com.sn.ott.cinema.utils.StatisticsUtil;

public class ScaleAdapter extends CurtainSelectorAdapter {
    public ScaleAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public ScaleHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.cinema_item_layout_player_menu, null);
        // Items take the fixed width and height held by the base adapter.
        view.setLayoutParams(new ViewGroup.LayoutParams(mItemWidth, mItemHeight));
        return new ScaleHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        final int pos = position;
        final ScaleHolder scaleHolder = (ScaleHolder) holder;
        // Position i shows ResizeMode.values()[i], matching getItemCount.
        final ResizeMode value = ResizeMode.values()[position];
        // mSelectionPosition only moves when the matching item is bound.
        if (value == Cinema.getCinemaStaff().getResizeMode())
            mSelectionPosition = pos;

        scaleHolder.name.setText(value == ResizeMode.RESIZE_MODE_FULL_FILL ? "全屏拉伸" : "自适应");
        scaleHolder.name.setSelected(value == Cinema.getCinemaStaff().getResizeMode());

        scaleHolder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the already selected item does nothing.
                if (pos != mSelectionPosition) {
                    // FULL_FILL maps to scale 1, every other mode to 0.
                    Cinema.getCinemaStaff().changeScale(value == ResizeMode.RESIZE_MODE_FULL_FILL ? 1 : 0);
                    // With item 0 selected, clicking item 1 rebinds 1 and 0, and the bind of 1
                    // then moves mSelectionPosition to 1.
                    notifyItemChanged(pos);
                    notifyItemChanged(mSelectionPosition);

                    StatisticsUtil.onClickMore(scaleHolder.name.getText().toString());
                }
            }
        });

        // Focus links go on the name view because the click listener is attached there.
        setNextFocus(((ScaleHolder)holder).name, pos);

    }

    @Override
    protected void setNextFocus(View itemView, int position) {
        itemView.setNextFocusDownId(mNextFocusDownId);
        // The last item names itself as its right neighbour, so a right press stays on it.
        itemView.setNextFocusRightId(position == getItemCount() - 1 ? itemView.getId() : 0);
    }

    @Override
    public int getItemCount() {
        return ResizeMode.values().length;
    }

    public static class ScaleHolder extends RecyclerView.ViewHolder {
        private TextView name;

        public ScaleHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.engine_name);
        }


    }
}
