/*
 * Image view that overlays a logo on a video container, placed and sized as fractions of that
 * container. show(viewGroup, bean) picks placement from the bean's logo, its innerLogoObj, or
 * fixed defaults, and stores it in fields. show(viewGroup) turns those ratios into pixels, loads
 * the configured logo URL or a bundled drawable with Glide, and adds or resizes itself in the
 * container. normalStyle() and fullStyle() rerun show() with the current parent while visible, so
 * a resized container gets a new layout. hide() makes the view invisible and clears the Glide
 * load.
 */
package com.sn.ott.cinema.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bumptech.glide.Glide;
import com.ixraren.ottplayer.entity.play.PPMediaSourceBean;
import com.sn.ott.cinema.Cinema;
import com.sn.ott.cinema.R;
import com.sn.ott.cinema.databean.VodLogoBean;
import com.sn.ott.cinema.utils.CinemaLog;

public class VodLogoView extends AppCompatImageView implements iVideoLogoView {

    private int mCarouselCurtainIndex = -1;

    //实际的x轴坐标比例（0~1）
    private double logoXRatio;

    //实际的y轴坐标比例（0~1）
    private double logoYRatio;

    //0:左上角对齐
    //1:右上角对齐
    private int mAlignType;

    //logo类型（0，1）
    private int mLogoType;

    /**
     * Logo size as fractions of the container width and height, set only for inner logos and used
     * when mLogoType is 0.
     */
    private double awidth;
    private double aheight;

    private PPMediaSourceBean.InnerLogoObj mInnerLogoObj;

    public VodLogoView(Context context) {
        super(context);
    }

    public VodLogoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VodLogoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void normalStyle() {
        CinemaLog.e("normalStyle:" + getVisibility());

        if (getVisibility() == View.VISIBLE) {
            // If the view has no parent, show(null) does nothing.
            show((ViewGroup) getParent());
        }
    }

    @Override
    public void fullStyle() {
        CinemaLog.e("fullStyle:" + getVisibility());

        if (getVisibility() == View.VISIBLE) {
            show((ViewGroup) getParent());
        }
    }

    @Override
    public void hide() {
        setVisibility(View.INVISIBLE);
        Glide.clear(this);
    }

    public void show(final ViewGroup viewGroup, PPMediaSourceBean ppMediaSourceBean) {
        if (ppMediaSourceBean != null) {
            if (ppMediaSourceBean.logo != null) {
                // For a right-aligned logo the stored x ratio marks the right edge, 1 - ax (ax
                // 0.05 gives 0.95). show() later subtracts the width.
                logoYRatio = ppMediaSourceBean.logo.getAy();

                mLogoType = 1;

                if ("lefttop".equals(ppMediaSourceBean.logo.getAlign())) {
                    logoXRatio = ppMediaSourceBean.logo.getAx();
                    mAlignType = 0;
                } else {
                    mAlignType = 1;
                    logoXRatio = 1 - ppMediaSourceBean.logo.getAx();
                }

                Log.d("VodLogoView", "logo show with ax " + logoXRatio + "\tay " + logoYRatio);
            } else if (ppMediaSourceBean.innerLogoObj != null) {
                // 内嵌logo的位置与大小按1920*1080的比例进行偏移修正
                logoYRatio = ppMediaSourceBean.innerLogoObj.innerLogo_ay - 1.0f / 27;
                // At 1920*1080 the shifts are 1/27 = 40 px up, re-added 1/54 = 20 px when the
                // result goes negative; ay 0.01 still ends near -0.0085.
                if (logoYRatio < 0)
                    logoYRatio += 1.0f / 54;
                // The size grows by 1/24 of 1920 and 1/13.5 of 1080, which is 80 px each way.
                awidth = ppMediaSourceBean.innerLogoObj.innerLogo_awidth + 1.0f / 24;
                aheight = ppMediaSourceBean.innerLogoObj.innerLogo_aheight + 1.0f / 13.5f;

                mLogoType = 0;

                if ("righttop".equals(ppMediaSourceBean.innerLogoObj.innerLogo_align)) {
                    // Either branch moves the marked edge 1/48 of the width, 40 px at 1920, toward
                    // the left.
                    logoXRatio = 1 - ppMediaSourceBean.innerLogoObj.innerLogo_ax - 1.0f / 48;
                    mAlignType = 1;
                } else {
                    logoXRatio = ppMediaSourceBean.innerLogoObj.innerLogo_ax - 1.0f / 48;
                    mAlignType = 0;
                }

                Log.d("VodLogoView", "innerlogo show with ax " + logoXRatio + "\tay " + logoYRatio);
            } else {
                // This branch leaves mLogoType and the inner sizes as an earlier call set them;
                // mLogoType starts at 0.
                logoXRatio = 0.947;
                logoYRatio = 0.0333;
                mAlignType = 1;

                Log.d("VodLogoView", "default show with ax " + logoXRatio + "\tay " + logoYRatio);
            }

            show(viewGroup);
        }
    }

