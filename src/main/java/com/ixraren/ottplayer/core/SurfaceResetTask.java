package com.ixraren.ottplayer.core;

import com.ixraren.protocols.iplayer.MediaPlayInfo;

/**
 * Resets the surface on MTK devices before the new program is preloaded.
 */

class SurfaceResetTask implements Runnable {


    final ProgramController controller;
    final MediaPlayInfo info;

    SurfaceResetTask(ProgramController controller, MediaPlayInfo info) {
        this.controller = controller;
        this.info = info;
    }

    @Override
    public void run() {
        // Reset the surface first, then go through the control thread so work queued there runs
        // before the player is cleared.
        controller.videoView.resetSurface();
        controller.controlHandler.post(new PostClearTask(this));
    }
}
