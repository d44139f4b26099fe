/*
 * Player surface whose window attach, detach and visibility callbacks, and its setVisibility
 * calls, can be frozen with lockWindow and released with unlockWindow.
 */
package com.sn.ott.cinema.view;

import android.content.Context;
import android.util.AttributeSet;

import com.ixraren.protocols.iplayer.RatioSurfaceView;

public class CinemaSurfaceView extends RatioSurfaceView {

    /**
     * While true, each of the four overrides returns without calling super, so window changes and
     * visibility requests are ignored. A setVisibility made while locked is dropped, not replayed
     * on unlock.
     */
    private boolean lockWindow = false;

    public CinemaSurfaceView(Context context) {
        super(context);
    }

    public CinemaSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        if (!lockWindow) {
            super.onAttachedToWindow();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (!lockWindow) {
            super.onDetachedFromWindow();
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        if (!lockWindow) {
            super.onWindowVisibilityChanged(visibility);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        if (!lockWindow) {
            super.setVisibility(visibility);
        }
    }

    public void lockWindow() {
        lockWindow = true;
    }

    public void unlockWindow() {
        lockWindow = false;
    }
}
