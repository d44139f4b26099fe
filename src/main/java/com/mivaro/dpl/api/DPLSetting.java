package com.mivaro.dpl.api;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * DuoPule SDK动态参数设置
 */
public abstract class DPLSetting {

    // App启动类型：冷启动
    public static final String APP_COLD_START = "0";

    // App启动类型：热启动
    public static final String APP_HOT_START = "1";

    // 设备类型：手机
    public static final String DEVICE_IS_MOBILE = "1";
    //智能电视

    public static final String DEVICE_IS_TV = "3";

    /**
     * <p>
     * 参数说明：APP的启动类型
     * <p>取    值：{@link #APP_COLD_START}/ {@link #APP_HOT_START}
     *
     * @see #APP_COLD_START
     * @see #APP_HOT_START
     */
    public abstract DPLSetting setStartType(String startType);

    /**
     * <p>
     * 参数说明：载体，即运营商
     */
    public abstract DPLSetting setCarrier(String carrier);


    /**
     * <p>
     * 参数说明：渠道
     */
    public abstract DPLSetting setChannel(String o);

    /**
     * <p>
     * 参数说明：设备类型
     * <p>取    值：DEVICE_IS_MOBILE/DEVICE_IS_TV
     * <p>默认取值：{@link #DEVICE_IS_MOBILE}
     *
     * @see #DEVICE_IS_MOBILE
     * @see #DEVICE_IS_TV
     */
    public abstract DPLSetting setDeviceType(String devicetype);

    /**
     * <p>
     * 参数说明：禁止追踪标志
     */
    public abstract DPLSetting setDnt(int dnt);

    /**
     * <p>
     * 参数说明：设备已安装Adobe Flash或Shockwave播放器的版本
     */
    public abstract DPLSetting setFlashVer(String flashver);


    /**
     * Boxed, so null is accepted.
     */
    public abstract DPLSetting setJs(Integer js);

    /**
     * <p>
     * 参数说明：设备上的浏览器语言设置或手机上的默认语言设置
     */
    public abstract DPLSetting setLanguage(String language);

    /**
     * <p>
     * 参数说明：用户地理位置和准确度
     */
    public abstract DPLSetting setLocation(Double longitude, Double latitude, Double accuracy);

    /**
     * <p>
     * 参数说明：Mac地址
     */
    public abstract DPLSetting setMac(String mac);


    /**
     * Boxed. This is separate from the platform id given at init, which SystemInfo reports under
     * dplappid.
     */
    public abstract DPLSetting setPlatform(Integer platform);

    public abstract DPLSetting setScene(String scene);

    /**
     * Reported under username, and null if never set.
     */
    public abstract DPLSetting setUsername(String username);

    /**
     * Reported under isVip as given, and 0 if never set.
     */
    public abstract DPLSetting setisVip(int isVip);

    /**
     * Writes the same channel value as setChannel, so whichever call comes last wins.
     */
    public abstract DPLSetting seto(String o);

    /**
     * Video length, reported under rlen.
     */
    public abstract DPLSetting setrlen(int rlen);

    /**
     * Play identifier, reported under vvid.
     */
    public abstract DPLSetting setvvid(int vvid);

    /**
     * APP启动类型
     *
     * @see #APP_COLD_START
     * @see #APP_HOT_START
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface AppStartType {
    }

    /**
     * 设备类型
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface DeviceType {
    }
}
