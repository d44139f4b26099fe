/*
 * Publishes each log call as a LogEvent to java.util.Observer instances, and LogObserver
 * subclasses unpack the event into onLog(tag, message).
 */
package com.mivaro.snlive.logging;

import java.util.Observable;
import java.util.Observer;

public class ObservableLogger extends Observable {

    public void log(String tag, String msg) {
        // Observable delivers nothing unless setChanged() comes first, and notifyObservers clears
        // the flag again.
        setChanged();
        notifyObservers(new LogEvent(tag, msg));
    }

    /**
     * addObserver ignores an observer that is already registered, so registering twice does not
     * double the output.
     */
    public synchronized void registerObserver(LogObserver observer) {
        addObserver(observer);
    }

    public static abstract class LogObserver implements Observer {

        @Override
        public void update(Observable observable, Object data) {
            // Notifications that are not LogEvent instances are ignored.
            if (data instanceof LogEvent) {
                LogEvent event = (LogEvent) data;
                onLog(event.tag, event.message);
            }
        }

        public abstract void onLog(String tag, String msg);
    }

    /**
     * This is a non-static inner class, so each event keeps a reference to the logger that created
     * it.
     */
    public class LogEvent {

        public String tag;
        public String message;

        public LogEvent(String tag, String message) {
            this.tag = tag;
            this.message = message;
        }
    }

}
