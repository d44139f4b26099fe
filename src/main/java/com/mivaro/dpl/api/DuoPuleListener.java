/*
 * Single-method callback to which ConsoleMsg events are passed.
 */
package com.mivaro.dpl.api;

public interface DuoPuleListener {
    void onConsoleMessage(ConsoleMsg message);
}
