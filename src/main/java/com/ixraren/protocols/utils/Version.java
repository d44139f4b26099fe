/*
 * Holds compile-time constants describing the library build: its version name, internal build
 * code, build type, library name and boolean build flags.
 */
package com.ixraren.protocols.utils;

public class Version {

    /**
     * 播放库版本号
     */
    public static final String vername = "6.0.1.41-develop-OTTPLAYER-MAIN-SNAPSHOT";

    /**
     * 库内部BUILD版本号
     */
    public static final int versionCode = 50125;
    public static final boolean FAKE = false;
    public static final boolean isRelease = true;
    public static final boolean API_ENV = true;
    public static final String buildType = "release";
    public static final String name = "ottplayerlib";


}
