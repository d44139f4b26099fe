/*
 * Names each new thread with a running counter followed by a one-shot name that is set just before
 * the thread is created.
 */
package com.sn.ott.cinema.utils;

import java.util.concurrent.ThreadFactory;

public class CinemaThreadFactoryImp implements ThreadFactory {
    private int counter = -1;
    private String mNextTreadName;

    @Override public Thread newThread(Runnable r) {
        Thread thread = new Thread(r, counter + mNextTreadName);
        counter++;
        // Clearing the name makes it apply to one thread only.
        mNextTreadName = "";
        return thread;
    }

    public void setNextTreadName(String treadName) {
        mNextTreadName = treadName;
    }
}
