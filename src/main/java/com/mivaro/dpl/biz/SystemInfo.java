/*
 * Singleton that stores runtime report parameters set through the chainable DPLSetting setters,
 * plus getSysInfo, which builds a map of device and user fields for reporting. getSysInfo needs
 * DuoPuleManager's application context and refills one shared static HashMap on each call. It
 * combines manager values (platform, OTT flag), DeviceUtil queries, SharedPreferences entries and
 * fields of this singleton. getInstance and getSysInfo are both static synchronized, so they lock
 * on the class and never interleave.
 */
package com.mivaro.dpl.biz;

import android.app.Application;
import android.text.TextUtils;

import com.mivaro.dpl.api.DPLSetting;
import com.mivaro.dpl.api.DuoPuleManager;
import com.mivaro.dpl.biz.utils.DeviceUtil;
import com.mivaro.dpl.biz.utils.SNLog;
import com.mivaro.dpl.biz.utils.SpUtil;
import com.mivaro.dpl.biz.utils.StringUtil;

import java.util.HashMap;

/**
 * 上报参数信息和用户动态设置信息；
 */

public final class SystemInfo extends DPLSetting {

    private static final int TWO = 2;
    private static final int THREE = 3;

    /**
     * Created on the first getSysInfo call that has a context, then reused. Each call overwrites
     * entries in place, and the same map object is returned to every caller.
     */
    private static HashMap<String, Object> mSystemInfoParams;

    /**
     * Holder for the lazily created singleton, which is assigned inside synchronized getInstance.
     */
    static class Instance {
        static SystemInfo systemInfo;
    }

    public static synchronized SystemInfo getInstance() {
        if (Instance.systemInfo == null) {
            Instance.systemInfo = new SystemInfo();
        }
        return Instance.systemInfo;
    }

    /**
     * Key names written into the getSysInfo map.
     */
    private static class ReportKeys {

        public static final String DPLAPPID = "dplappid";

        public static final String DVC = "dvc";

        public static final String PLATFORM = "platform";

        public static final String BRA = "bra";

        public static final String MOD = "mod";

        public static final String OS = "os";

        public static final String OSV = "osv";

        public static final String FLASHVER = "flashver";

        public static final String LANGUAGE = "language";

        public static final String RESOLUTION = "resolution";

        public static final String CARRIER = "carrier";

        public static final String CONNECTIONTYPE = "connectiontype";

        public static final String DEVICETYPE = "devicetype";

        public static final String DID = "did";

        public static final String DPID = "dpid";

        public static final String MAC = "mac";

        public static final String VER = "ver";

        public static final String ISVIP = "isVip";

        public static final String VVID = "vvid";

        public static final String O = "o";

        public static final String RLEN = "rlen";

        public static final String USERNAME = "username";

        public static final String KEYVER = "keyver";
    }

    public String getAndroidId() {
        return androidId;
    }

    public String getImei() {
        return imei;
    }

    public String getMac() {
        return mac;
    }

    /**
     * 判断是否为热启动
     */

    public boolean isHotStart() {
        // True only when setStartType was given APP_HOT_START ("1"); a null value or "0" counts as
        // not hot.
        return TextUtils.equals(openScreenStart, APP_HOT_START);
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    @Override
    public DPLSetting setCarrier(String carrier) {
        this.carrier = carrier;
        return this;
    }

    @Override
    public DPLSetting setChannel(String o) {
        this.o = o;
        return this;
    }

    @Override
    public DPLSetting setDeviceType(String devicetype) {
        this.devicetype = devicetype;
        return this;
    }

    @Override
    public DPLSetting setDnt(int dnt) {
        this.dnt = dnt;
        return this;
    }

    @Override
    public DPLSetting setFlashVer(String flashver) {
        this.flashver = flashver;
        return this;
    }

    /**
     * Only stores the field, because getSysInfo reads the reported IMEI from the SharedPreferences
     * key "imei" instead.
     */
    public void setImei(String imei) {
        this.imei = imei;
    }

    @Override
    public DPLSetting setJs(Integer js) {
        this.js = js;
        return this;
    }

    @Override
    public DPLSetting setLanguage(String language) {
        this.language = language;
        return this;
    }

    @Override
    public DPLSetting setLocation(Double longitude, Double latitude, Double accuracy) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
        return this;
    }

    @Override
    public DPLSetting setMac(String mac) {
        this.mac = mac;
        return this;
    }

    @Override
    public DPLSetting setPlatform(Integer platform) {
        this.platform = platform;
        return this;
    }

    @Override
    public DPLSetting setScene(String scene) {
        this.scene = scene;
        return this;
    }

    @Override
    public DPLSetting setStartType(String startType) {
        openScreenStart = startType;
        return this;
    }

    @Override
    public DPLSetting setUsername(String username) {
        this.username = username;
        return this;
    }

    @Override
    public DPLSetting setisVip(int isVip) {
        this.isVip = isVip;
        return this;
    }

    @Override
    public DPLSetting seto(String o) {
        this.o = o;
        return this;
    }

    @Override
    public DPLSetting setrlen(int rlen) {
        this.rlen = rlen;
        return this;
    }

    @Override
    public DPLSetting setvvid(int vvid) {
        this.vvid = vvid;
        return this;
    }

