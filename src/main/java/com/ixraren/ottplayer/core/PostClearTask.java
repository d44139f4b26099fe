/*
 * Control-thread step after a surface reset; it forwards the work to the video view's thread
 * through ClearPlayerAfterReset.
 */
package com.ixraren.ottplayer.core;

class PostClearTask implements Runnable {

    final SurfaceResetTask task;

    PostClearTask(SurfaceResetTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.controller.videoView.post(new ClearPlayerAfterReset(this));
    }
}
