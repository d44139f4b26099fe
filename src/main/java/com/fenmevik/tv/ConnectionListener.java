package com.fenmevik.tv;

/**
 * The interface for listening the connection of the menager
 */
public interface ConnectionListener {
    /**
     * Be called when manager connects to the remote service.
     */
    public void onConnected();

    /**
     * Be called when manager disconnects from the remote service.
     */
    public void onDisconnected();
}
