/*
 * Lazily creates one process-wide registry that supplies the EventHandler class which
 * EventDispatcher instantiates.
 */
package com.mivaro.snlive;

import com.mivaro.snlive.event.EventHandler;

public class LogHandlerRegistry {

    private static LogHandlerRegistry instance;
    private Class<? extends EventHandler> handlerClass;

    public static LogHandlerRegistry getInstance() {
        // Locking the class object on every call makes the null check and the creation atomic
        // across threads.
        synchronized (LogHandlerRegistry.class) {
            if (instance == null) {
                instance = new LogHandlerRegistry();
            }
            return instance;
        }
    }

    public Class<? extends EventHandler> getHandlerClass() {
        return handlerClass;
    }
}
