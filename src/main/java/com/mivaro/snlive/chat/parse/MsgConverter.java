/*
 * Rewrites an item whose type equals getSrcType before a parse method is chosen for it.
 */
package com.mivaro.snlive.chat.parse;

/**
 * 消息类型转换
 */
public interface MsgConverter {
    ParseItem convert(ParseItem item);

    String getSrcType();
}
