/*
 * Renders video on a TextureView and reshapes its measured size to the video's width-to-height
 * ratio. It turns the SurfaceTexture lifecycle into a Surface and hands that Surface to a single
 * SurfaceEventCallback on creation, on size change and on destruction, and it reports window
 * visibility changes to an optional listener. setAspectRatio and setResizeMode request a new
 * layout. onMeasure then compares the video ratio with the view ratio, shrinks one side in fit
 * mode when they differ by more than 1 percent, and posts the outcome to an AspectRatioListener
 * through a dispatcher that merges repeated updates into one.
 */
package com.ixraren.protocols.iplayer;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import com.ixraren.protocols.utils.LogUtils;

public class RatioTextureView extends TextureView
        implements IResizeModeView {

    private static final float MAX_ASPECT_RATIO_DEFORMATION_FRACTION = 0.01F;
    private com.ixraren.protocols.iplayer.ResizeMode resizeMode;
    /**
     * Width divided by height of the video; a zero or negative value makes onMeasure keep the
     * normal measured size.
     */
    private float videoAspectRatio;
    private AspectRatioListener aspectRatioListener;
    /**
     * Surface wrapping the current SurfaceTexture; it is replaced on each available or size-change
     * callback and cleared on destroy.
     */
    private Surface mSurface;
    private SurfaceEventCallback mCallback;
    private final AspectRatioUpdateDispatcher aspectRatioUpdateDispatcher;
    private OnSurfaceInVisibleListener lis;

    @Override
    public Surface getSurfaceTarget() {
        // Builds the Surface lazily when a texture already exists but none is stored yet; returns
        // null before the texture is available.
        if (mSurface == null && getSurfaceTexture() != null) {
            mSurface = new Surface(getSurfaceTexture());
        }
        return mSurface;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setOnSurfaceInVisibleListener(OnSurfaceInVisibleListener lis) {
        this.lis = lis;
    }

    @Override
    public void removeSurfaceInVisibleListener() {
        LogUtils.d("mp--", "clear onSurfaceInVisibleListener");
        this.lis = null;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        LogUtils.d("mp--", "sys_texture vis:" + visibility);
        super.onVisibilityChanged(changedView, visibility);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        LogUtils.d("mp--", "sys_texture window vis:" + visibility);
        if (this.lis != null) {
            this.lis.onSurfaceInVisible(visibility == 8);
        }
        super.onWindowVisibilityChanged(visibility);
    }

    public RatioTextureView(Context context) {
        this(context, null);
    }

    public RatioTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The default mode is full fill, and onMeasure does not change the size for it, because
        // its switch handles only RESIZE_MODE_FIT.
        this.resizeMode = com.ixraren.protocols.iplayer.ResizeMode.RESIZE_MODE_FULL_FILL;
        setDrawingCacheEnabled(true);
        setKeepScreenOn(true);
        this.aspectRatioUpdateDispatcher = new AspectRatioUpdateDispatcher();
        setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {


            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                LogUtils.d("mp--", "TextureView--onSurfaceTextureAvailable");
                mSurface = new Surface(surface);
                if ((mCallback != null)) {
                    mCallback.onCreate(mSurface);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                LogUtils.d("mp--", "textureView--onSurfaceTextureSizeChanged");
                // A new Surface is wrapped on every size change too, so onChange receives a fresh
                // object each time.
                mSurface = new Surface(surface);
                if (mCallback != null) {
                    mCallback.onChange(mSurface, width, height);
                }
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                LogUtils.d("mp--", "textureview--onSurfaceTextureDestroyed");
                // Clearing the Surface means getSurfaceTarget rebuilds one only once a texture
                // exists again; returning false leaves releasing the SurfaceTexture to code
                // outside the view.
                mSurface = null;
                if (mCallback != null) {
                    mCallback.onDestroy(null);
                }
                return false;
            }
        });
    }


    /**
     * Holds a single callback; a later call replaces the earlier one rather than adding to it.
     */
    public void addCallback(SurfaceEventCallback callback) {
        mCallback = callback;
    }

    public void setAspectRatio(float widthHeightRatio) {
        // Exact float comparison; setting the same ratio again skips the layout pass.
        if (this.videoAspectRatio != widthHeightRatio) {
            this.videoAspectRatio = widthHeightRatio;
            requestLayout();
        }
    }

    public void setAspectRatioListener(AspectRatioListener listener) {
        this.aspectRatioListener = listener;
    }


    public @ResizeMode
    com.ixraren.protocols.iplayer.ResizeMode getResizeMode() {
        return this.resizeMode;
    }

    public void setResizeMode(com.ixraren.protocols.iplayer.ResizeMode resizeMode) {
        if (this.resizeMode != resizeMode) {
            this.resizeMode = resizeMode;
            // The layout request is posted through the view's Handler, so it runs on the UI thread
            // even when the mode is changed from another thread.
            getHandler().post(new Runnable() {
                public void run() {
                    RatioTextureView.this.requestLayout();
                }
            });
        }
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures normally first, so the parent's constraints supply the starting width and
        // height.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (this.videoAspectRatio <= 0.0F) {
            return;
        }
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        float viewAspectRatio = width / (float) height;
        // Example: a 1920x1080 view has ratio 1.778; a 4:3 video (1.333) gives deformation 1.333 /
        // 1.778 - 1 = -0.25.
        float aspectDeformation = this.videoAspectRatio / viewAspectRatio - 1.0F;
        // 比例偏差在允许范围内时不调整尺寸
        if (Math.abs(aspectDeformation) <= 0.01F) {
            // Within tolerance no resize is applied, but the listener is still told both ratios,
            // with mismatch false.
            this.aspectRatioUpdateDispatcher.scheduleUpdate(this.videoAspectRatio, viewAspectRatio, false);
            LogUtils.d("mp--", "[RatioSurfaceView][onMeasure][abandon update with viewAspectRation:" + viewAspectRatio + ",videoAspectRatio:" + this.videoAspectRatio + "]");
        } else {
            switch (resizeMode) {
                case RESIZE_MODE_FIT:
                    // Positive deformation means the video is wider than the view, so the height
                    // shrinks: 1920 wide with a 2.35 video gives (int)(1920 / 2.35) = 817.
                    // Otherwise the width shrinks: 1080 high with 4/3f gives (int)(1080 *
                    // 1.3333334) = 1440.
                    if (aspectDeformation > 0.0F) {
                        height = (int) (width / this.videoAspectRatio);
                    } else {
                        width = (int) (height * this.videoAspectRatio);
                    }
                    break;
            }
            LogUtils.d("mp--", "[RatioSurfaceView][onMeasure][set surface with  width " + width + ",height:" + height + "]");
            this.aspectRatioUpdateDispatcher.scheduleUpdate(this.videoAspectRatio, viewAspectRatio, true);
            // Measures again with the adjusted width and height so that the final measured size
            // reflects them.
            super.onMeasure(View.MeasureSpec.makeMeasureSpec(width, 1073741824),
                    View.MeasureSpec.makeMeasureSpec(height, 1073741824));
        }
    }

    /**
     * Merges updates: only the first call before the posted run actually posts, and later calls
     * overwrite the values, so the listener receives only the latest ratios, once per pass of the
     * UI message loop.
     */
    private final class AspectRatioUpdateDispatcher
            implements Runnable {
        private boolean scheduled;
        private float targetAspectRatio;
        private float naturalAspectRatio;
        private boolean aspectRatioMismatch;

        public void scheduleUpdate(float targetAspectRatio, float naturalAspectRatio, boolean aspectRatioMismatch) {
            this.targetAspectRatio = targetAspectRatio;
            this.naturalAspectRatio = naturalAspectRatio;
            this.aspectRatioMismatch = aspectRatioMismatch;
            if (!this.scheduled) {
                this.scheduled = true;
                RatioTextureView.this.post(this);
            }
        }

        public void run() {
            // Cleared first, so an update scheduled from inside the listener posts a new run.
            this.scheduled = false;
            if (RatioTextureView.this.aspectRatioListener != null) {
                RatioTextureView.this.aspectRatioListener.onAspectRatioUpdated(this.targetAspectRatio, this.naturalAspectRatio, this.aspectRatioMismatch);
            }
        }
    }

    public static abstract interface AspectRatioListener {
        public abstract void onAspectRatioUpdated(float targetAspectRatio, float naturalAspectRatio, boolean aspectRatioMismatch);
    }

    public @interface ResizeMode {
    }
}
