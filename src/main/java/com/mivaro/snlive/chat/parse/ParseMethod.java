/*
 * Parses one item of the types it handles and reports results through the manager set on it.
 */
package com.mivaro.snlive.chat.parse;

public interface ParseMethod<M> {
    void parse(ParseItem<M> parseItem);

    void setParseManager(ParseManager parseManager);
}
