/*
 * Callback that receives each WebSocket status change, including FAILURE when config loading
 * fails.
 */
package com.mivaro.snlive.msg;

import com.mivaro.snlive.chat.WsStatus;

/**
 * websocket 连接类型回调
 */

public interface WsConnectStatus {

    void onConnectStatusChanged(WsStatus wsStatus);

}
