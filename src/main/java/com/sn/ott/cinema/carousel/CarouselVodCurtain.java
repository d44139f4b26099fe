/*
 * Full-screen VOD curtain that returns to a CarouselCurtain. When the base curtain does not
 * consume back, or playback completes, it removes the current curtain through the cinema staff and
 * resumes the carousel curtain.
 */
package com.sn.ott.cinema.carousel;

import android.content.Context;

import com.ixraren.protocols.iplayer.MediaPlayInfo;
import com.sn.ott.cinema.Cinema;
import com.sn.ott.cinema.curtain.VodCurtain;

public class CarouselVodCurtain extends VodCurtain {
    private CarouselCurtain mCarouselCurtain;

    public CarouselVodCurtain(Context context, CarouselCurtain curtain) {
        super(context);
        this.mCarouselCurtain = curtain;
        isFullModel = true;
    }

    @Override
    public boolean onBackPressed() {
        if (!super.onBackPressed()) {
            back2Carousel();
        }
        // Back always counts as handled, because an unconsumed press returns to the carousel.
        return true;
    }

    @Override
    public void onCompleted(MediaPlayInfo mediaPlayInfo) {
        super.onCompleted(mediaPlayInfo);
        // Posted so the switch runs after the completion callback has finished.
        mCurtainView.post(new Runnable() {
            @Override
            public void run() {
                back2Carousel();
            }
        });
    }

    public void back2Carousel() {
        Cinema.getCinemaStaff().remove();
        mCarouselCurtain.resumeFromLookBack();
    }
}
