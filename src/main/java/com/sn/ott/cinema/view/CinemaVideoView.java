/*
 * Video player view that layers tip overlays, channel logos, a pause ad image and an ad countdown
 * over a CinemaSurfaceView. Tip views pass through the addView override, which keeps one
 * iVideoTipView as mCurrentTips, hiding and removing the previous one, and styles it for full or
 * normal screen from isFull. Logos are attached once and switched by visibility, and mCurrentLogo
 * marks the logo to restyle. onFull and onExitFull set isFull at once and restyle the current tip
 * and logo on a posted runnable.
 */
package com.sn.ott.cinema.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixraren.ottplayer.entity.play.PPMediaSourceBean;
import com.ixraren.ottplayer.videoview.BaseVideoView;
import com.ixraren.protocols.iplayer.IResizeModeView;
import com.ixraren.protocols.iplayer.MediaPlayInfo;
import com.ixraren.protocols.iplayer.RatioSurfaceView;
import com.ixraren.protocols.iplayer.ResizeMode;
import com.sn.ott.cinema.Cinema;
import com.sn.ott.cinema.databean.LiveLogoBean;
import com.sn.ott.cinema.model.CinemaProgram;
import com.sn.ott.cinema.model.ErrorTips;
import com.sn.ott.cinema.utils.CinemaLog;

public class CinemaVideoView extends BaseVideoView {

    /**
     * Set only by refreshSurfaceView. lockWindow, unlockWindow and getResizeMode dereference it,
     * so that method must have run first.
     */
    private CinemaSurfaceView mCinemaSurfaceView;

    /**
     * The tip overlay currently attached: set in addView and cleared by removeView when that view
     * is removed.
     */
    private iVideoTipView mCurrentTips;
    /**
     * The logo that onFull and onExitFull restyle. It is set by showLiveLogoView and
     * showVodLogoView and never cleared here.
     */
    private iVideoLogoView mCurrentLogo;

    private SubscribeTipView mSubscribeTipView;
    private VipPaymentTipsView mVipPaymentTipsView;
    private PauseAdImageView mPauseAdImageView;
    private AdVideoCountDown mAdVideoCountDown;

    private ProgramTipsView mProgramTipsView;
    private BufferTipsView mBufferTipsView;
    private ErrorTipsView mErrorTipsView;

    public CinemaVideoView(Context context) {
        super(context);
    }

    public CinemaVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CinemaVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void lockWindow() {
        mCinemaSurfaceView.lockWindow();
    }

    public void unlockWindow() {
        mCinemaSurfaceView.unlockWindow();
    }

    /**
     * Tip views are created here but attached only by their show methods. The two logos are
     * attached now as invisible and later toggled.
     */
    @Override
    protected void initVideoView() {
        super.initVideoView();
        mProgramTipsView = new ProgramTipsView(getContext());
        mBufferTipsView = new BufferTipsView(getContext());
        mErrorTipsView = new ErrorTipsView(getContext());
        mSubscribeTipView = new SubscribeTipView(getContext());

        mLiveLogoView = new LiveLogoView(getContext());
        mLiveLogoView.setVisibility(INVISIBLE);
        addView(mLiveLogoView);

        mVodLogView = new VodLogoView(getContext());
        mVodLogView.setVisibility(INVISIBLE);
        addView(mVodLogView);

    }

    /**
     * Keeps a reference to the surface it returns so that window locking and resize mode can reach
     * it.
     */
    @Override
    protected RatioSurfaceView refreshSurfaceView() {
        mCinemaSurfaceView = new CinemaSurfaceView(getContext());
        CinemaLog.e(this, "refreshSurfaceView:" + mCinemaSurfaceView);
        return mCinemaSurfaceView;
    }

    @Override
    public IResizeModeView getPlayerView() {
        return super.getPlayerView();
    }

    @Override
    public View getSelf() {
        return super.getSelf();
    }

    public ResizeMode getResizeMode() {
        return mCinemaSurfaceView.getResizeMode();
    }

