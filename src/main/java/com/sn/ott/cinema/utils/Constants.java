/*
 * Holds a single namespaced string constant, DEFAULT_FT.
 */
package com.sn.ott.cinema.utils;

public class Constants {
    public static final String DEFAULT_FT = "com.cinema.Constants.DEFAULT_FT";
}
