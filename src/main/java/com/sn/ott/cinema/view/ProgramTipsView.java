/*
 * Loading panel on a dark background that shows a program title above a progress bar, with a menu
 * hint. showTitle() sets the title from a CinemaProgram and turns the hint on or off from the
 * current hall's setting. refresh() later replaces the title with the media source's title, but
 * only while the title view is visible. hide() only clears the text, and the two style callbacks
 * do nothing.
 */
package com.sn.ott.cinema.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixraren.ottplayer.entity.play.PPMediaSourceBean;
import com.ixraren.protocols.iplayer.MediaPlayInfo;
import com.sn.ott.cinema.Cinema;
import com.sn.ott.cinema.R;
import com.sn.ott.cinema.hall.CinemaHall;
import com.sn.ott.cinema.model.CinemaProgram;

public class ProgramTipsView extends PercentRelativeLayout implements iVideoTipView {

    private TextView mTitleTv;
    private ProgressBar mProgressBar;
    private View mMenuTitle;

    public ProgramTipsView(Context context) {
        super(context);
        init();
    }

    public ProgramTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProgramTipsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.cinema_program_tips_layout, this);
        setBackgroundColor(Color.parseColor("#1F2229"));
        mTitleTv = findViewById(R.id.loading_title);
        mProgressBar = findViewById(R.id.loading_progress);
        mMenuTitle = findViewById(R.id.menu_toast_layout);
    }

    @Override
    public void normalStyle() {

    }

    @Override
    public void fullStyle() {

    }

    @Override
    public void hide() {
        // Only the text is cleared; the visibility of the panel and its children stays as it was.
        mTitleTv.setText("");
    }

    public void showTitle(CinemaProgram programModel) {
        mTitleTv.setText(programModel != null ? programModel.getTitle() : "");

        CinemaHall currentHall = Cinema.getCinemaStaff().getCurrentHall();
        // The hint is hidden only when a hall exists and turns menu tips off, so with no current
        // hall it shows. INVISIBLE keeps its space in the layout.
        if (currentHall != null && !currentHall.isShowMenuTips()) {
            mMenuTitle.setVisibility(View.INVISIBLE);
        } else {
            mMenuTitle.setVisibility(View.VISIBLE);
        }
    }

    public void refresh(MediaPlayInfo info) {
        if (mTitleTv.getVisibility() == View.VISIBLE && info != null && info.ppMediaSourceBean != null) {
            // The cast assumes ppMediaSourceBean holds a PPMediaSourceBean; any other type throws
            // ClassCastException.
            PPMediaSourceBean bean = (PPMediaSourceBean) info.ppMediaSourceBean;
            mTitleTv.setText(bean.title);
        }
    }
}
