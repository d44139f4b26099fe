/*
 * Places a logo over a video container, sized from a width and height in a 1920 by 1080 design
 * space and positioned by x and y fractions of the container. show() computes the scaled box,
 * loads the image with Glide at that size, and adds or resizes this view in the parent.
 * normalStyle() and fullStyle() rerun show() with the last bean while the logo is visible, so it
 * follows container size changes. hide() clears the image and makes the view invisible, which also
 * stops later style changes from reshowing it.
 */
package com.sn.ott.cinema.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bumptech.glide.Glide;
import com.sn.ott.cinema.R;
import com.sn.ott.cinema.databean.LiveLogoBean;
import com.sn.ott.cinema.utils.CinemaLog;

public class LiveLogoView extends AppCompatImageView implements iVideoLogoView {
    private LiveLogoBean mLiveLogoBean;

    public LiveLogoView(Context context) {
        super(context);
    }

    public LiveLogoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveLogoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void normalStyle() {
        CinemaLog.e("normalStyle:" + getVisibility());
        if (this.getVisibility()==View.VISIBLE) {
            show((ViewGroup) this.getParent(), mLiveLogoBean);
        }
    }

    @Override
    public void fullStyle() {
        CinemaLog.e("fullStyle:" + getVisibility());

        if (this.getVisibility()==View.VISIBLE) {
            show((ViewGroup) this.getParent(), mLiveLogoBean);
        }
    }

    @Override
    public void hide() {
        Glide.clear(this);
        setVisibility(View.INVISIBLE);
    }

    public void show(ViewGroup parentView, LiveLogoBean liveLogoBean) {
        if (parentView == null || liveLogoBean == null || liveLogoBean.getData() == null)
            return;


        mLiveLogoBean = liveLogoBean;
        int width = 0;
        try {
            // A missing or unparseable value falls through to zero, which the check below replaces
            // with the default 392 by 182 box.
            width = Integer.valueOf(liveLogoBean.getData().getWidth());
        } catch (Exception e) {

        }

        if (width <= 0) {
            width = 392;
        }

        int height = 0;

        try {
            height = Integer.valueOf(liveLogoBean.getData().getHeight());
        } catch (Exception e) {

        }

        if (height <= 0) {
            height = 182;
        }


        // Scaling uses the parent's current size. For example, a 392-wide logo in a 960-wide
        // parent becomes 196, and a parent that has not been laid out yet gives 0.
        int scalewidth = width * parentView.getWidth() / 1920;
        int scaleheight = height * parentView.getHeight() / 1080;
        float xRatio = 0;
        float yRatio = 0;
        // xRatio is parsed first. If it fails, both ratios stay 0; if only yRatio fails, x keeps
        // its value and y stays 0, pinning the logo to that edge.
        try {
            xRatio = Float.valueOf(liveLogoBean.getData().getXRatio());
            yRatio = Float.valueOf(liveLogoBean.getData().getYRatio());
        } catch (Exception e) {
        }
        float scaleX = xRatio * parentView.getWidth();
        float scaleY = yRatio * parentView.getHeight();

        CinemaLog.e("LiveLogoView", "show png with x " + scaleX + "\ty " + scaleY + "\twidth " + scalewidth + "\theight " + scaleheight);
        // An empty URL shows the bundled default logo instead.
        if (TextUtils.isEmpty(liveLogoBean.getData().getUrl())) {

            Glide.with(getContext())
                    .load(Integer.valueOf(R.drawable.vod_logo_default))
                    .override(scalewidth,scaleheight).into(this);
        } else {
            Glide.with(getContext())
                    .load(liveLogoBean.getData().getUrl())
                    .override(scalewidth,scaleheight)
                    .into(this);
        }
        // When unattached, the view is added at index 1, so it draws above the parent's first
        // child; when already attached, only its size is updated.
        if (this.getParent() == null) {
            parentView.addView(this, 1, new ViewGroup.LayoutParams(scalewidth, scaleheight));
        } else {
            ViewGroup.LayoutParams params = getLayoutParams();
            if (params == null) {
                params = new FrameLayout.LayoutParams(scalewidth, scaleheight);
            } else {
                params.width = scalewidth;
                params.height = scaleheight;
            }
            setLayoutParams(params);
        }
        setX(scaleX);
        setY(scaleY);
        setVisibility(View.VISIBLE);
    }
}