    public void show(final ViewGroup viewGroup) {
        Log.d("VodLogoView", "show with ax " + logoXRatio + "\tay " + logoYRatio + "\tcurtain index is " + mCarouselCurtainIndex);

        if (viewGroup != null) {
            VodLogoBean vodLogo = Cinema.getRemoteConfig().getVodLogoBean();

            int width = 0, height = 0;
            // Inner logos are sized from the container; awidth 0.1 + 1/24 ≈ 0.1417 times a 1280 px
            // width gives 181 px.
            if (mLogoType == 0) {
                width = (int) (awidth * viewGroup.getWidth());
                height = (int) (aheight * viewGroup.getHeight());
            } else {
                // Without remote config the call returns before any load or layout change, so
                // earlier placement stays.
                if (vodLogo == null || vodLogo.getData() == null) {
                    return;
                }
                //根据1920*1080大小，按比例进行换算
                width = vodLogo.getData().getWidth() * viewGroup.getWidth() / 1920;
                height = vodLogo.getData().getHeight() * viewGroup.getHeight() / 1080;
            }

            double show_x = logoXRatio * viewGroup.getWidth();
            // Right alignment turns the right-edge ratio into a left coordinate: 0.95 * 1280 =
            // 1216, minus a 128 px width gives 1088.
            if (1 == mAlignType) {
                show_x -= width;
            }

            double show_y = logoYRatio * viewGroup.getHeight();

            Log.d("VodLogoView", "show png with x " + show_x + "\ty " + show_y + "\twidth " + width + "\theight " + height);

            // Inner logos also load the configured URL when one exists; the bundled drawable is
            // used only when no URL is configured. override() loads the image at the computed
            // pixel size.
            if (vodLogo != null && vodLogo.getData() != null && !TextUtils.isEmpty(vodLogo.getData().getUrl())) {
                Glide.with(getContext()).load(vodLogo.getData().getUrl()).override(width, height).into(this);
            } else {
                Glide.with(getContext()).load(R.drawable.vod_logo_default).override(width, height).into(this);
            }

            if (getParent() == null) {
                // Index 1 puts the logo above the container's first child. addView throws if the
                // container has no children yet.
                viewGroup.addView(this, 1, new FrameLayout.LayoutParams(width, height));
            } else {
                ViewGroup.LayoutParams lp = getLayoutParams();
                if (lp == null) {
                    // A view with a parent but no params gets new FrameLayout params.
                    lp = new FrameLayout.LayoutParams(width, height);
                } else {
                    lp.width = width;
                    lp.height = height;
                }

                setLayoutParams(lp);
            }

            // setX/setY place the view at absolute coordinates inside the parent, on top of
            // whatever its layout params give.
            setX((float) show_x);
            setY((float) show_y);
            setVisibility(VISIBLE);
        }
    }
}
