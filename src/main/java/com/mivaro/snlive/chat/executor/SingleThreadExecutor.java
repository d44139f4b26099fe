/*
 * Runs submitted tasks one at a time, in submit order, on its own worker thread.
 */
package com.mivaro.snlive.chat.executor;

import java.util.concurrent.Executors;

public class SingleThreadExecutor extends ServiceExecutor {
    public SingleThreadExecutor() {
        setService(Executors.newSingleThreadExecutor());
    }
}
