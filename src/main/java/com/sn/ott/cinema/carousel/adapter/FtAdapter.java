/*
 * Definition (resolution) selector. refresh takes parallel lists of definitions and play URLs, may
 * drop the 4K entry from both, sorts each in reverse order and keeps copies. onBindViewHolder
 * pairs the two lists by index to build the label, the VIP mask and a 50-frame suffix. A click on
 * the non-selected row opens a purchase route if the stream is not watchable, runs Check4KHook
 * before switching to 4K, or otherwise switches directly through CinemaStaff. Focusing the 4K row
 * shows a popup above it.
 */
package com.sn.ott.cinema.carousel.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixraren.protocols.iplayer.IPlayer;
import com.ixraren.protocols.iplayer.PlayURL;
import com.sn.ott.cinema.Cinema;
import com.sn.ott.cinema.R;
import com.sn.ott.cinema.hall.CinemaHall;
import com.sn.ott.cinema.model.Remote4KConfig;
import com.sn.ott.cinema.ui.Check4KHook;
import com.sn.ott.cinema.ui.CinemaUtils;
import com.sn.ott.cinema.utils.CinemaLog;
import com.sn.ott.cinema.utils.DimenUtils;
import com.sn.ott.cinema.utils.StatisticsUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FtAdapter extends CurtainSelectorAdapter {

    /**
     * Measured once, when the popup is first created, and used to place it above the row.
     */
    private int mPopupWidth, mPopupHeight;

    private PopupWindow mPopupWindow;
    /**
     * Index i of this list and of mPlayUrl are read together for one row.
     */
    private List<IPlayer.Definition> mList = new ArrayList<>();
    private List<PlayURL> mPlayUrl = new ArrayList<>();


    public FtAdapter(Context context) {
        super(context);
        // Raises the row height from the base 100 to 118 scaled; the width stays 260.
        this.mItemHeight = DimenUtils.resetHeight(context, 118);
    }

    @NonNull
    @Override
    public FtHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ViewGroup view = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.cinema_item_layout_ft_menu, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(mItemWidth, mItemHeight));
        return new FtHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);

        final IPlayer.Definition definition = mList.get(position);

        // If the URL list is shorter than the definitions, rows past its end get no VIP mask;
        // otherwise the mask shows only when vip equals 1.
        if (position < mPlayUrl.size()) {
            ((FtHolder) holder).vip.setVisibility(mPlayUrl.get(position).vip == 1 ? View.VISIBLE : View.GONE);
        } else {
            ((FtHolder) holder).vip.setVisibility(View.GONE);
        }

        // The selected index follows the definition that CinemaStaff currently holds, not the last
        // click.
        if (definition == Cinema.getCinemaStaff().definition)
            mSelectionPosition = position;

        final String name = getName(definition);
        String fps = "";
        // fps is parsed from a string; any value of 50 or more adds the suffix, so "60" gets it
        // and "25" does not.
        if (CinemaUtils.string2Int(mPlayUrl.get(position).fps)>=50){
            fps = " 50帧";
        }
        ((FtHolder) holder).name.setText(name + fps);
        final String finalName = name + fps;
        ((FtHolder) holder).name.setSelected(definition == Cinema.getCinemaStaff().definition);
        ((FtHolder) holder).name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position != mSelectionPosition) {

                    // For a stream that is not watchable, the configured ftUri takes precedence
                    // over the hall's purchase action; the definition is not changed in this
                    // branch.
                    if (!mPlayUrl.get(position).isWatchable()) {

                        CinemaHall currentHall = Cinema.getCinemaStaff().getCurrentHall();
                        Uri ftUri = Cinema.getVideoConfig().getFtUri();
                        if (ftUri != null) {
                            Cinema.getCinemaGlobalEvent().onUriLaunch(ftUri);
                        } else if (currentHall != null && currentHall.getJumpAction() != null) {
                            currentHall.getJumpAction().go2BuyFt(Cinema.getCinemaStaff().getMediaPlayInfo());
                        }

                    } else if (definition == IPlayer.Definition.FOURKILO && !"1".equals(Cinema.getRemoteConfig().getRemote4KConfig().getReport4KResult())) {
                        Check4KHook.start(mContext, () -> {
                            Cinema.getCinemaStaff().changeFt(definition);

                            notifyItemChanged(position);
                            notifyItemChanged(mSelectionPosition);

                            StatisticsUtil.onClickFt(finalName);
                        });
                    } else {
                        Cinema.getCinemaStaff().changeFt(definition);

                        // Rebinds the clicked row and the old selected row, since selection is
                        // recomputed from CinemaStaff on bind.
                        notifyItemChanged(position);
                        notifyItemChanged(mSelectionPosition);

                        StatisticsUtil.onClickFt(finalName);
                    }
                }
            }
        });


        ((FtHolder) holder).name.setOnFocusChangeListener((v, hasFocus) -> {
            // Only the 4K row reacts, showing the popup while focused and dismissing it when focus
            // leaves.
            if (definition == IPlayer.Definition.FOURKILO) {
                if (hasFocus)
                    show4KPopupView(((FtHolder) holder).itemView);
                else
                    hide4KPopupView();
            }
        });
        setNextFocus(((FtHolder) holder).name, position);
    }


    private void show4KPopupView(View parent) {
        if (mPopupWindow == null) {
            View v = LayoutInflater.from(mContext).inflate(R.layout.cinema_layout_4k_popup, null);
            mPopupWindow = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Measuring with 0 (an UNSPECIFIED spec) yields the layout's natural size before it
            // has ever been shown.
            v.measure(0, 0);
            mPopupWidth = v.getMeasuredWidth();
            mPopupHeight = v.getMeasuredHeight();
        }

        int[] location = new int[2];
        parent.getLocationOnScreen(location);
        // The popup takes the row's screen x, with its bottom edge 18 scaled units above the row's
        // top: for example, a row top of 600 and a popup height of 80 give y = 600 - 80 - 18 =
        // 502.
        mPopupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, location[0], location[1] - mPopupHeight - DimenUtils.resetHeight(mContext, 18));
    }

    private void hide4KPopupView() {
        // Null means the popup was never shown, so there is nothing to dismiss.
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
    }

    public static class FtHolder extends RecyclerView.ViewHolder {

        private TextView name;

        private View vip;

        public FtHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.engine_name);
            vip = itemView.findViewById(R.id.vip_mask);
        }
    }

    public void refresh(List<IPlayer.Definition> definitions, List<PlayURL> playURLS) {
        // Clearing first means a null definitions list leaves zero rows, because the item count
        // comes from mList alone.
        mList.clear();
        if (definitions == null) {
            return;
        }
        Remote4KConfig remote4KConfig = Cinema.getRemoteConfig().getRemote4KConfig();

        // When the remote 4K stream status is "0", the first 4K definition and the URL at the same
        // index are removed from the caller's lists, which keeps the two lists aligned.
        if (remote4KConfig != null
                && TextUtils.equals("0", remote4KConfig.getStream4KStatus())) {
            boolean removed = false;
            for (int index = 0; index < definitions.size(); index++) {
                if (definitions.get(index) == IPlayer.Definition.FOURKILO) {
                    definitions.remove(index);
                    playURLS.remove(index);
                    removed = true;
                    break;
                }
            }
            CinemaLog.e(this, "4k ft removed:" + removed);
        }
        if (definitions != null) {
            // Enum reverse order puts definitions in descending declaration order before they are
            // copied into mList.
            Collections.sort(definitions, Collections.reverseOrder());
            mList.addAll(definitions);
        }

        mPlayUrl.clear();
        if (playURLS != null) {
            Collections.sort(playURLS, Collections.reverseOrder());
            mPlayUrl.addAll(playURLS);
        }
    }

    /**
     * Maps each known definition to its display label; any other value gets an empty label.
     */
    public String getName(IPlayer.Definition definition) {
        String name;
        if (definition == IPlayer.Definition.SMOOTH) {
            name = "流畅";
        } else if (definition == IPlayer.Definition.HD) {
            name = "标清";
        } else if (definition == IPlayer.Definition.SD) {
            name = "高清";
        } else if (definition == IPlayer.Definition.BD) {
            name = "蓝光";
        } else if (definition == IPlayer.Definition.ORIGINAL) {
            name = "原画";
        } else if (definition == IPlayer.Definition.FOURKILO) {
            name = "4K";
        } else if (definition == IPlayer.Definition.DOLBY) {
            name = "杜比";
        } else {
            name = "";
        }
        return name;
    }

    @Override
    public int getItemCount() {
        // The row count follows the definitions only, not the play URL list.
        return mList.size();
    }
}
