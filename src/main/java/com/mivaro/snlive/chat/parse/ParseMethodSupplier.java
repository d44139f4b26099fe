/*
 * Creates a parse method on demand and lists the message types that one method instance serves.
 */
package com.mivaro.snlive.chat.parse;

import java.util.List;

public interface ParseMethodSupplier {
    /**
     * 获取一个ParseMethod
     */
    ParseMethod createParseMethod();

    /**
     * 获取该ParseMethod所能处理的消息类型
     *
     * @return 每种消息类型都对应一个ParseMethod
     */
    List<String> getParseTypes();
}
