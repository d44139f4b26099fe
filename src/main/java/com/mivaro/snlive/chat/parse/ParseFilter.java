/*
 * Returns true for a message type that should be dropped before conversion and parsing.
 */
package com.mivaro.snlive.chat.parse;

public interface ParseFilter {
    boolean filter(String type);
}
