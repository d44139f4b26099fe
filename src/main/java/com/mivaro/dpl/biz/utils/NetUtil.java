/*
 * Declares no fields or methods.
 */
package com.mivaro.dpl.biz.utils;

public class NetUtil {
}
