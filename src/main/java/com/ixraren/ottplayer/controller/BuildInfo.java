/*
 * Compile-time constants describing this library build: package, build type, debug switch, version
 * fields, timestamp and module name, all static final.
 */
package com.ixraren.ottplayer.controller;

/**
 * Stores information about the build.
 */
public final class BuildInfo {
    public static final String LIBRARY_PACKAGE_NAME = "com.ixraren.ottplayer.controller";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = -1;
    public static final String VERSION_NAME = "";
    public static final String BUILD_TIME = "2020-08-18 16:22:46";
    public static final String MODULE_NAME = "ottplayerlib";
}
