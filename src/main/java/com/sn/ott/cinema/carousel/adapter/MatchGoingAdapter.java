/*
 * Shows the parallel live matches as a focusable row and marks the one whose program id equals the
 * stored cid as now playing. refresh records each section's index, moves the playing entry to the
 * front of the given list and keeps that list for binding. Binding shows either a plain section
 * title or a full guest/home scoreboard with a period label from getMatchStatus. A click stops
 * current playback, builds a LiveParamMap for the chosen section and hands it to the cinema staff
 * together with the section's index from before the reorder.
 */
package com.sn.ott.cinema.carousel.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.i;
import com.sn.ott.cinema.Cinema;
import com.sn.ott.cinema.R;
import com.sn.ott.cinema.databean.MatchInfo;
import com.sn.ott.cinema.databean.MatchingListBean;
import com.sn.ott.cinema.databean.SectionInfo;
import com.sn.ott.cinema.hall.LiveParamMap;
import com.sn.ott.cinema.utils.DimenUtils;
import com.sn.ott.cinema.utils.StatisticsUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

public class MatchGoingAdapter extends CurtainSelectorAdapter {

    /**
     * List being displayed, in the order refresh left it, so index 0 holds the playing entry when
     * one was found.
     */
    private List<MatchingListBean.Data.ParallelMatchBean> mData;
    private RecyclerView mRv;
    /**
     * Program id of what is playing; an item counts as playing when the cid of the first
     * CommentatorProgramBean in its section list equals it.
     */
    private String mCid;
    private String mSid;
    /**
     * Maps section id to that section's index as a decimal string, taken before refresh reorders
     * the list.
     */
    private HashMap<String, String> mPositionMap;
    /**
     * Set only by the two-argument constructor; without it no team logos are requested.
     */
    private WeakReference<Context> mWeakContext;

    public MatchGoingAdapter(Context context) {
        super(context);
    }

    public MatchGoingAdapter(Context c, RecyclerView rv) {
        super(c);
        this.mRv = rv;
        mWeakContext = new WeakReference<>(c.getApplicationContext());
    }



