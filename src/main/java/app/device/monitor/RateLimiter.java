/*
 * Allows one call per key per interval and records each key's last accepted time in a shared
 * static map.
 */
package app.device.monitor;

import java.util.HashMap;

/**
 * 限速工具
 */
public class RateLimiter {

    public static final HashMap<String, Long> lastCallTimes = new HashMap<>();

    /**
     * 是否可用
     *
     * @param key      调用标识
     * @param interval 间隔时间
     * @return true:可用，else:不可用
     */
    public static boolean tryAcquire(String key, long interval) {
        boolean result = false;
        if (key == null) {
            return false;
        }
        Long last = lastCallTimes.get(key);
        // Rejected calls do not refresh the timestamp; with interval 1000, calls at 0, 800 and
        // 1001 ms give true, false, true, and a call exactly 1000 ms later is still refused.
        if (last == null || System.currentTimeMillis() - last > interval) {
            lastCallTimes.put(key, System.currentTimeMillis());
            result = true;
        }
        return result;
    }
}