    /**
     * addView first detaches the view from any parent, so repeated calls re-attach it instead of
     * failing on a view that already has a parent.
     */
    public void showSubscribeTips(int status) {
        mSubscribeTipView.setStatus(status);
        addView(mSubscribeTipView);
    }

    public void hideSubscribeTips() {
        removeView(mSubscribeTipView);
    }

    /**
     * Removing a view that is not a child does nothing, so every hide can run whatever is on
     * screen. The logos are hidden rather than removed.
     */
    public void resetTipsView() {
        CinemaLog.e(this, "resetTipsView");
        hideProgramTips();
        hideBufferingTips();
        hideErrorTips();
        hideVipPaymentTips();
        hideSubscribeTips();
        hidePauseAdImage();
        removeVodLogoView();
        hideAdCountDown();
    }

    public void showProgramTips(CinemaProgram program) {
        CinemaLog.e(this, "showProgramTips:" + program);
        // isShown is false when the view is detached or an ancestor is not visible, so the view is
        // added only when it is off screen. showTitle runs either way.
        if (!mProgramTipsView.isShown()) {
            addView(mProgramTipsView);
        }
        mProgramTipsView.showTitle(program);
    }

    public void refreshProgramTips(MediaPlayInfo info) {
        if (mProgramTipsView.isShown()) {
            mProgramTipsView.refresh(info);
        }
    }

    public void hideProgramTips() {
        removeView(mProgramTipsView);
    }

    public void showBufferingTips() {
        // Buffering tips are skipped while program tips are on screen.
        if (!mProgramTipsView.isShown()) {
            addView(mBufferTipsView);
        }
    }

    public void hideBufferingTips() {
        removeView(mBufferTipsView);
    }

    public void showErrorTips(ErrorTips errorTips) {
        addView(mErrorTipsView);
        mErrorTipsView.show(errorTips);
    }

    public void hideErrorTips() {
        removeView(mErrorTipsView);
    }

    private LiveLogoView mLiveLogoView;
    private VodLogoView mVodLogView;

    /**
     * Only one logo is visible at a time: the other is made invisible before this one is marked
     * current and shown.
     */
    public void showLiveLogoView(LiveLogoBean liveLogoBean) {
        CinemaLog.e("showLiveLogoView");
        mVodLogView.setVisibility(INVISIBLE);
        mCurrentLogo = mLiveLogoView;
        mLiveLogoView.setVisibility(VISIBLE);
        mLiveLogoView.show(this, liveLogoBean);
    }

    public void showVodLogoView(PPMediaSourceBean ppMediaSourceBean) {
        mLiveLogoView.setVisibility(INVISIBLE);
        mCurrentLogo = mVodLogView;
        mVodLogView.setVisibility(VISIBLE);
        mVodLogView.show(this, ppMediaSourceBean);
    }

    /**
     * Hides both logos. The null checks cover calls made before initVideoView has created them.
     */
    public void removeVodLogoView() {
        if (mVodLogView != null) {
            mVodLogView.hide();
        }
        if (mLiveLogoView != null) {
            mLiveLogoView.hide();
        }
    }

    public void showVipPaymentTips(MediaPlayInfo info) {
        if (mVipPaymentTipsView == null) {
            mVipPaymentTipsView = new VipPaymentTipsView(getContext());
        }
        addView(mVipPaymentTipsView);
        mVipPaymentTipsView.show(info);
    }


    public void hideVipPaymentTips() {
        if (mVipPaymentTipsView != null) {
            removeView(mVipPaymentTipsView);
        }
    }

    private boolean isShowPauseAdImage;

    public void showPauseAdImage(Bitmap bitmap) {
        // A null bitmap leaves everything unchanged, isShowPauseAdImage included. The image view
        // is created once and re-added on each call, centred at its own size.
        if (bitmap != null) {
            if (mPauseAdImageView == null) {
                mPauseAdImageView = new PauseAdImageView(getContext());
            }
            mPauseAdImageView.setImageBitmap(bitmap);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            addView(mPauseAdImageView, layoutParams);
            isShowPauseAdImage = true;
        }
    }