    @NonNull
    @Override
    public MatchGoingHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without a parent, then resized by the screen-width scale so item size follows
        // the screen.
        ViewGroup v = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.cinema_item_layout_player_matchinfo, null);
        DimenUtils.resetViewWithScale(v, DimenUtils.screenWidthScale);
        // Children and padding are not clipped, so child views may draw outside the item's bounds.
        v.setClipChildren(false);
        v.setClipToPadding(false);
        return new MatchGoingHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MatchGoingHolder matchGoingHolder = (MatchGoingHolder) holder;
        final MatchingListBean.Data.ParallelMatchBean bean = mData.get(position);
        final MatchInfo matchInfo = bean.getMatchInfo();
        // Without match info the item shows only the section title; both branches set every
        // visibility because a recycled holder may still show the other layout.
        if (matchInfo == null) {
            matchGoingHolder.normalMatchTitle.setVisibility(View.VISIBLE);
            matchGoingHolder.normalMatchTitle.setText(bean.getSectionInfo().getTitle());

            matchGoingHolder.titleLayout.setVisibility(View.GONE);
            matchGoingHolder.guestLayout.setVisibility(View.GONE);
            matchGoingHolder.homeLayout.setVisibility(View.GONE);
        } else {
            matchGoingHolder.normalMatchTitle.setVisibility(View.GONE);

            matchGoingHolder.titleLayout.setVisibility(View.VISIBLE);
            matchGoingHolder.guestLayout.setVisibility(View.VISIBLE);
            matchGoingHolder.homeLayout.setVisibility(View.VISIBLE);
            matchGoingHolder.teamName1.setText(matchInfo.getGuestTeam().getTitle());
            matchGoingHolder.teamName2.setText(matchInfo.getHomeTeam().getTitle());
            // Catalogue title, stage name and round name are joined with no separator.
            matchGoingHolder.matchName.setText(bean.getCataTitle() + matchInfo.getStageName() + matchInfo.getRoundName());
            matchGoingHolder.team1Score.setText(matchInfo.getGuestTeam().getScore());
            matchGoingHolder.team2Score.setText(matchInfo.getHomeTeam().getScore());
            // Logos load only while the weak application context is still reachable.
            if (mWeakContext != null && mWeakContext.get() != null) {
                i.b(mWeakContext.get()).a(matchInfo.getGuestTeam().getLogo()).a(matchGoingHolder.teamIcon1);
                i.b(mWeakContext.get()).a(matchInfo.getHomeTeam().getLogo()).a(matchGoingHolder.teamIcon2);
            }
        }

        // The playing item gets the now-playing label and animated icon, and every other item gets
        // the computed period label with the icon hidden.
        if (mCid != null && bean.getSectionInfo() != null &&
                mCid.equals(((SectionInfo.CommentatorProgramBean) bean.getSectionInfo().getList().get(0)).getCid())) {
            matchGoingHolder.matchStatus.setText("正在播放");
            matchGoingHolder.playingIcon.setVisibility(View.VISIBLE);
            matchGoingHolder.playingIcon.setImageResource(R.drawable.playing_icon);
            // The animation is started one second later through the RecyclerView's handler, not
            // during the bind itself.
            mRv.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((AnimationDrawable) matchGoingHolder.playingIcon.getDrawable()).start();
                }
            }, 1000);
        } else {
            matchGoingHolder.matchStatus.setText(getMatchStatus(bean));
            matchGoingHolder.playingIcon.setVisibility(View.GONE);
        }
        setNextFocus(matchGoingHolder.itemView, position);
    }

    public void refresh(List<MatchingListBean.Data.ParallelMatchBean> data) {

        // The map is rebuilt on each refresh so only sections of the newest list remain.
        if (mPositionMap == null)
            mPositionMap = new HashMap<>();
        else
            mPositionMap.clear();

        // Indices are recorded before the playing item moves, for example with sections A, B, C
        // where C is playing, the map holds A→0, B→1, C→2 while the shown order becomes C, A, B.
        for (int i = 0; i < data.size(); i++) {
            MatchingListBean.Data.ParallelMatchBean bean = data.get(i);
            mPositionMap.put(bean.getSectionInfo().getSectionId(), "" + i);
        }

        //将当前正在播放的数据置顶
        for (int i = 0; i < data.size(); i++) {
            MatchingListBean.Data.ParallelMatchBean bean = data.get(i);
            // A null mCid matches nothing, so the order stays as given; the break stops after the
            // first match, so only one item moves to the front.
            if (((SectionInfo.CommentatorProgramBean) bean.getSectionInfo().getList().get(0)).getCid().equals(mCid)) {
                data.remove(bean);
                data.add(0, bean);
                break;
            }
        }

        // The caller's list, now reordered in place, becomes the data; no notify call is made
        // here.
        mData = data;
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }


    public void setCid(String cid) {
        mCid = cid;
    }

    public void setSid(String sid) {
        mSid = sid;
    }

    @Override
    protected void setNextFocus(View itemView, int position) {
        itemView.setNextFocusDownId(mNextFocusDownId);
        // The first item names itself as its left neighbour so a left press stays on it; other
        // items get 0.
        itemView.setNextFocusLeftId(position == 0 ? itemView.getId() : 0);
    }

    public class MatchGoingHolder extends RecyclerView.ViewHolder {

        TextView teamName1, teamName2;
        TextView matchName;
        ImageView teamIcon1, teamIcon2;
        TextView team1Score, team2Score;
        TextView matchStatus;
        ImageView playingIcon;
        TextView normalMatchTitle;
        RelativeLayout titleLayout, guestLayout, homeLayout;


        public MatchGoingHolder(View itemView) {
            super(itemView);

            // Clicks read the bean through getAdapterPosition, so they follow the displayed order,
            // not the order at holder creation.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Cinema.getCinemaStaff().stop(false);
                    LiveParamMap liveParamMap = new LiveParamMap();
                    MatchingListBean.Data.ParallelMatchBean bean = mData.get(getAdapterPosition());
                    liveParamMap
                            .cid(((SectionInfo.CommentatorProgramBean) bean.getSectionInfo().getList().get(0)).getCid())
                            .sid(bean.getSectionInfo().getSectionId())
                            .mid(bean.getMatchInfo() == null ? "" : bean.getMatchInfo().getSdspMatchId())
                            .title(bean.getSectionInfo().getTitle())
                            .startTime(bean.getSectionInfo().getStartTime());
                    // Updating mCid makes the clicked item the playing one at its next bind.
                    mCid = ((SectionInfo.CommentatorProgramBean) bean.getSectionInfo().getList().get(0)).getCid();
                    // The index passed on is the pre-reorder one from mPositionMap, so clicking C
                    // at shown position 0 in the example above reports 2.
                    Cinema.getCinemaStaff().matchGoingSelected(liveParamMap, bean, Integer.parseInt(mPositionMap.get(bean.getSectionInfo().getSectionId())));
                    StatisticsUtil.onClickMatching(bean.getSectionInfo().getSectionId());
                }
            });

            // Focus swaps all seven text views between the focused and normal colours.
            itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        int color = v.getContext().getResources().getColor(R.color.cinema_matching_item_focused);
                        teamName1.setTextColor(color);
                        teamName2.setTextColor(color);
                        matchName.setTextColor(color);
                        team1Score.setTextColor(color);
                        team2Score.setTextColor(color);
                        matchStatus.setTextColor(color);
                        normalMatchTitle.setTextColor(color);
                    } else {
                        int color = v.getContext().getResources().getColor(R.color.cinema_matching_item_normal);
                        teamName1.setTextColor(color);
                        teamName2.setTextColor(color);
                        matchName.setTextColor(color);
                        team1Score.setTextColor(color);
                        team2Score.setTextColor(color);
                        matchStatus.setTextColor(color);
                        normalMatchTitle.setTextColor(color);
                    }
                }
            });

            // The views are found after the listeners are installed; this works because the
            // listeners read the fields only when they fire.
            teamName1 = itemView.findViewById(R.id.team1_name);
            teamName2 = itemView.findViewById(R.id.team2_name);
            matchName = itemView.findViewById(R.id.match_name);
            teamIcon1 = itemView.findViewById(R.id.team1_icon);
            teamIcon2 = itemView.findViewById(R.id.team2_icon);
            team1Score = itemView.findViewById(R.id.team1_score);
            team2Score = itemView.findViewById(R.id.team2_score);
            matchStatus = itemView.findViewById(R.id.match_status);
            playingIcon = itemView.findViewById(R.id.playing_icon);
            normalMatchTitle = itemView.findViewById(R.id.normal_match_title);
            titleLayout = itemView.findViewById(R.id.title_layout);
            guestLayout = itemView.findViewById(R.id.guest_layout);
            homeLayout = itemView.findViewById(R.id.home_layout);

        }
    }

    /**
     * A null match or an empty period yields the in-progress label; otherwise the period code
     * picks a label.
     */
    private String getMatchStatus(MatchingListBean.Data.ParallelMatchBean bean) {
        MatchInfo matchInfo = bean.getMatchInfo();
        String status;
        if (matchInfo == null) {
            return "进行中";
        }

        status = matchInfo.getPeriod();

        if (TextUtils.isEmpty(status))
            return "进行中";

        // Codes 1 and 3 append the play minute, so period 1 with play time 23 gives the first-half
        // label followed by 23', while 2, 4, 41 and 43 give fixed labels and any other code falls
        // back to in progress.
        switch (status) {
            case "1":
                status = "上半场" + matchInfo.getPlayTime() + "'";
                break;
            case "2":
                status = "中场休息";
                break;
            case "3":
                status = "下半场" + matchInfo.getPlayTime() + "'";
                break;
            case "4":
                status = "加时赛";
                break;
            case "41":
                status = "加时赛上半场";
                break;
            case "43":
                status = "加时赛下半场";
                break;
            default:
                status = "进行中";
                break;
        }
        return status;
    }
}
