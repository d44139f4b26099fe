/*
 * Receives parse counts and message queue sizes for logging.
 */
package com.mivaro.snlive.chat.parse;

public interface ParseLogger {
    void parseCount(int count);

    void msgQueueSize(int size);
}
