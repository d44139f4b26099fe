package com.mivaro.snlive.chat.parse;

/**
 * 消息解析封装item
 *
 * @param <M> 消息解析时后生成的Bean
 */
public class ParseItem<M> {
    /**
     * 消息类型
     */
    public String type;
    /**
     * 消息字符串
     */
    public String rawString;

    /**
     * Used when model is null; a String goes through parseRawString.
     */
    public Object rawObject;//原始对象

    /**
     * 消息是本地消息
     */
    public boolean isLocal;

    /**
     * 解析之后的Model
     */
    public M model;
}
