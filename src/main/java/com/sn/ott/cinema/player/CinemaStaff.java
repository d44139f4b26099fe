/*
 * Owns one CinemaVideoView and one player controller, moves that view between a hall's normal and
 * full-screen containers, and tracks play status (IDLE, PLAYING, PAUSE) and style (normal or
 * full). A curtain must be set with setupCurtain before setupHall, because setupHall calls
 * changeStyle, which uses the curtain without a null check; play also needs a hall. play checks
 * the hall's activity and the network, then offers the program to the controller with the curtain
 * as status listener. full and exitFull re-parent the view through transfer and then update style.
 * The tip and overlay methods post their view calls to the view's message queue.
 */
package com.sn.ott.cinema.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.google.a.a.a.a.a.a_2;
import com.ixraren.ottplayer.app.DataConfig;
import com.ixraren.ottplayer.core.BaseSceneController;
import com.ixraren.ottplayer.core.ControllerProvider;
import com.ixraren.ottplayer.entity.play.PPMediaSourceBean;
import com.ixraren.ottplayer.utils.NetworkUtil;
import com.ixraren.protocols.iplayer.IPlayer;
import com.ixraren.protocols.iplayer.MediaPlayInfo;
import com.ixraren.protocols.iplayer.Program;
import com.ixraren.protocols.iplayer.ResizeMode;
import com.ixraren.statistic.play.PlayModuleMessenger;
import com.sn.ott.cinema.Cinema;
import com.sn.ott.cinema.curtain.iCurtain;
import com.sn.ott.cinema.databean.LiveLogoBean;
import com.sn.ott.cinema.databean.MatchingListBean;
import com.sn.ott.cinema.hall.CinemaHall;
import com.sn.ott.cinema.hall.LiveParamMap;
import com.sn.ott.cinema.model.CinemaProgram;
import com.sn.ott.cinema.model.Engine;
import com.sn.ott.cinema.model.ErrorTips;
import com.sn.ott.cinema.utils.CinemaLog;
import com.sn.ott.cinema.utils.It;
import com.sn.ott.cinema.view.CinemaVideoView;

import java.util.ArrayList;
import java.util.List;

public class CinemaStaff {
    /**
     * Values of mStatus; only play, pause, resume, both stop overloads and remove assign it.
     */
    public static final int IDLE = 0;
    public static final int PLAYING = 1;
    public static final int PAUSE = 2;

    /**
     * Values of mStyle; isFull compares against FULL_STYLE, and only changeStyle assigns it.
     */
    public static final int NORMAL_STYLE = 0;
    public static final int FULL_STYLE = 1;


    /**
     * Created once in the constructor with mVideoView as its surface; release stops, frees and
     * clears it.
     */
    private BaseSceneController mController;
    private CinemaVideoView mVideoView;
    private int mStatus = IDLE;
    private int mStyle = NORMAL_STYLE;
    private iCurtain mCurtain;

    private CinemaHall mCinemaHall;
    /**
     * Returned by getCurrentProgram; set by play and replaced or cleared by setMediaPlayInfo.
     */
    private Program mOfferProgram;
    /**
     * Set only through setMediaPlayInfo; tryShowPauseAdImage reads its program's source type.
     */
    private MediaPlayInfo mMediaPlayInfo;

    /**
     * Last definition chosen through changeFt, which also copies it into DataConfig.defaultFt.
     */
    public IPlayer.Definition definition;

    /**
     * Engine choices shown to the user: -1 automatic, 0 system player, 1 self-developed player.
     */
    public List<Engine> engines = new ArrayList<>();
    public boolean autoEngineSwitch;
    public int autoEngineValue;

    /**
     * Turns automatic switching on and also makes the value DataConfig's default engine.
     */
    public void initAutoEngine(int autoEngine) {
        autoEngineValue = autoEngine;
        autoEngineSwitch = true;
        DataConfig.setDefaultEngine(autoEngine);
    }


    public CinemaStaff(Context context) {

        engines.add(new Engine(-1, "自动"));
        engines.add(new Engine(0, "系统播放器"));
        engines.add(new Engine(1, "自研播放器"));
        // Engine 1 is the automatic value until initAutoEngine replaces it; switching stays off
        // until then.
        this.autoEngineValue = 1;

        this.autoEngineSwitch = false;

        mVideoView = new CinemaVideoView(context);

        // The controller renders into mVideoView and reports play events to a PlayModuleMessenger.
        mController = ControllerProvider.createInstance();
        mController.setSurface(mVideoView);
        mController.register(new PlayModuleMessenger());
    }

