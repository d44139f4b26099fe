/*
 * Parser whose model is the raw string itself, unchanged.
 */
package com.mivaro.snlive.chat.parse;

public class RawParse extends BaseParser<String> {
    @Override
    protected String parseRawString(String raw) {
        return raw;
    }
}
