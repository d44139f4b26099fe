/*
 * Process-wide singleton holding named boolean switches. setFlag ignores null or blank keys, and
 * getFlag returns false for any key that was never set.
 */
package com.mivaro.dnscache.resolver;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 全局开关配置
 */
public class SwitchConfig {
    private static SwitchConfig instance;
    private Map flags = new ConcurrentHashMap();

    public static SwitchConfig getInstance() {
        if (instance == null) {
            synchronized (SwitchConfig.class) {
                instance = new SwitchConfig();
            }
        }
        return instance;
    }

    public final void setFlag(String key, boolean value) {
        if (key != null && key.trim().length() != 0) {
            flags.put(key, value);
        }
    }

    public final boolean getFlag(String key) {
        return flags.containsKey(key) ? (Boolean) flags.get(key) : false;
    }

}
