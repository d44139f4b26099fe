/*
 * Integer codes written into key log fields. Log types go to t; terminal, app name, APK and device
 * codes go to the common fields; control, network, start and exit codes go to per-log fields.
 * Codes within a group are distinct, and the number is what is sent.
 */
package com.zalnera.tvbip.keylog;

public final class BipKeyLogConstant
{
    /**
     * Only LOG_TYPE_APPSTARTUP and LOG_TYPE_APPEXIT are registered in BipKeyLogFactory's table.
     * Any other type needs addKeyLogType before createKeyLog can build it.
     */
    public static final int LOG_TYPE_ACTIVATE = 1;// 设备激活
    public static final int LOG_TYPE_DEVICEON = 2;// 设备启动
    public static final int LOG_TYPE_DEVICEOFF = 3;// 设备关闭
    public static final int LOG_TYPE_APPEXIT = 4;// 应用退出
    public static final int LOG_TYPE_MULTIPLAY = 5;// 多屏播放
    public static final int LOG_TYPE_LOCALPLAY = 6;// 本地播放
    public static final int LOG_TYPE_APPSTARTUP = 7;// 应用启动
    public static final int LOG_TYPE_USERACTION = 8;// 用户行为
    public static final int LOG_TYPE_USERLOGIN = 9;// 用户登陆

    /**
     * TERMINAL_TYPE_OTT is the manager's default terminal category, sent as the C field.
     */
    public static final int TERMINAL_TYPE_OTT = 11;// 终端类型OTT
    public static final int TERMINAL_TYPE_TVSPORTS = 20;// 终端类型TVSports

    public static final int APK_TYPE_NORMAL = 0;// APK类型正常版本
    public static final int APK_TYPE_CRACKED = 1;// APK类型破解版本

    /**
     * BipKeyLogUtil.getDeviceType chooses only among UNKNOWN, PPBOXMINI and PPBOX1S from Build.ID.
     * DEVICE_TYPE_SMARTTV is reached only through BipKeyLogManager.setDeviceType.
     */
    public static final int DEVICE_TYPE_UNKNOWN = 0;// 盒子类型未知
    public static final int DEVICE_TYPE_PPBOXMINI = 1;// 盒子类型ppboxmini
    public static final int DEVICE_TYPE_PPBOX1S = 2;// 盒子类型ppbox1s
    public static final int DEVICE_TYPE_SMARTTV = 3;

    public static final int CONTROL_TYPE_REMOTE_CONTROL = 0;// 控制类型遥控器
    public static final int CONTROL_TYPE_TOUCH_PAD = 1;// 控制类型touchpad
    public static final int CONTROL_TYPE_CELL_PHONE = 2;// 控制类型手机

    /**
     * Returned by BipKeyLogUtil.getNetworkType and sent as the at field. NETWORK_TYPE_OTHER means
     * some network is available but neither of the two specific types checked there is.
     */
    public static final int NETWORK_TYPE_NONE = 0;// 断网
    public static final int NETWORK_TYPE_ETHERNET = 1;// 有线连接
    public static final int NETWORK_TYPE_WIFI = 2;// 无线连接
    public static final int NETWORK_TYPE_OTHER = 100;// 其它

    public static final int STARTUP_TYPE_NORMAL = 0;// 正常启动
    public static final int STARTUP_TYPE_WAKEUP = 1;// 休眠唤醒

    /**
     * PassportInfo.userMode starts at -1, which equals USER_MODE_UNKNOWN. The codes are not in
     * name order: UNREAL is 1 and REAL is 2, with the FORCE values set apart at 10 and 11.
     */
    public static final int USER_MODE_UNKNOWN = -1;// 未知
    public static final int USER_MODE_BLACKLIST = 0;// 黑
    public static final int USER_MODE_REAL = 2;// 真
    public static final int USER_MODE_WHITELIST = 3;// 白
    public static final int USER_MODE_UNREAL = 1;// 假
    public static final int USER_MODE_FORCE_NORMAL = 10; // 强制着为 USER_MODE_UNREAL
    public static final int USER_MODE_FORCE_REAL = 11;// 强制着为USER_MODE_REAL

    public static final int START_RESULT_OK = 0; // 启动成功
    public static final int START_RESULT_FAIL = 1;// 启动失败

    /**
     * BipKeyLogUtil.getRomType chooses among these from the ro.build.id prefix, and ROM_TYPE_M8 is
     * the fallback for any prefix matching neither of the other two.
     */
    public static final int ROM_TYPE_M3 = 1;// rom 类型为m3
    public static final int ROM_TYPE_MX = 2;// rom 类型为mx
    public static final int ROM_TYPE_M8 = 3;// rom 类型为m8

    /**
     * System property key that BipKeyLogUtil.getRomChannel reads by reflection.
     */
    public static final String CHANNEL_PATH = "ro.product.channel";// 打包版本渠道号路径

    public static final int APP_CATEGORY_VEDIO_REC = 1;// 推荐类
    public static final int APP_CATEGORY_VEDIO = 2;// 视频类
    public static final int APP_CATEGORY_OTHER = 3;// 其他类
    public static final int APP_CATEGORY_MYAPP = 4;// 我的应用
    public static final int APP_CATEGORY_SETTING = 5;// 设置

    public static final int APP_NAME_LAUNCHER = 1;// 程序名称TVLauncher
    public static final int APP_NAME_TVPLAYER = 2;// 程序名称TVPlayer
    public static final int APP_NAME_TVMARKET = 3;// 程序名称TVMarket
    public static final int APP_NAME_TVPHOTO = 4;// 程序名称TVPhoto
    public static final int APP_NAME_ATV = 5; // 程序名称ATV
    public static final int APP_NAME_PPCONTROL = 6;
    public static final int APP_NAME_SETTING = 7;// 程序名称setting
    public static final int APP_NAME_TVSPORTS = 9;// 程序名称TVSPORTS
    public static final int APP_NAME_OTHERS = 100;

    public static final int MULTI_PLAY_DLNA = 1;
    public static final int MULTI_PLAY_AIRPLAY = 2;

    /**
     * Values for BipKeyLogExit.setStatus, sent as its k field. An exit log whose status is never
     * set reports 0, the EXIT_NORMAL value.
     */
    public static final int EXIT_NORMAL = 0;
    public static final int EXIT_ABNORMAL = 1;
}
