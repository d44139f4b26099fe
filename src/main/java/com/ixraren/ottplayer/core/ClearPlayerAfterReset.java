/*
 * Last step of the surface-reset chain: on the video view's thread it drops PlayerManager's player
 * and queues a preload of the program held by the originating SurfaceResetTask.
 */
package com.ixraren.ottplayer.core;

import com.ixraren.protocols.iplayer.IPlayer;

class ClearPlayerAfterReset implements Runnable {

    final PostClearTask postTask;

    ClearPlayerAfterReset(PostClearTask postTask) {
        this.postTask = postTask;
    }

    @Override
    public void run() {
        postTask.task.controller.player.setPlayer((IPlayer) null);
        postTask.task.controller.postPreload(postTask.task.info);
    }
}
