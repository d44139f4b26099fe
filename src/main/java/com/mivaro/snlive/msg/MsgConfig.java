/*
 * Holds the request parameter keys and type codes used when building the config request, the
 * default retry delays, and a singleton wrapping a string map of extra settings.
 */
package com.mivaro.snlive.msg;

import android.text.TextUtils;


import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MsgConfig {
    public static final String APPID = "appId";
    public static final String TOKEN = "token";
    public static final String TYPE = "type";
    public static final String GROUP = "group";
    public static final String DEVICEID = "deviceId";
    public static final String VERSION_ID = "sdkVersion";
    public static final String DEVICE = "device";
    public static final String ROOMID = "roomId";
    public static final int TYPE_DEFAULT = 1;//默认
    public static final int TYPE_ROOM = 2;//房间
    public static final int TYPE_SIGNAL = 3;//单播


    /**
     * The retry delays LzMsgService uses for the config request; Arrays.asList makes the list
     * fixed-size.
     */
    public static List<Integer> DEF_RETRY_TIME = Arrays.asList(0, 1, 4, 10, 20, 30);

    private final Map<String, String> CONFIG_MAP = new HashMap<>();

    private static final MsgConfig INSTANCE = new MsgConfig();

    public static MsgConfig instance() {
        return INSTANCE;
    }

    /**
     * Empty or null keys are ignored, and it returns the same instance so calls can be chained.
     */
    public MsgConfig config(String key, String value) {
        if (!TextUtils.isEmpty(key)) {
            CONFIG_MAP.put(key, value);
        }
        return this;
    }

    public void setDebug(boolean debug) {
    }
}
