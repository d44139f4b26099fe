/*
 * Marker type for what executors return from submit; it declares no methods.
 */
package com.mivaro.snlive.chat.executor;

public interface TaskHandle {
}
