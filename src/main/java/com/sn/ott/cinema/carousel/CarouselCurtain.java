/*
 * Drives a carousel-style playback screen: it overlays a category list and a per-category program
 * list on the player, decides which program to hand to the cinema hall, and reacts to key presses,
 * back presses and playback callbacks. mProgramModel is the shared state: playProgram,
 * lookBackProgram and setProgram replace it, and the key handling, completion logic and program
 * guide read it. The end of playback is routed through mHandler. From there it either advances to
 * the program whose id is one higher, waits until the current slot's end time, or switches to the
 * program's backup stream. isLookBacking marks that a program outside its time window is playing,
 * and back press then returns to the current program of the same category.
 */
package com.sn.ott.cinema.carousel;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixraren.protocols.iplayer.MediaPlayInfo;
import com.sn.ott.cinema.Cinema;
import com.sn.ott.cinema.R;
import com.sn.ott.cinema.curtain.BaseMenuCurtain;
import com.sn.ott.cinema.db.ProgramDatabase;
import com.sn.ott.cinema.hall.CarouselCinemaHall;
import com.sn.ott.cinema.model.CinemaProgram;
import com.sn.ott.cinema.model.ProgramModel;
import com.sn.ott.cinema.utils.CinemaLog;
import com.sn.ott.cinema.utils.It;
import com.sn.ott.cinema.utils.StatisticsUtil;
import com.sn.ott.cinema.utils.They;
import com.sn.ott.cinema.view.ProgramGuideView;

/**
 * Both list views report picks through OnProgramListener, so a selection from either list ends up
 * in onProgramSelected.
 */
public class CarouselCurtain extends BaseMenuCurtain implements ProgramLoaderView.OnProgramListener{
    /**
     * Message codes handled by mHandler: BACKUP_COUNT_DOWN runs playNextProgram when it fires,
     * ON_COMPLETED carries the finished MediaPlayInfo in obj, and AUTO_HIDE_MESSAGE hides the
     * curtain; the values are codes, not delays.
     */
    public static final int BACKUP_COUNT_DOWN = 1000;
    public static final int AUTO_HIDE_MESSAGE = 10;
    public static final int ON_COMPLETED = 1001;

    View mCurtainView;
    /**
     * Index of mCurtainView among the container's children, found by inlay after adding it.
     */
    int mCurtainViewIndex;
    ImageView mLookbackIm;
    ProgramGuideView mProgramGuideView;

    View mBackgroundView;
    CategoryLoaderView mCategoryLoaderView;
    ProgramLoaderView mProgramLoaderView;

    /**
     * Program currently playing or last chosen; it stays null until setProgram, playProgram or
     * lookBackProgram sets it, and several paths skip their work while it is null.
     */
    ProgramModel mProgramModel;
    ProgramModel mNextProgramModel;

    /**
     * Set by lookBackProgram and cleared by playProgram and playBackupProgram; onReady uses it to
     * show the look-back icon, and onBackPressed uses it to return to the current program.
     */
    public boolean isLookBacking;

    public CarouselCurtain(Context context) {
        super(context);

        // Inflated without a parent; inlay later attaches it to the container with match-parent
        // params.
        mCurtainView = LayoutInflater.from(context).inflate(R.layout.cinema_layout_carousel_curtain, null);
        mCategoryLoaderView = (CategoryLoaderView) mCurtainView.findViewById(R.id.carousel_list);
        mProgramLoaderView = (ProgramLoaderView) mCurtainView.findViewById(R.id.program_list);
        mBackgroundView = mCurtainView.findViewById(R.id.carousel_bg);

        mProgramLoaderView.setOnProgramListener(this);
        mCategoryLoaderView.setOnProgramListener(this);

        mProgramGuideView = (ProgramGuideView) mCurtainView.findViewById(R.id.current_program_info);

        mLookbackIm = (ImageView) mCurtainView.findViewById(R.id.look_back_image);

        initMenuView(mCurtainView);
    }

    @Override
    public void ringDown() {
        super.ringDown();
    }

    @Override
    public void setLoaderManager(LoaderManager manager) {
        // Both lists need the manager before they can load; the category list also starts its
        // loader immediately in its own setLoaderManager.
        mCategoryLoaderView.setLoaderManager(manager);
        mProgramLoaderView.setLoaderManager(manager);
    }