    /**
     * Same curtain: only the field is reassigned. A different curtain: the view is removed from
     * the old one and inlaid in the new one. curtain must not be null.
     */
    public void setupCurtain(iCurtain curtain) {
        CinemaLog.e(this, "setup curtain " + curtain + " to " + mCurtain);
        if (mCurtain == null) {
            curtain.inlay(mVideoView);
        } else if (mCurtain != curtain) {
            mCurtain.remove(mVideoView);
            curtain.inlay(mVideoView);

        }
        mCurtain = curtain;
    }

    /**
     * Acts only when the hall changes: the old hall is stopped, and the view goes to the new
     * hall's full or normal container without the pause-and-lock step. Style then follows
     * hall.isFull().
     */
    public void setupHall(CinemaHall hall) {
        if (mCinemaHall != hall) {
            if (mCinemaHall != null) {
                mCinemaHall.onStop();
            }
            ViewGroup location = hall.isFull() ? hall.getFullView() : hall.getLocationView();
            CinemaLog.e(this, "setup hall isFull:" + hall.isFull() + " location:" + location);
            transfer(location, false);
            changeStyle(hall.isFull());
            mCinemaHall = hall;
        }
    }


    /**
     * Returns true only when the view was actually added to parent; a null parent, or a view
     * already inside parent, gives false and nothing changes. With isLocked, a move between
     * parents is wrapped in pause (without pause ad) and window lock, then unlock and resume, so
     * playback is held across the detach and reattach.
     */
    public boolean transfer(ViewGroup parent, boolean isLocked) {
        boolean isTransfer = false;
        CinemaLog.e(this, "transfer location from " + mVideoView.getParent() + " to " + parent + " isLocked:" + isLocked);
        if (parent != null) {
            if (mVideoView.getParent() == null) {
                // MATCH_PARENT makes the video fill whichever container receives it.
                parent.addView(mVideoView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                isTransfer = true;
            } else if (mVideoView.getParent() != parent) {
                if (isLocked) {
                    pause(false);
                    mVideoView.lockWindow();
                }
                ((ViewGroup) mVideoView.getParent()).removeView(mVideoView);
                parent.addView(mVideoView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                if (isLocked) {
                    mVideoView.unlockWindow();
                    resume();
                }
                isTransfer = true;
            }
        }
        return isTransfer;
    }

    /**
     * Does nothing without a hall or when the hall's activity is destroyed. Without network only
     * the error tips are shown and no program is offered.
     */
    public void play(CinemaProgram program, boolean enableAd) {
        if (mCinemaHall != null && !It.isDestroyed(mCinemaHall.getActivity())) {
            CinemaLog.e(this, "play...." + program + " showAd" + enableAd);
            mStatus = PLAYING;
            if (!NetworkUtil.isNetworkAvailable(mCinemaHall.getActivity())) {
                mVideoView.showErrorTips(ErrorTips.constructNetWorkTips());
            } else {
                mVideoView.resetTipsView();
                if (mCinemaHall.allowShowLoading()) {
                    showProgramTips();
                }
                mOfferProgram = program;
                // The curtain is registered before offer so it receives status events of this
                // play.
                mController.addPlayStatusListener(mCurtain);
                mController.offer(program, enableAd);
            }
        }
    }

    /**
     * Only from normal style; the view moves into the hall's full view with the lock step, and
     * style switches only if that move happened. Example: the view already sits in the full view,
     * so transfer returns false and style stays normal.
     */
    public boolean full() {
        boolean result = false;
        CinemaLog.e(this, "full isFull:" + isFull());
        if (!isFull()) {
            result = transfer(mCinemaHall.getFullView(), true);
            CinemaLog.e(this, "full result:" + result);
            if (result) {
                mVideoView.hideBufferingTips();
                changeStyle(true);
            }

        }
        return result;
    }

    /**
     * Mirror of full: leaves full style only when the view really moved back into the hall's
     * location view.
     */
    public boolean exitFull() {
        boolean result = false;
        CinemaLog.e(this, "exitFull isFull:" + isFull());
        if (isFull()) {
            result = transfer(mCinemaHall.getLocationView(), true);
            CinemaLog.e(this, "exitFull result:" + result);
            if (result) {
                mVideoView.hideBufferingTips();
                changeStyle(false);
            }
        }
        return result;
    }

    /**
     * Entering full also calls tryShowPauseAdImage, since that image is only shown in full style
     * while paused.
     */
    public void changeStyle(boolean full) {
        CinemaLog.e(this, "changeStyle:" + full);
        if (full) {
            mStyle = FULL_STYLE;
            mCurtain.onFull();
            mVideoView.onFull();
            tryShowPauseAdImage();
        } else {
            mStyle = NORMAL_STYLE;
            mCurtain.onExitFull();
            mVideoView.onExitFull();
        }
    }


    /**
     * Program tips appear only when the engine differs from DataConfig's default; buffering tips
     * are cleared and the curtain hidden before the controller switches.
     */
    public void changeEngine(int engine) {
        finishBuffer();
        if (DataConfig.getDefaultEngine() != engine) {
            showProgramTips();
        }
        if (mCurtain != null) {
            mCurtain.hide();
        }
        mController.changeEngine(engine);
    }

    public void changeScale(int mode) {
        finishBuffer();
        if (mCurtain != null) {
            mCurtain.hide();
        }
        mController.changeScale(mode);
    }

    public void changeFt(IPlayer.Definition mfType) {
        finishBuffer();
        // Compares against the staff held by Cinema, not necessarily this instance.
        if (Cinema.getCinemaStaff().definition != mfType) {
            showProgramTips();
        }
        if (mCurtain != null) {
            mCurtain.hide();
        }
        definition = mfType;
        DataConfig.defaultFt = mfType;
        mController.changeFt(mfType);
    }

    /**
     * Builds a program from liveParams, plays it with the hall's ad setting, then tells the hall
     * which parallel match and index were chosen; curtain and hall must be set.
     */
    public void matchGoingSelected(LiveParamMap liveParams, MatchingListBean.Data.ParallelMatchBean liveVSBean, int index) {
        CinemaProgram program = CinemaProgram.constructProgram(liveParams);
        mCurtain.hide();
        play(program, mCinemaHall.isShowAd());
        mCinemaHall.onSwitchParallelGame(liveVSBean, index);
    }

    /**
     * With enableShowAd false, as transfer passes, no pause ad is attempted.
     */
    public void pause(boolean enableShowAd) {
        CinemaLog.e(this, "pause....:" + enableShowAd);
        mController.pause();
        mStatus = PAUSE;
        if (enableShowAd) {
            tryShowPauseAdImage();
        }
    }

    public void tryShowPauseAdImage() {
        // All of full style, PAUSE status and a program of source type 0 are required; source type
        // 0 is the same type setMediaPlayInfo keeps in mOfferProgram.
        if (isFull() && mStatus == PAUSE && mMediaPlayInfo != null && mMediaPlayInfo.program != null && mMediaPlayInfo.program.getSourceType() == 0) {
            mController.showPauseAd(true);
            CinemaLog.e(this, "tryShowPauseAdImage");
        }
    }

    /**
     * No-op unless paused; otherwise resumes, sets PLAYING and hides any pause ad image.
     */
    public void resume() {
        CinemaLog.e(this, "resume....:" + (mStatus == PAUSE));
        if (mStatus == PAUSE) {
            mController.resume();
            mStatus = PLAYING;
            mVideoView.hidePauseAdImage();
            CinemaLog.e(this, "hidePauseAdImage");
        }
    }

    public void stop() {
        stop(true);
    }


    /**
     * Always stops the controller, sets IDLE and hides the curtain. With remove, the view is
     * detached from curtain and parent and both curtain and hall are cleared, so setupCurtain and
     * setupHall are needed before play works again.
     */
    public void stop(boolean remove) {
        CinemaLog.e(this, "stop....removeCurtain:" + remove);
        mController.stop();
        mStatus = IDLE;
        if (mCurtain != null) {
            mCurtain.hide();
        }
        if (remove) {
            if (mVideoView != null && mCurtain != null) {
                mCurtain.remove(mVideoView);
            }
            mCurtain = null;
            if (mVideoView != null && mVideoView.getParent() != null) {
                ((ViewGroup) mVideoView.getParent()).removeView(mVideoView);
            }
            mCinemaHall = null;
        }
    }

    /**
     * Unlike stop, leaves view, curtain and hall attached; only the controller stops and status
     * becomes IDLE.
     */
    public void remove() {
        mController.stop();
        mStatus = IDLE;
    }


    /**
     * After this the view, controller, hall and curtain are null; the posting methods check
     * mVideoView and return early.
     */
    public void release() {
        if (mController != null) {
            mController.stop();
            mController.releaseController();
            mController = null;
        }
        mVideoView = null;
        mCinemaHall = null;
        mCurtain = null;
    }


    public boolean isPaused() {
        return mStatus == PAUSE;
    }

    public boolean isIDLE() {
        return mStatus == IDLE;
    }

    public boolean isPlaying() {
        return mStatus == PLAYING;
    }

    public boolean isFull() {
        return mStyle == FULL_STYLE;
    }

    public CinemaHall getCurrentHall() {
        return mCinemaHall;
    }

    public Program getCurrentProgram() {
        return mOfferProgram;
    }


    /**
     * Consumes only a DPAD_DOWN key-up while in full style with the countdown ad view shown and a
     * countdown uri configured; the uri is launched and true returned. Every other event returns
     * false for the caller to handle.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        switch (event.getAction()) {
            case KeyEvent.ACTION_UP:
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_DPAD_DOWN: {
                        Uri uri = Cinema.getVideoConfig().getAdCountdownUri();
                        CinemaLog.e(this, "KEYCODE_DPAD_DOWN uri:" + uri + " isFull:" + isFull() + " isShowCountdown:" + mVideoView.isShowCountDownAdView());
                        if (isFull() && mVideoView.isShowCountDownAdView() && uri != null) {
                            Cinema.getCinemaGlobalEvent().onUriLaunch(uri);
                            return true;
                        }
                        break;
                    }
                }
                break;
        }
        return false;
    }

    /**
     * Any exception from the controller, including a null controller, yields position 0.
     */
    public float getProgress() {
        float position = 0;
        try {
            position = mController.getPosition();
        } catch (Exception e) {
            a_2.a(e);
        }
        return position;
    }

    /**
     * Failure yields 1, not 0, so progress divided by duration after two failed calls is 0/1 = 0
     * instead of NaN.
     */
    public float getDuration() {
        float duration = 1;
        try {
            duration = mController.getDuration();
        } catch (Exception e) {
            a_2.a(e);
        }
        return duration;
    }

    /**
     * position is passed straight to the controller; its unit is the controller's.
     */
    public void seekTo(final int position) {
        mController.seekTo(position);
    }

    public ResizeMode getResizeMode() {
        return mVideoView.getResizeMode();
    }


    /**
     * Posting runs the view call on the view's message queue; mVideoView is checked again inside
     * the runnable because release may clear it between post and run.
     */
    public void showErrorView(final ErrorTips errorTips) {
        if (mVideoView != null) {
            mVideoView.post(new Runnable() {
                @Override
                public void run() {
                    if (mVideoView != null) {
                        mVideoView.showErrorTips(errorTips);
                    }
                }
            });
        }
    }

    public void hideErrorView() {

        if (mVideoView != null) {
            mVideoView.post(new Runnable() {
                @Override
                public void run() {
                    if (mVideoView != null) {
                        mVideoView.hideErrorTips();
                    }
                }
            });
        }
    }

    /**
     * The hall's program is read when the runnable runs, not when this is called; with no hall,
     * null is passed.
     */
    public void showProgramTips() {
        if (mVideoView != null) {
            mVideoView.post(new Runnable() {
                @Override
                public void run() {
                    if (mVideoView != null) {
                        CinemaProgram program = null;
                        if (mCinemaHall != null) {
                            program = mCinemaHall.getProgram();
                        }
                        mVideoView.showProgramTips(program);
                    }
                }
            });
        }
    }

    public void hideProgramTips() {
        if (mVideoView != null) {
            mVideoView.post(new Runnable() {
                @Override
                public void run() {
                    if (mVideoView != null) {
                        mVideoView.hideProgramTips();
                    }
                }
            });
        }
    }

    /**
     * Posted like showErrorView; shows buffering tips, which full, exitFull and the change methods
     * clear.
     */
    public void startBuffer() {
        if (mVideoView != null) {
            mVideoView.post(new Runnable() {
                @Override
                public void run() {
                    if (mVideoView != null) {
                        mVideoView.showBufferingTips();
                    }
                }
            });
        }
    }

    public void finishBuffer() {
        if (mVideoView != null) {
            mVideoView.post(new Runnable() {
                @Override
                public void run() {
                    if (mVideoView != null) {
                        mVideoView.hideBufferingTips();
                    }
                }
            });
        }
    }

    /**
     * loadTimes is captured as final and passed unchanged to the view.
     */
    public void showSubscribeTips(final int loadTimes) {
        if (mVideoView != null) {
            mVideoView.post(new Runnable() {
                @Override
                public void run() {
                    if (mVideoView != null) {
                        mVideoView.showSubscribeTips(loadTimes);
                    }
                }
            });
        }
    }

    public void hideSubscribeTips() {
        if (mVideoView != null) {
            mVideoView.post(new Runnable() {
                @Override
                public void run() {
                    if (mVideoView != null) {
                        mVideoView.hideSubscribeTips();
                    }
                }
            });
        }
    }

    /**
     * Posted like showErrorView; programName is captured as final for the runnable.
     */
    public void showLiveLogoView(final LiveLogoBean programName) {
        if (mVideoView != null) {
            mVideoView.post(new Runnable() {
                @Override
                public void run() {
                    if (mVideoView != null) {
                        mVideoView.showLiveLogoView(programName);
                    }
                }
            });
        }
    }

    public void showVodLogoView(final PPMediaSourceBean vodVideoBean) {
        if (mVideoView != null) {
            mVideoView.post(new Runnable() {
                @Override
                public void run() {
                    if (mVideoView != null) {
                        mVideoView.showVodLogoView(vodVideoBean);
                    }
                }
            });
        }
    }


    /**
     * Posted like showErrorView; the info is passed to the view's VIP payment tips.
     */
    public void showPaymentTips(final MediaPlayInfo mediaPlayInfo) {
        if (mVideoView != null) {
            mVideoView.post(new Runnable() {
                @Override
                public void run() {
                    if (mVideoView != null) {
                        mVideoView.showVipPaymentTips(mediaPlayInfo);
                    }
                }
            });
        }
    }

    public MediaPlayInfo getMediaPlayInfo() {
        return mMediaPlayInfo;
    }

    /**
     * mOfferProgram keeps the program only when its source type is 0; any other type, or a null
     * info or program, clears it, so getCurrentProgram returns null.
     */
    public void setMediaPlayInfo(MediaPlayInfo mediaPlayInfo) {
        mMediaPlayInfo = mediaPlayInfo;
        if (mediaPlayInfo != null && mediaPlayInfo.program != null && mediaPlayInfo.program.getSourceType() == 0) {
            mOfferProgram = mediaPlayInfo.program;
        } else {
            mOfferProgram = null;
        }
    }

    /**
     * Not in full style: the bitmap is recycled at once because it will not be shown. In full
     * style it is posted only while paused, and paused is checked again when the runnable runs in
     * case resume came first; in full style while not paused the bitmap is neither shown nor
     * recycled.
     */
    public void showAdImage(final Bitmap bitmap) {
        if (!isFull()) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        } else if (mVideoView != null && isPaused()) {
            mVideoView.post(new Runnable() {
                @Override
                public void run() {
                    if (mVideoView != null && isPaused()) {
                        // this here is the Runnable, so the log tag names it rather than the
                        // staff.
                        CinemaLog.e(this, "showAdImage");
                        mVideoView.showPauseAdImage(bitmap);
                    }
                }
            });
        }
    }


    public void refreshProgramTips(final MediaPlayInfo mediaPlayInfo) {
        if (mVideoView != null) {
            mVideoView.post(new Runnable() {
                @Override
                public void run() {
                    if (mVideoView != null) {
                        mVideoView.refreshProgramTips(mediaPlayInfo);
                    }
                }
            });
        }
    }

    /**
     * playPosition is captured as final and handed to the view's countdown.
     */
    public void showAdVideoCountDown(final int playPosition) {
        if (mVideoView != null) {
            mVideoView.post(new Runnable() {
                @Override
                public void run() {
                    if (mVideoView != null) {
                        mVideoView.showAdCountDown(playPosition);
                    }
                }
            });
        }
    }

    public void hideAdVideoCountDown() {
        if (mVideoView != null) {
            mVideoView.post(new Runnable() {
                @Override
                public void run() {
                    if (mVideoView != null) {
                        mVideoView.hideAdCountDown();
                    }
                }
            });
        }
    }

    /**
     * False once release has cleared the view.
     */
    public boolean isTipsShown() {
        return mVideoView == null ? false : mVideoView.isTipsShown();
    }
}
