/*
 * Receives each valid Result that the ParseManager delivers.
 */
package com.mivaro.snlive.chat.parse;

public interface MsgCallBack {
    void getMsg(Result result);
}
