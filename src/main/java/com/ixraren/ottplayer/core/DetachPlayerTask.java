/*
 * Posted to the control handler by popAll; on the control thread it hops to the video view's
 * thread through ClearPlayerAfterDetach, carrying the controller and the new program.
 */
package com.ixraren.ottplayer.core;

import com.ixraren.protocols.iplayer.MediaPlayInfo;

class DetachPlayerTask implements Runnable {

    final ProgramController controller;
    final MediaPlayInfo info;

    DetachPlayerTask(ProgramController controller, MediaPlayInfo info) {
        this.controller = controller;
        this.info = info;
    }

    @Override
    public void run() {
        controller.videoView.post(new ClearPlayerAfterDetach(this));
    }
}