    @Override
    public void inlay(ViewGroup container) {
        super.inlay(container);
        container.addView(mCurtainView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // addView appends, so the scan normally ends with the last child's index; if the view
        // appears more than once, the last match wins.
        int childCount = container.getChildCount();
        for (int i = 0; i < childCount; i++) {
            if (container.getChildAt(i) == mCurtainView) {
                mCurtainViewIndex = i;
            }
        }
    }

    @Override
    public void remove(ViewGroup container) {
        hideMenu();
        container.removeView(mCurtainView);
        // Clears every pending message, including auto-hide, next-program and completion messages,
        // so none fires after the view is detached.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public int getType() {
        return -3;
    }

    @Override
    public void onFull() {
        super.onFull();
        // Only with a known program: full screen opens the category list at that program's
        // category rank and restarts the 10-second auto-hide.
        if (mProgramModel != null) {
            mBackgroundView.setVisibility(View.VISIBLE);
            mCategoryLoaderView.show(mProgramModel.getCategoryRank());
            mHandler.removeMessages(AUTO_HIDE_MESSAGE);
            mHandler.sendEmptyMessageDelayed(AUTO_HIDE_MESSAGE, 10000l);
        }
    }

    @Override
    public void onExitFull() {
        super.onExitFull();
        mProgramGuideView.hide();
    }

    @Override
    public boolean onBackPressed() {
        // Back is consumed from the outermost layer inward: open lists first, then the menu, then
        // the program guide, and last a look-back session. Returning false lets the caller handle
        // the press.
        if (mProgramLoaderView.getVisibility() == View.VISIBLE
                || mCategoryLoaderView.getVisibility() == View.VISIBLE) {
            hideCarousel();
            showCurrentProgramInfo();
            return true;
        }
        if (hideMenu()) {
            return true;
        }
        if (mProgramGuideView.getVisibility() == View.VISIBLE) {
            mProgramGuideView.setVisibility(View.GONE);
            return true;
        }

        if (isLookBacking && mProgramModel != null) {
            // Leaves look-back by asking the database for the current program of the same
            // category.
            ProgramModel current = new ProgramDatabase(mContext).queryCurrentProgram(mProgramModel.getCategoryId());
            playProgram(current);
            // playProgram returns without changes when current is null or of another content type,
            // so the flag is cleared here as well.
            isLookBacking = false;
            return true;
        }

        return false;
    }

    private void hideCarousel() {
        CinemaLog.e(this, "hide carousel view");
        mCategoryLoaderView.hide();
        mProgramLoaderView.setVisibility(View.GONE);
        mBackgroundView.setVisibility(View.GONE);
        // Dropping the pending auto-hide keeps a stale timer from hiding the curtain after the
        // lists are already gone.
        mHandler.removeMessages(AUTO_HIDE_MESSAGE);
    }

    private void showCarousel() {
        CinemaLog.e(this, "show carousel view");
        m4KTipsView.setVisibility(View.GONE);
        mBackgroundView.setVisibility(View.VISIBLE);
        // Requires mProgramModel to be set, because the category rank is read from it.
        mCategoryLoaderView.show(mProgramModel.getCategoryRank());
        mHandler.removeMessages(AUTO_HIDE_MESSAGE);
        // Any earlier auto-hide is removed before scheduling, so the 10-second countdown restarts
        // from now instead of stacking.
        mHandler.sendEmptyMessageDelayed(AUTO_HIDE_MESSAGE, 10000l);
        // Tag "1" is reported when the category list opens; opening the program list with
        // DPAD_RIGHT reports "2".
        StatisticsUtil.onCarouselExposure("1");
    }

    @Override
    protected void show4KTips() {

    }

    @Override
    public void onReady(MediaPlayInfo mediaPlayInfo) {
        super.onReady(mediaPlayInfo);

        // View.post queues the icon update on the view's UI thread, to run after this callback
        // returns.
        mCurtainView.post(new Runnable() {
            @Override
            public void run() {
                mLookbackIm.setVisibility(isLookBacking ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }

    @Override
    protected boolean checkProgramStatus(MediaPlayInfo mediaPlayInfo) {
        // Only content type "4" is checked, against the remote config clock. If the end time has
        // passed, all pending messages are dropped and BACKUP_COUNT_DOWN is sent after 100 ms,
        // which plays the next program, and false is returned. For example, endTime 1000 with
        // currentTime 1500 takes this path.
        if (mProgramModel != null && "4".equals(mProgramModel.getContentVt())) {
            long currentTime = Cinema.getRemoteConfig().getTime();
            CinemaLog.e(this, "checkProgramStatus mediaPlayInfo.ppMediaSourceBean：" + mProgramModel);
            if (mProgramModel.getEndTime() < currentTime) {
                CinemaLog.e(this, "节目已结束");
                mHandler.removeCallbacksAndMessages(null);
                mHandler.sendEmptyMessageDelayed(BACKUP_COUNT_DOWN, 100);
                return false;
            }
        }
        return true;
    }

    @Override
    public void onCompleted(MediaPlayInfo mediaPlayInfo) {
        super.onCompleted(mediaPlayInfo);
        CinemaLog.e(this, "onCompleted:" + mProgramModel);
        // Only one completion stays pending: an earlier unhandled ON_COMPLETED is removed before
        // the new one is queued with the finished MediaPlayInfo.
        if (mHandler.hasMessages(ON_COMPLETED)) {
            mHandler.removeMessages(ON_COMPLETED);
        }
        Message message = mHandler.obtainMessage();
        message.what = ON_COMPLETED;
        message.obj = mediaPlayInfo;
        mHandler.sendMessage(message);
    }

    private void playNextProgram() {
        // The next program is taken to be the one whose id is one higher, for example 42 after 41.
        // It is looked up in the loaded program list first, then in the database for the same
        // category; if neither has it, playback is left as it is.
        ProgramModel next = mProgramLoaderView.findProgramById(mProgramModel.getId() + 1);
        CinemaLog.e(this, "playNextProgram:" + next);
        if (next == null) {
            next = new ProgramDatabase(mContext).query(mProgramModel.getCategoryId(), String.valueOf(mProgramModel.getId()+1));
            if (next == null) {
                return;
            }
        }
        playProgram(next);
    }

    @Override
    public void onProgramSelected(ProgramModel programModel) {
        CinemaLog.e(this, "onProgramSelected:" + programModel);
        // Pending completion, next-program and auto-hide messages are cleared first so none of
        // them can act after the user's choice.
        mHandler.removeCallbacksAndMessages(null);
        // Null models and content types other than "3" and "4" are ignored.
        if (programModel != null && ("3".equals(programModel.getContentVt()) || "4".equals(programModel.getContentVt()))) {
            // A type "4" program outside its start/end window only shows a toast and plays
            // nothing.
            if ("4".equals(programModel.getContentVt())) {
                if (programModel.getStartTime() > System.currentTimeMillis()) {
                    Toast.makeText(mContext, "节目未开始", Toast.LENGTH_LONG).show();
                    return;
                }
                if (programModel.getEndTime() < System.currentTimeMillis()) {
                    Toast.makeText(mContext, "节目已结束", Toast.LENGTH_LONG).show();
                    return;
                }
            } else {
                // A type "3" program outside its window, for example one that started and ended in
                // the past, is played through lookBackProgram instead.
                if (programModel.getEndTime() < System.currentTimeMillis() || programModel.getStartTime() > System.currentTimeMillis()) {
                    lookBackProgram(programModel);
                    return;
                }
            }
            playProgram(programModel);
        }
    }

    private void playProgram(ProgramModel model) {
        CinemaLog.e(this, "playProgram:" + model);
        // Any model that passes this check is played, and every later step relies on mProgramModel
        // being non-null.
        if (model == null || (!"3".equals(model.getContentVt()) && !"4".equals(model.getContentVt()))) {
            return;
        }

        isLookBacking = false;

        mCategoryLoaderView.hide();
        mProgramLoaderView.setVisibility(View.GONE);
        mBackgroundView.setVisibility(View.GONE);

        // Assumes the hall is a CarouselCinemaHall; any other hall type throws ClassCastException
        // here.
        CarouselCinemaHall hall = (CarouselCinemaHall) mCinemaHall;
        if (hall.getProgramChangeListener() != null) {
            // The change listener is told about the new model before mProgramModel is replaced.
            hall.getProgramChangeListener().onProgramChanged(model);
        }

        this.mProgramModel = model;
        ((CarouselCinemaHall) mCinemaHall).setCurrentCategoryId(mProgramModel.getCategoryId());
        CinemaProgram program = CinemaProgram.constructProgram(mProgramModel.getChannelId());
        program.setTitle(mProgramModel.getContentDisplayTitle());
        if ("3".equals(mProgramModel.getContentVt())) {
            program.videoParams.put("media_type", "0");
            // Type "3" starts at the position matching the wall clock. A program that started 90
            // 000 ms ago gives startOffset 90; the int cast drops the remaining milliseconds.
            program.startOffset = (int)((System.currentTimeMillis() - model.getStartTime()) / 1000);
        } else if ("4".equals(mProgramModel.getContentVt())){
            program.videoParams.put("media_type", "1");
        }

        // Stores the category rank so CategoryLoaderView focuses this category the next time focus
        // enters it.
        CategoryLoaderView.CAROUSEL_LAST_FOCUS = mProgramModel.getCategoryRank();

        hall.changeProgram(program);
    }

    private void playBackupProgram() {
        CinemaLog.e(this, "playBackupProgram:" + mProgramModel);
        if (mProgramModel == null) {
            return;
        }

        isLookBacking = false;

        // mProgramModel is left unchanged, so the completion handler can still compare against its
        // backup id and end time.
        CinemaProgram program = CinemaProgram.constructProgram(mProgramModel.getBackupProgramId());
        program.setTitle(mProgramModel.getBackupProgramTitle());
        program.videoParams.put("media_type", "0");

        mCinemaHall.changeProgram(program);
    }

    private void lookBackProgram(ProgramModel model) {
        CinemaLog.e(this, "playBackupProgram:" + model);
        isLookBacking = true;
        // Unlike playProgram, this sets no media_type or startOffset, does not notify the change
        // listener and does not set the hall's category. It does replace mProgramModel so back
        // press can look up the same category again.
        CinemaProgram program = CinemaProgram.constructProgram(model.getChannelId());
        program.setTitle(model.getContentDisplayTitle());

        hideCarousel();

        mProgramModel = model;

        mCinemaHall.changeProgram(program);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        CinemaLog.e(this, "dispatchKeyEvent : " + event.getKeyCode());
        boolean result = false;
        // Only key-up events are handled here; down and repeat events go straight to the base
        // curtain.
        if (event.getAction() != KeyEvent.ACTION_UP) {
            result = super.dispatchKeyEvent(event);
        } else {
            ProgramDatabase database;
            mHandler.removeMessages(AUTO_HIDE_MESSAGE);
            // Every key-up, whatever the key, restarts the 10-second auto-hide countdown.
            mHandler.sendEmptyMessageDelayed(AUTO_HIDE_MESSAGE, 10000l);
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    // With no menu and no category list shown, up plays the current program of the
                    // previous rank, wrapping at the start. With 5 categories, rank 0 becomes 4.
                    // If the database has nothing for that rank, the key falls through to the base
                    // handler.
                    if (!isMenuShow && mCategoryLoaderView.getVisibility() != View.VISIBLE) {
                        int rank = mProgramModel.getCategoryRank();
                        if (rank == 0) {
                            rank = mCategoryLoaderView.getItemCount() - 1;
                        } else {
                            rank--;
                        }
                        database = new ProgramDatabase(mContext);
                        ProgramModel program = database.queryCurrentProgram(rank);
                        if (program != null) {
                            playProgram(program);
                            return true;
                        }
                    } else {
                        return super.dispatchKeyEvent(event);
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if (!isMenuShow && mCategoryLoaderView.getVisibility() != View.VISIBLE) {
                        int rank = mProgramModel.getCategoryRank();
                        // Down wraps the other way: the last rank goes back to 0.
                        if (rank != mCategoryLoaderView.getItemCount() - 1) {
                            ++rank;
                        } else {
                            rank = 0;
                        }
                        database = new ProgramDatabase(mContext);
                        ProgramModel program = database.queryCurrentProgram(rank);
                        if (program != null) {
                            playProgram(program);
                            return true;
                        }
                    } else {
                        return super.dispatchKeyEvent(event);
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    // Right opens the program list for the focused category, but only while the
                    // category list is shown and the program list is not.
                    if (mCategoryLoaderView.getVisibility() == View.VISIBLE && mProgramLoaderView.getVisibility() != View.VISIBLE) {
                        ProgramModel program = mCategoryLoaderView.getFocusedProgram();
                        if (program != null) {
                            mProgramLoaderView.setVisibility(View.VISIBLE);
                            mProgramLoaderView.changedChannelId(program.getCategoryId());
                            // The playing program is marked selected only when it belongs to the
                            // focused category; -1 leaves nothing marked.
                            if (mProgramModel != null && They.areEquals(mProgramModel.getCategoryId(), program.getCategoryId())) {
                                mProgramLoaderView.setSelected(mProgramModel.getId());
                            } else {
                                mProgramLoaderView.setSelected(-1);
                            }
                            mProgramLoaderView.setAutoFocus(program.getId());
                            result = true;
                            StatisticsUtil.onCarouselExposure("2");
                        }
                        return result;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (mCategoryLoaderView.getVisibility() == View.VISIBLE && mProgramLoaderView.getVisibility() == View.VISIBLE) {
                        CinemaLog.e(this, "hide program loader view");
                        // INVISIBLE keeps the list's layout space; its content is cleared and
                        // focus returns to the categories.
                        mProgramLoaderView.setVisibility(View.INVISIBLE);
                        mProgramLoaderView.clear();
                        mCategoryLoaderView.requestFocus();
                        result = true;
                    }
                    break;
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_DPAD_CENTER: {
                    // Enter or center opens the category list only when neither it nor the menu is
                    // showing; otherwise the key falls through.
                    if (!isMenuShow && mCategoryLoaderView.getVisibility() != View.VISIBLE) {
                        mProgramGuideView.setVisibility(View.GONE);
                        showCarousel();
                        return true;
                    }
                    break;
                }
            }
            // Any key not consumed above goes to the base curtain.
            if (!result) {
                result = super.dispatchKeyEvent(event);
            }
        }
        return result;
    }

    @Override
    protected boolean showMenu() {
        // The lists and program guide are hidden before the base menu shows so they do not overlap
        // it.
        hideCarousel();
        mProgramGuideView.setVisibility(View.GONE);
        return super.showMenu();
    }

    public void setProgram(ProgramModel nextProgramModel) {
        // Only stores the model; nothing is played until a play path or key uses it.
        this.mProgramModel = nextProgramModel;
    }

    public void resumeFromLookBack() {
        // Points the hall back at this curtain and resumes it before reopening the category list.
        mCinemaHall.setupCurtain(this);
        mCinemaHall.onResume();
        showCarousel();
    }

    private void showCurrentProgramInfo() {
        // The program guide is shown only in full-screen mode.
        if (isFullModel) {
            mProgramGuideView.show(mProgramModel);
        }
    }

    @Override
    public void onVideoStarted(MediaPlayInfo mediaPlayInfo) {
        super.onVideoStarted(mediaPlayInfo);

        showCurrentProgramInfo();
    }

    /**
     * The Handler binds to the Looper of the thread that constructs the curtain.
     */
    Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            // Messages are dropped once the hall is gone or its activity is destroyed, so delayed
            // timers cannot act on a finished screen.
            if (mCinemaHall == null || It.isDestroyed(mCinemaHall.getActivity()))
                return;
            if (msg.what == BACKUP_COUNT_DOWN) {
                playNextProgram();
            } else if (msg.what == ON_COMPLETED) {
                CinemaLog.e(this, "onCompleted:" + mProgramModel);
                if (mProgramModel != null && msg.obj != null && msg.obj instanceof MediaPlayInfo) {
                    MediaPlayInfo mediaPlayInfo = (MediaPlayInfo) msg.obj;
                    // When the finished stream's url equals the backup id, the backup itself ended
                    // and is played again.
                    if (mProgramModel.getBackupProgramId().equals(mediaPlayInfo.program.url)) {
                        playBackupProgram();
                    } else {
                        // The main program ended before its slot did. If more than 5 s remain, the
                        // backup fills the gap, and BACKUP_COUNT_DOWN is always scheduled for the
                        // slot end. For example, with 60 000 ms left the backup plays and the next
                        // program follows in 60 s; with 3 000 ms left it only waits.
                        if (mProgramModel.getEndTime() > System.currentTimeMillis()) {
                            CinemaLog.e(this, "下场节目未开始");
                            long delay = mProgramModel.getEndTime() - System.currentTimeMillis();
                            if (delay > 5000) {
                                playBackupProgram();
                            }
                            // This also clears any pending auto-hide, so the curtain stays up
                            // until the countdown fires.
                            mHandler.removeCallbacksAndMessages(null);
                            mHandler.sendEmptyMessageDelayed(BACKUP_COUNT_DOWN, delay);
                        } else {
                            // The slot is already over, so playback moves straight to the next
                            // program.
                            playNextProgram();
                        }
                    }
                }
            } else if (msg.what == AUTO_HIDE_MESSAGE) {
                hide();
            }
        }
    };
}
