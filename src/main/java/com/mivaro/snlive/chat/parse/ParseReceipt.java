/*
 * Receives a body string during parsing; ParseManager passes it to the body extractor.
 */
package com.mivaro.snlive.chat.parse;

public interface ParseReceipt {
    void onParseReceipt(String body);
}
