/*
 * Forwards custom events to a reporting method held by reflection, logging each call under the
 * "SSA" tag. The call happens only when both reportClass and reportMethod are set; otherwise
 * reportCustomEvent does nothing.
 */
package com.mivaro.dnscache.resolver2;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * <p>
 * 采用反射 API 调用SDK上报接口
 * </p>
 * 
 */

public final class EventReporter {

    /** SDK上报类 */
    private static Class reportClass;

    private static Method reportMethod;

    public static ConcurrentHashMap cache = new ConcurrentHashMap();


    /**
     * 打点上报
     * 
     * @param eventName 打点事件名称
     * @param data 上报的自定义的事件信息
     */
    public static void reportCustomEvent(String eventName, Map data) {
        if ((reportClass != null) && reportMethod != null) {
            try {
                HttpDnsUtils.debugWithTag(
                        "SSA",
                        "setCustomEvent...eventName = " + eventName);
                // Invoked with a null target, so the bound method must be static and take the
                // event name and the map in that order. Every reflection failure is logged and
                // swallowed.
                reportMethod.invoke(null, eventName, data);
            } catch (IllegalAccessException e) {
                HttpDnsUtils.errorWithTag("SSA",
                        "setCustomEvent IllegalAccessException occurred");
            } catch (IllegalArgumentException e) {
                HttpDnsUtils.errorWithTag("SSA",
                        "setCustomEvent IllegalArgumentException occurred");
            } catch (InvocationTargetException e) {
                HttpDnsUtils.errorWithTag("SSA",
                        "setCustomEvent InvocationTargetException occurred");
            } catch (Exception e) {
                HttpDnsUtils.errorWithTag("SSA",
                        "setCustomEvent invoke failure." + e);
            }
        }
    }

}
