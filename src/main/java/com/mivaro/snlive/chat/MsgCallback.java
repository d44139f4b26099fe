/*
 * Callback that hands a receiver the text of a chat message as a string.
 */
package com.mivaro.snlive.chat;

/**
 * 聊天消息回调
 */
public interface MsgCallback {
	public void onTextMessage(String text);
}
