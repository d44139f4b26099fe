/*
 * Receives WsConnection status changes, called only when the status differs from the last one
 * delivered.
 */
package com.mivaro.snlive.chat;

public interface WsStatusListener {

	public void onWsStatusChange(WsStatus status);
}
