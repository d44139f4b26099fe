/*
 * Renders one program entry in the schedule list: its title, a status text derived from the clock
 * and the selection, and optional start time and date labels. Visual state comes from three inputs
 * read on every bind and focus change: whether the item has focus, whether its position equals the
 * adapter's selected position, and the program's start and end times compared with the current
 * time. Colours come from CarouselVH's static palette. Clicking an item that is not selected
 * reports the click and asks the adapter to select it.
 */
package com.sn.ott.cinema.carousel.vh;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.i;
import com.sn.ott.cinema.BaseLoaderVH;
import com.sn.ott.cinema.R;
import com.sn.ott.cinema.carousel.adapter.ProgramAdapter;
import com.sn.ott.cinema.hall.CarouselCinemaHall;
import com.sn.ott.cinema.model.ProgramModel;
import com.sn.ott.cinema.utils.StatisticsUtil;
import com.sn.ott.cinema.utils.They;
import com.sn.ott.cinema.view.FocusLayout;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ProgramVH extends BaseLoaderVH<ProgramModel> {
    /**
     * HH:mm gives a 24-hour start time such as 20:05. MM-dd gives month and day such as 03-14 and
     * is used for dates outside the yesterday/today/tomorrow window.
     */
    private static final DateFormat FORMATOR_HM = new SimpleDateFormat("HH:mm");
    private static final DateFormat FORMATOR_MD = new SimpleDateFormat("MM-dd");

    private FocusLayout mItemLayout;
    private TextView mProgramStatusTv;
    private TextView mProgramTitleTv;
    private ImageView mPlayingIm;
    private ProgramAdapter mAdapter;
    private TextView mDateTv;
    private TextView mTimeTv;
    private View mDivider;

    public ProgramVH(ProgramAdapter adapter, @NonNull View itemView, LoaderManager loaderManager) {
        super(adapter.getContext(), itemView, loaderManager);
        mItemLayout = (FocusLayout) itemView;
        mAdapter = adapter;
        itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                .WRAP_CONTENT));
        mProgramStatusTv = itemView.findViewById(R.id.program_status);
        mProgramTitleTv = itemView.findViewById(R.id.program_title);
        mPlayingIm = itemView.findViewById(R.id.play_icon);
        mTimeTv = itemView.findViewById(R.id.program_time);
        mDateTv = itemView.findViewById(R.id.program_date);
        mDivider = itemView.findViewById(R.id.divider);
        // SHOW_TIME is read only here; later code checks these views' visibility instead of the
        // flag, so changing the flag affects only newly created holders.
        mTimeTv.setVisibility(CarouselCinemaHall.SHOW_TIME ? View.VISIBLE : View.GONE);
        mDateTv.setVisibility(CarouselCinemaHall.SHOW_TIME ? View.VISIBLE : View.GONE);
        mDivider.setVisibility(CarouselCinemaHall.SHOW_TIME ? View.VISIBLE : View.GONE);
        
        mItemLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Status is refreshed first because its text depends on focus: a focused item can
                // show a longer hint than an unfocused one.
                showProgramStatus();
                mItemLayout.setBackgroundColor(b ? CarouselVH.mSelectedColor : Color.TRANSPARENT);
                doTextStatus();
                doGifStatus();
            }
        });

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicking the item that is already selected does nothing. Otherwise the click is
                // reported with tag "2" and the adapter is asked to select this position and
                // program.
                if (mPosition != mAdapter.getSelectPosition()) {
                    StatisticsUtil.onClickCarousel("2",mModel);
                    mAdapter.selectProgram(mPosition, mModel);
                }
            }
        });
    }
    
    private void doGifStatus() {
        // Using GONE removes the icon's space, so the title shifts when the selection moves.
        if (mAdapter.getSelectPosition() == mPosition) {
            mPlayingIm.setVisibility(View.VISIBLE);
            i.b(mContext).a(itemView.hasFocus() ? R.drawable.play_dark_gif_30 : R.drawable.play_yellow_gif_30)
                    .k().a(mPlayingIm);
        } else {
            mPlayingIm.setImageResource(0);
            mPlayingIm.setVisibility(View.GONE);
        }
    }
    private void doTextStatus() {
        // Same rule as CarouselVH: focus forces black on the yellow background; otherwise selected
        // is yellow and the rest near-white. Time, date and divider are recoloured only when
        // shown.
        if (mAdapter.getSelectPosition() == mPosition) {
            mProgramTitleTv.setTextColor(itemView.hasFocus() ? CarouselVH.mFocusedColor : CarouselVH.mSelectedColor);
            mProgramStatusTv.setTextColor(itemView.hasFocus() ? CarouselVH.mFocusedColor : CarouselVH.mSelectedColor);
            if (mTimeTv.getVisibility()==View.VISIBLE) {
                mTimeTv.setTextColor(itemView.hasFocus() ? CarouselVH.mFocusedColor : CarouselVH.mSelectedColor);
            }
            if (mDateTv.getVisibility()==View.VISIBLE) {
                mDateTv.setTextColor(itemView.hasFocus() ? CarouselVH.mFocusedColor : CarouselVH.mSelectedColor);
            }
            if (mDivider.getVisibility()==View.VISIBLE) {
                mDivider.setBackgroundColor(itemView.hasFocus() ? CarouselVH.mFocusedColor : CarouselVH.mSelectedColor);
            }
        } else {
            mProgramTitleTv.setTextColor(itemView.hasFocus() ? CarouselVH.mFocusedColor : CarouselVH.mNormalColor);
            mProgramStatusTv.setTextColor(itemView.hasFocus() ? CarouselVH.mFocusedColor : CarouselVH.mNormalColor);
            if (mTimeTv.getVisibility()==View.VISIBLE) {
                mTimeTv.setTextColor(itemView.hasFocus() ? CarouselVH.mFocusedColor : CarouselVH.mNormalColor);
            }
            if (mDateTv.getVisibility()==View.VISIBLE) {
                mDateTv.setTextColor(itemView.hasFocus() ? CarouselVH.mFocusedColor : CarouselVH.mNormalColor);
            }
            if (mDivider.getVisibility()==View.VISIBLE) {
                mDivider.setBackgroundColor(itemView.hasFocus() ? CarouselVH.mFocusedColor : CarouselVH.mNormalColor);
            }
        }
    }
    @Override
    public int getLoaderId() {
        return 0;
    }

    @Override
    public void onBind(int position, ProgramModel model) {
        super.onBind(position, model);
        doGifStatus();
        doTextStatus();
        // Clearing focus before the auto-focus check stops a recycled view from carrying over
        // focus from the item it showed before.
        mItemLayout.clearFocus();
        showProgramStatus();
        mProgramTitleTv.setText(model.getId() + " : " + model.getContentDisplayTitle());

        // One-shot auto-focus: the first item bound while the flag is set that is either the
        // selected one or airing now (start ≤ now ≤ end) takes focus. The flag is then cleared, so
        // no later bind moves focus.
        if (mAdapter.isAutoFocused()) {
            if (mAdapter.getSelectPosition() == position) {
                itemView.requestFocus();
                mAdapter.setAutoFocused(false);
            } else {
                if (mModel.getStartTime() <= System.currentTimeMillis() && mModel.getEndTime() >= System
                        .currentTimeMillis()) {
                    itemView.requestFocus();
                    mAdapter.setAutoFocused(false);
                }
            }
        }

        if (mTimeTv.getVisibility()==View.VISIBLE) {
            mTimeTv.setText(FORMATOR_HM.format(new Date(mModel.getStartTime())));
        }
        if (mDateTv.getVisibility()==View.VISIBLE) {
            // move is today's day-of-year minus the start's: 0 means today, -1 tomorrow and 1
            // yesterday. For example, now on day 45 and a start on day 46 gives -1, shown as
            // tomorrow, while a start on day 40 gives 5 and falls back to MM-dd.
            int move = move(System.currentTimeMillis(), mModel.getStartTime());
            if (move == 0) {
                mDateTv.setText("今天");
            } else if (move == -1) {
                mDateTv.setText("明天");
            } else if (move == 1) {
                mDateTv.setText("昨天");
            } else {
                mDateTv.setText(FORMATOR_MD.format(new Date(mModel.getStartTime())));
            }
        }
    }

    /** Difference in day of year between the two timestamps (first minus second). */
    public static int move(long date1, long date2) {
        // One Calendar in the default time zone is reused for both readings, and only DAY_OF_YEAR
        // is compared.
        Calendar cLeft = Calendar.getInstance();
        cLeft.setTimeInMillis(date1);
        int jLeft = cLeft.get(Calendar.DAY_OF_YEAR);
        cLeft.setTimeInMillis(date2);
        int jRight = cLeft.get(Calendar.DAY_OF_YEAR);
        return jLeft - jRight;
    }

    private void showProgramStatus() {
        if (mModel != null) {
            // Checked in priority order. The item shows playing when it is the selected item and
            // the adapter's current channel matches the program's category; otherwise the status
            // goes by time: not started, ended or in progress. A null model leaves the text
            // unchanged.
            if (They.areEquals(mAdapter.getCurrentChannelId(), mModel.getCategoryId()) && mAdapter.getSelectPosition()==mPosition) {
                mProgramStatusTv.setText("播放中");
            } else if (mModel.getStartTime() > System.currentTimeMillis()) {
                // Only content type "3" gets the longer hint, and only while focused: not started,
                // click to watch early.
                mProgramStatusTv.setText("3".equals(mModel.getContentVt()) ? mItemLayout.hasFocus() ? "未开始，点击抢先看" : "未开始" :
                        "未开始");
            } else {
                if (mModel.getEndTime() < System.currentTimeMillis()) {
                    // Likewise, a focused type "3" item that has ended reads ended, click to
                    // replay.
                    mProgramStatusTv.setText("3".equals(mModel.getContentVt()) ? mItemLayout.hasFocus() ? "已结束，点击重播" : "已结束" :
                            "已结束");
                } else {
                    // Started and not yet past its end time, so it is in progress; a program whose
                    // end time equals now still counts.
                    mProgramStatusTv.setText("进行中");
                }
            }
        }
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle bundle) {
        return null;
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {

    }
}
