/*
 * Runs on the video view's thread after a detach: it clears PlayerManager's current player, then
 * queues a preload of the program the detach carried.
 */
package com.ixraren.ottplayer.core;

import com.ixraren.protocols.iplayer.IPlayer;

class ClearPlayerAfterDetach implements Runnable {

    final DetachPlayerTask detachTask;

    ClearPlayerAfterDetach(DetachPlayerTask detachTask) {
        this.detachTask = detachTask;
    }

    @Override
    public void run() {
        detachTask.controller.player.setPlayer((IPlayer) null);
        detachTask.controller.postPreload(detachTask.info);
    }
}
