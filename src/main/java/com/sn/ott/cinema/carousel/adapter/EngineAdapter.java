/*
 * Lists the playback engines held by the shared CinemaStaff, highlights the current one, and
 * switches engine on click. Which row is selected is recomputed from CinemaStaff state at every
 * bind. A click changes that state and then rebinds both the clicked row and the previously
 * selected row.
 */
package com.sn.ott.cinema.carousel.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixraren.ottplayer.app.DataConfig;
import com.sn.ott.cinema.Cinema;
import com.sn.ott.cinema.R;
import com.sn.ott.cinema.model.Engine;
import com.sn.ott.cinema.player.CinemaStaff;
import com.sn.ott.cinema.utils.StatisticsUtil;

public class EngineAdapter extends CurtainSelectorAdapter {

    public EngineAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public EngineHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.cinema_item_layout_player_menu, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(mItemWidth, mItemHeight));
        return new EngineHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        //设置内核
        final CinemaStaff staff = Cinema.getCinemaStaff();

        Engine engine = staff.engines.get(position);
        ((EngineHolder) holder).name.setText(engine.getName());

        //设置当前
        boolean selected = false;
        // With auto switching on, only the entry of type -1 counts as selected; otherwise the
        // entry whose type equals DataConfig's default engine is selected.
        if (staff.autoEngineSwitch) {
            selected = engine.getType() == -1;

        } else if (engine.getType() == DataConfig.getDefaultEngine()) {
            selected = true;
        }

        ((EngineHolder) holder).name.setSelected(selected);
        // mSelectionPosition is updated only when a selected row binds, so it holds the last bound
        // selected index.
        if (selected)
            mSelectionPosition = position;

        ((EngineHolder) holder).name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position != mSelectionPosition) {

                    // The type -1 entry applies CinemaStaff's autoEngineValue and turns auto
                    // switching on; any other entry applies its own type and turns auto switching
                    // off.
                    if (engine.getType() == -1) {
                        //自动
                        Cinema.getCinemaStaff().changeEngine(Cinema.getCinemaStaff().autoEngineValue);
                        Cinema.getCinemaStaff().autoEngineSwitch = true;
                    } else {
                        Cinema.getCinemaStaff().changeEngine(engine.getType());
                        Cinema.getCinemaStaff().autoEngineSwitch = false;
                    }

                    // Rebinding both rows moves the highlight: the clicked row now matches the
                    // staff state, and the old mSelectionPosition row no longer does.
                    notifyItemChanged(position);
                    notifyItemChanged(mSelectionPosition);

                    StatisticsUtil.onClickMore(((EngineHolder) holder).name.getText().toString());
                }
            }
        });

        setNextFocus(((EngineHolder) holder).name, position);
    }

    public static class EngineHolder extends RecyclerView.ViewHolder {

        public TextView name;

        public EngineHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.engine_name);
        }
    }

    /**
     * Unlike the base rule, the last item gets no right-edge self target, so focus moving right is
     * left to normal search.
     */
    @Override
    protected void setNextFocus(View view, int position) {
        view.setNextFocusDownId(mNextFocusDownId);
        view.setNextFocusLeftId(position == 0 ? view.getId() : 0);
    }

    @Override
    public int getItemCount() {
        return Cinema.getCinemaStaff().engines.size();
    }
}