    public void hidePauseAdImage() {
        isShowPauseAdImage = false;
        if (mPauseAdImageView != null) {
            removeView(mPauseAdImageView);
            mPauseAdImageView.hide();
        }

    }

    private boolean isShowCountdownAdView;

    public void showAdCountDown(int totalPiontStamp) {
        if (mAdVideoCountDown == null) {
            mAdVideoCountDown = new AdVideoCountDown(getContext());
        }
        // Added only while detached, so each later call just updates the text. For example, 15
        // gives the configured label followed by " | 15秒".
        if (mAdVideoCountDown.getParent() == null) {
            addView(mAdVideoCountDown);
        }
        mAdVideoCountDown.setText(Cinema.getVideoConfig().getAdCountdownLabel() + " | " + totalPiontStamp + "秒");
        isShowCountdownAdView = true;
    }

    public void hideAdCountDown() {
        isShowCountdownAdView = false;
        if (mAdVideoCountDown != null) {
            removeView(mAdVideoCountDown);
        }
    }

    /**
     * ViewGroup routes addView(View) and addView(View, LayoutParams) here, so every tip passes
     * through this override. The child is first removed from its old parent. When that parent is
     * this view, the removeView override clears mCurrentTips if it held this child, so re-adding
     * the current tip does not hide it. Otherwise a new tip hides and removes the previous one,
     * then takes its place and its screen-mode style.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        ViewGroup parent = (ViewGroup) child.getParent();
        if (parent != null) {
            parent.removeView(child);
        }
        super.addView(child, index, params);
        if (child instanceof iVideoTipView) {
            if (mCurrentTips != null) {
                mCurrentTips.hide();
                removeView((View) mCurrentTips);
            }

            mCurrentTips = (iVideoTipView) child;
            if (isFull) {
                mCurrentTips.fullStyle();
            } else {
                mCurrentTips.normalStyle();
            }
        }
    }

    /**
     * Only this overload clears mCurrentTips; other ViewGroup removal methods leave it set.
     */
    @Override
    public void removeView(View view) {
        if (view == mCurrentTips) {
            mCurrentTips = null;
        }
        super.removeView(view);
    }

    private boolean isFull;

    /**
     * isFull is set at once, so tips added later get full style from addView. The current tip and
     * logo are restyled only when the posted runnable runs.
     */
    public void onFull() {
        isFull = true;
        post(new Runnable() {
            @Override
            public void run() {
                if (mCurrentTips != null) {
                    mCurrentTips.fullStyle();
                    CinemaLog.e(CinemaVideoView.this, "onFull:" + mCurrentTips.getClass().getSimpleName());
                }
                if (mCurrentLogo != null) {
                    mCurrentLogo.fullStyle();
                    CinemaLog.e(CinemaVideoView.this, "onFull:" + mCurrentLogo.getClass().getSimpleName());
                }
            }
        });

    }

    public void onExitFull() {
        isFull = false;
        post(new Runnable() {
            @Override
            public void run() {
                if (mCurrentTips != null) {
                    CinemaLog.e(CinemaVideoView.this, "onExitFull:" + mCurrentTips.getClass().getSimpleName());
                    mCurrentTips.normalStyle();
                }
                if (mCurrentLogo != null) {
                    CinemaLog.e(CinemaVideoView.this, "onExitFull:" + mCurrentLogo.getClass().getSimpleName());
                    mCurrentLogo.normalStyle();
                }
            }
        });
    }

    public boolean isShowPauseAdImage() {
        return isShowPauseAdImage;
    }


    public boolean isShowCountDownAdView() {
        return isShowCountdownAdView;
    }

    /**
     * The pause ad image never counts as a tip, and a tracked tip that is not on screen yields
     * false.
     */
    public boolean isTipsShown() {
        return mCurrentTips != null
                && !(mCurrentTips instanceof PauseAdImageView)
                && ((View) mCurrentTips).isShown();
    }
}
