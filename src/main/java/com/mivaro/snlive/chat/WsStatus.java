/*
 * Connection states that WsConnection reports to its status listener as the socket changes.
 */
package com.mivaro.snlive.chat;

public enum WsStatus{
	CONNECTED,DISCONNECTED,RECONNECTING,EXCEPTION,FAILURE
}