    private String openScreenStart;
    private Integer platform = 32;
    private Double latitude;
    private Double longitude;
    private String androidId;
    /**
     * Sent as devicetype, with mobile ("1") as the default until setDeviceType changes it.
     */
    private String devicetype = DEVICE_IS_MOBILE;
    private String mac;
    private String carrier;
    private Integer js;
    private String imei;
    private String language;
    private String flashver;
    private String o;
    private int dnt = 0;
    private String scene;
    private Double accuracy;
    private int isVip;
    private int vvid;
    private int rlen;
    private String username;


    public static synchronized HashMap<String, Object> getSysInfo() {

        try {
            Application context = DuoPuleManager.getAppContext();
            // With no application context in DuoPuleManager the method returns null, not a map, so
            // callers must handle null.
            if (context == null) {
                return null;
            } else {
                if (mSystemInfoParams == null) {
                    mSystemInfoParams = new HashMap<>();
                }
            }
            int platForm = DuoPuleManager.getInstance().getPlatForm();
            // dplappid carries the manager's platform number, for example 1 or 2.
            mSystemInfoParams.put(ReportKeys.DPLAPPID, platForm);
            //设备类型： 2：pad,1 :手机,5:PPTV app,7:OTT
            if (DuoPuleManager.getInstance().isOtt()) {
                // dvc is chosen in order: OTT gives 7; otherwise platform 2 gives 5, platform 3
                // gives 7, and any other platform gives 2 on a pad and 1 otherwise. For example,
                // platform 1 on a phone without OTT gives 1.
                mSystemInfoParams.put(ReportKeys.DVC, 7);
            } else {
                if (platForm == TWO) {
                    mSystemInfoParams.put(ReportKeys.DVC, 5);
                } else if (platForm == THREE) {
                    mSystemInfoParams.put(ReportKeys.DVC, 7);
                } else {
                    mSystemInfoParams.put(ReportKeys.DVC, DeviceUtil.isPad(context) ? TWO : 1);
                }
            }
            // A fixed string, independent of the platform number from the manager or from
            // setPlatform.
            mSystemInfoParams.put(ReportKeys.PLATFORM, "8388608");
            mSystemInfoParams.put(ReportKeys.BRA, DeviceUtil.getBra());
            mSystemInfoParams.put(ReportKeys.MOD, DeviceUtil.getModel());
            mSystemInfoParams.put(ReportKeys.OS, "android");
            mSystemInfoParams.put(ReportKeys.OSV, DeviceUtil.getOSVersion());
            mSystemInfoParams.put(ReportKeys.FLASHVER, getInstance().flashver);
            //获取语言
            String language = getInstance().language;
            // A caller-set language takes precedence, and the device language is used only when it
            // is null or empty. Carrier below follows the same rule.
            if (StringUtil.isEmpty(language)) {
                language = DeviceUtil.getLanguage();
            }
            mSystemInfoParams.put(ReportKeys.LANGUAGE, language);
            mSystemInfoParams.put(ReportKeys.RESOLUTION, DeviceUtil.getResolution(context));
            String carrier = getInstance().carrier;
            if (StringUtil.isEmpty(carrier)) {
                carrier = DeviceUtil.getCarrier(context);
            }
            mSystemInfoParams.put(ReportKeys.CARRIER, carrier);
            mSystemInfoParams.put(ReportKeys.CONNECTIONTYPE, DeviceUtil.getConnectedType(context));
            mSystemInfoParams.put(ReportKeys.DEVICETYPE, getInstance().devicetype);
            // mac, dpid and did come from the SharedPreferences keys "mac", "android_id" and
            // "imei" and are put only when non-empty. Because the map is reused, a value from an
            // earlier call remains if the preference later becomes empty.
            if (!StringUtil.isEmpty(SpUtil.getString(context, "mac"))) {
                mSystemInfoParams.put(ReportKeys.MAC, SpUtil.getString(context, "mac"));
            }
            if (!StringUtil.isEmpty(SpUtil.getString(context, "android_id"))) {
                mSystemInfoParams.put(ReportKeys.DPID, SpUtil.getString(context, "android_id"));
            }
            if (!StringUtil.isEmpty(SpUtil.getString(context, "imei"))) {
                mSystemInfoParams.put(ReportKeys.DID, SpUtil.getString(context, "imei"));
            }
            // These int fields report 0 if never set, and username and o may be stored as null,
            // which HashMap accepts.
            mSystemInfoParams.put(ReportKeys.ISVIP, getInstance().isVip);//是否vip业务
            mSystemInfoParams.put(ReportKeys.RLEN, getInstance().rlen);//视频时长
            mSystemInfoParams.put(ReportKeys.VVID, getInstance().vvid);//播放唯一标识
            mSystemInfoParams.put(ReportKeys.USERNAME, getInstance().username);//用户名用户唯一ID
            mSystemInfoParams.put(ReportKeys.VER, DeviceUtil.getAppVersion(context));//客户软件版本号
            mSystemInfoParams.put(ReportKeys.O, getInstance().o);//渠道
            mSystemInfoParams.put(ReportKeys.KEYVER, "v1");
        } catch (Exception e) {
            // The exception is only logged, so the partly refilled map is still returned and some
            // keys may keep values from a previous call.
            SNLog.e(e);
        }
        return mSystemInfoParams;
    }

}
