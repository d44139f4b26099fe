/*
 * Defines integer codes for player failures: data-source read errors, empty play URLs and surface
 * timeouts.
 */
package com.ixraren.protocols.iplayer;

public class PlayerError {
    //数据源读取出错
    public static final int DATASOURCE_IO = 125;
    //播放地址空
    public static final int DATASOURCE_URL_NULL = 145;
    public static final int SURFACE_TIMEOUT = 138;
}
