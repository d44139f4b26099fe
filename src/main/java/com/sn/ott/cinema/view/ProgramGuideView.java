/*
 * Shows an overlay with the current program's category and title plus the next program's title,
 * then hides it after five seconds. show() stores the model and starts a background thread that
 * asks ProgramDatabase for the next program in the same category. showGuideInfo() then posts the
 * text update to the UI thread and schedules hide(). The isShow flag is cleared by hide(), so a
 * lookup that finishes after hide() posts nothing. The child TextViews are found only in
 * onFinishInflate, so show() must not run before inflation finishes.
 */
package com.sn.ott.cinema.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.sn.ott.cinema.R;
import com.sn.ott.cinema.db.ProgramDatabase;
import com.sn.ott.cinema.model.ProgramModel;
import com.sn.ott.cinema.utils.StatisticsUtil;

public class ProgramGuideView extends AutoSizeConstraintLayout {

    TextView mCurrentCategoryTv, mCurrentProgramTv, mNextProgramTv;
    ProgramModel mProgramModel;

    public ProgramGuideView(Context context) {
        super(context);
    }

    public ProgramGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgramGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The children are added to this view here, so init() must come after this call or its
        // findViewById lookups return null.
        inflate(getContext(), R.layout.cinema_layout_program_guide, this);

        init();
    }

    private void init() {
        mCurrentProgramTv = findViewById(R.id.current_program_title);
        mNextProgramTv = findViewById(R.id.next_program_title);
        mCurrentCategoryTv = findViewById(R.id.current_category_title);
    }

    private boolean isShow;

    public void show(ProgramModel model) {
        isShow = true;
        mProgramModel = model;

        if (mProgramModel != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The next program is the entry whose id is the current id plus one, passed as
                    // a string (id 41 queries "42"). A null result later shows an empty next
                    // title.
                    ProgramModel next = new ProgramDatabase(getContext()).query(mProgramModel.getCategoryId(), String.valueOf(mProgramModel.getId() + 1));
                    showGuideInfo(next);
                }
            }).start();
        }
    }

    private void showGuideInfo(final ProgramModel next) {
        // This runs on the background thread and reads mProgramModel again, so a newer show() call
        // may have replaced it in the meantime.
        if (mProgramModel != null && isShow) {
            post(new Runnable() {
                @Override
                public void run() {
                    setVisibility(VISIBLE);
                    mCurrentCategoryTv.setText(mProgramModel.getCategoryTitle());
                    mCurrentProgramTv.setText(mProgramModel.getContentTitle());
                    mNextProgramTv.setText("下一节目：" + (next != null ? next.getContentTitle() : ""));
                    StatisticsUtil.onCarouselExposure("3");
                }
            });

            // Each accepted lookup schedules its own hide 5000 ms later, and nothing removes hides
            // scheduled by earlier calls.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    hide();
                }
            }, 5 * 1000);
        }
    }

    public void hide() {
        isShow = false;
        setVisibility(GONE);
    }
}
