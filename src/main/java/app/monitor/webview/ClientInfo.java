/*
 * Keeps one snapshot of app, device, network, location and user attributes as public strings,
 * which are read from the statistics KeyValueStore and shared through a lazily created static
 * instance. The first getInstance call fills every field from the store. Later calls only re-read
 * the IP while it is still empty, and always replace the network type with a live value.
 * loadUserInfo and loadLocationInfo re-read their own field groups from the same store when
 * called. The data leaves in three shapes: toMap keyed by reported field names, toLogString with
 * its own labels, and toString joined by '|'.
 */
package app.monitor.webview;

import android.text.TextUtils;

import ct0000.text.StringBuilderUtil;
import ct0000.ct0001.tasks.StatisticsService;
import app.crash.KeyValueStore;
import app.crash.TraceLog;
import app.device.monitor.DeviceInfo2;

import com.mivaro.statistics.CloudytraceStatisticsProcessor;

import java.util.HashMap;
import java.util.Map;

/**
 * 客户端信息类，存储公共信息
 */

public class ClientInfo implements Cloneable {

    /**
     * 返回app id<br>
     * reported field: <code>appId</code>
     */
    public String appId;
    /**
     * 返回app 版本号<br>
     * reported field: <code>appVersion</code>
     */
    public String appVersion;
    /**
     * 返回客户端类型<br>
     * reported field: <code>clientType</code>
     */
    public String clientType;
    /**
     * 返回手机厂商<br>
     * reported field: <code>producerName</code>
     */
    public String producerName;
    /**
     * 返回客户端系统版本<br>
     * reported field: <code>clientOSVersion</code>
     */
    public String clientOSVersion;
    /**
     * 返回手机型号<br>
     * reported field: <code>deviceType</code>
     */
    public String deviceType;
    /**
     * 返回设备id<br>
     * reported field: <code>deviceToken</code>
     */
    public String deviceToken;
    /**
     * 返回客户端公网IP<br>
     * reported field: <code>ip</code>
     */
    public String ip;
    /**
     * 返回客户端所在省<br>
     * reported field: <code>province</code>
     */
    public String province;
    /**
     * 返回客户端所在市<br>
     * reported field: <code>city</code>
     */
    public String city;
    /**
     * 返回网络类型<br>
     * reported field: <code>accessMode</code>
     */
    public String accessMode;
    /**
     * 返回网络运营商<br>
     * reported field: <code>operator</code>
     */
    public String operator;
    /**
     * 返回用户id<br>
     * reported field: <code>userId</code>
     */
    public String userId;
    /**
     * 返回渠道号
     * reported field: <code>channel</code>
     */
    public String channel;
    /**
     * 返回sdk 版本号
     * reported field: <code>sdkVersion</code>
     */
    public String sdkVersion;
    /**
     * 返回地址编码<br>
     * reported field: <code>locationCode</code>
     */
    public String locationCode;
    /**
     * 返回设备分辨率<br>
     * reported field: <code>resolution</code>
     */
    public String resolution;
    /**
     * 返回应用名称<br>
     * reported field: <code>appName</code>
     */
    public String appName;
    /**
     * 返回应用的版本编号<br>
     * reported field: <code>versionCode</code>
     */
    public String versionCode;
    /**
     * 返回应用的包名<br>
     * reported field: <code>packageName</code>
     */
    public String packageName;
    /**
     * 返回系统版本<br>
     * reported field: <code>OSVersion</code>
     */
    public String osVersion;
    /**
     * 否是root的标识<br>
     * reported field: <code>isRoot</code>
     */
    public String isRoot;
    /**
     * 返回系统API版本<br>
     * reported field: <code>apiLevel</code>
     */
    public String apiLevel;
    /**
     * 经度<br>
     * reported field: <code>longitude</code>
     */
    public String longitude;
    /**
     * 纬度<br>
     * reported field: <code>latitude</code>
     */
    public String latitude;
    /**
     * 国家<br>
     * reported field: <code>country</code>
     */
    public String country;
    /**
     * 街道（乡镇）<br>
     * reported field: <code>street</code>
     */
    public String street;
    /**
     * 用户等级
     * reported field: <code>userLevel</code>
     */
    public String userLevel;
    /**
     * isSuper 标识
     * reported field: <code>isSuper</code>
     */
    public String isSuper;
    /**
     * 应用启动标识
     * reported field: <code>isAppLaunch</code>
     */
    public String isAppLaunch;

    /**
     * Leaves every field null, so toMap stores null values and toString prints the text "null" for
     * each field.
     */
    public ClientInfo() {

    }

    /**
     * Takes 30 positional strings in the same order as the fields; swapping two arguments still
     * compiles, so getInstance's call must keep this order. For example, the 19th argument becomes
     * versionCode and the 21st (OSVersion) becomes osVersion.
     */
    public ClientInfo(String appId, String appVersion, String clientType, String producerName, String clientOSVersion, String deviceType, String deviceToken, String ip, String province, String city, String accessMode, String operator, String userId, String channel, String sdkVersion, String locationCode, String resolution, String appName, String versionCode, String packageName, String OSVersion, String isRoot, String apiLevel, String longitude, String latitude, String country, String street, String userLevel, String isSuper, String isAppLaunch) {
        this.appId = appId;
        this.appVersion = appVersion;
        this.clientType = clientType;
        this.producerName = producerName;
        this.clientOSVersion = clientOSVersion;
        this.deviceType = deviceType;
        this.deviceToken = deviceToken;
        this.ip = ip;
        this.province = province;
        this.city = city;
        this.accessMode = accessMode;
        this.operator = operator;
        this.userId = userId;
        this.channel = channel;
        this.sdkVersion = sdkVersion;
        this.locationCode = locationCode;
        this.resolution = resolution;
        this.appName = appName;
        this.versionCode = versionCode;
        this.packageName = packageName;
        this.osVersion = OSVersion;
        this.isRoot = isRoot;
        this.apiLevel = apiLevel;
        this.longitude = longitude;
        this.latitude = latitude;
        this.country = country;
        this.street = street;
        this.userLevel = userLevel;
        this.isSuper = isSuper;
        this.isAppLaunch = isAppLaunch;
    }

    /**
     * Checked without a lock by getInstance; because it is public, code elsewhere can also replace
     * it or set it back to null, and the next getInstance then rebuilds it from the store.
     */
    public static ClientInfo instance = null;

    /**
     * Lazy creation uses a double check: the outer null test skips the lock once built, and the
     * inner one under the ClientInfo.class lock stops a second thread from building again. The
     * call that creates the instance does not run the else branch, so its accessMode is still the
     * stored "sysConnectType" value.
     */
    public static ClientInfo getInstance(){
        if (instance == null){
            synchronized (ClientInfo.class){
                if (instance == null){
                    // Every read below passes "" as its default; all fields come from this one
                    // store except isAppLaunch.
                    final KeyValueStore store = StatisticsService.getInstance().getStorage();

                    String appId = store.getValueOrDefault("sysAppKey", "");
                    String appVersion = store.getValueOrDefault("sysAppVersionName", "");
                    // 添加上统一的子版本号
                    appVersion += CloudytraceStatisticsProcessor.getSubVersion();
                    // Stored under the versionCode field, and passed in that constructor slot.
                    String appVersionCode = store.getValueOrDefault("sysAppVersionCode", "");
                    String packageName = store.getValueOrDefault("sysPackageName", "");

                    String clientType = store.getValueOrDefault("sysDeviceType", "");
                    String producerName = store.getValueOrDefault("sysDeviceManufacturer", "");
                    // clientOSVersion comes from "sysDeviceSDK", while osVersion below comes from
                    // "sysOperatingSystemName"; they are two separate fields.
                    String clientOSVersion = store.getValueOrDefault("sysDeviceSDK", "");
                    String deviceType = store.getValueOrDefault("sysDeviceModel", "");
                    String deviceToken = store.getValueOrDefault("sysDeviceID", "");
                    String ip = store.getValueOrDefault("publicIP", "");
                    String accessMode = store.getValueOrDefault("sysConnectType", "");
                    String operator = store.getValueOrDefault("sysNetworkProvider", "");
                    String channel = store.getValueOrDefault("sysAppChannel", "");
                    String resolution = store.getValueOrDefault("sysDeviceResolution", "");
                    String appName = store.getValueOrDefault("sysAppName", "");
                    String osVersion = store.getValueOrDefault("sysOperatingSystemName", "");
                    String isRoot = store.getValueOrDefault("sysDeviceRoot", "");
                    String apiLevel = store.getValueOrDefault("sysDeviceApiLevel", "");
                    String sdkVersion = store.getValueOrDefault("sysCloudTraceVersion", "");

                    // Same seven location keys that loadLocationInfo reads; adding a location key
                    // means changing both places.
                    String province = store.getValueOrDefault("locationProvince","");
                    String city = store.getValueOrDefault("locationCity","");
                    String longitude = store.getValueOrDefault("longitude","");
                    String latitude = store.getValueOrDefault("latitude","");
                    String country = store.getValueOrDefault("locationCountry","");
                    String street = store.getValueOrDefault("locationStreet","");
                    String locationCode = store.getValueOrDefault("locationCode", "") ;

                    // Same three user keys that loadUserInfo reads.
                    String userId = store.getValueOrDefault("userId", "");
                    String userLevel = store.getValueOrDefault("userLevel", "");
                    String isSuper = store.getValueOrDefault("isSuper", "");

                    // The last argument fixes isAppLaunch at "0" for the shared instance; no store
                    // key feeds it here.
                    instance = new ClientInfo(appId, appVersion, clientType, producerName,
                            clientOSVersion, deviceType, deviceToken, ip, province,
                            city, accessMode, operator, userId, channel, sdkVersion, locationCode,
                            resolution, appName, appVersionCode, packageName, osVersion, isRoot,
                            apiLevel, longitude, latitude, country, street, userLevel, isSuper, "0");
                }
            }
        }else{
           // TextUtils.isEmpty is true for both null and ""; once an IP is stored it is kept and
           // the store is not read for it again.
           if (TextUtils.isEmpty(instance.ip)){
               final KeyValueStore store = StatisticsService.getInstance().getStorage();
               String ip = store.getValueOrDefault("publicIP", "");
               instance.ip = ip;
           }
           // Runs on every call after creation and writes into the shared instance without taking
           // the lock, so all holders of the instance see the new network type.
           instance.accessMode = DeviceInfo2.getNetworkType(StatisticsService.appContext);
        }
        return instance;
    }

    /**
     * Overwrites userId, userLevel and isSuper on this object with the current store values, or
     * with "" where a key is absent. Copies made earlier with copyInstance keep their old values,
     * because only the references in this object are reassigned.
     */
    public void loadUserInfo() {
        final KeyValueStore store = StatisticsService.getInstance().getStorage();
        userId = store.getValueOrDefault("userId", "") ;
        userLevel = store.getValueOrDefault("userLevel", "");
        isSuper = store.getValueOrDefault("isSuper", "");
    }

    /**
     * Re-reads the seven location fields in the same way as loadUserInfo, replacing their earlier
     * values on this object only.
     */
    public void loadLocationInfo(){
        final KeyValueStore store = StatisticsService.getInstance().getStorage();
        province = store.getValueOrDefault("locationProvince", "");
        city = store.getValueOrDefault("locationCity", "");
        longitude = store.getValueOrDefault("longitude", "");
        latitude = store.getValueOrDefault("latitude", "");
        country = store.getValueOrDefault("locationCountry", "");
        street = store.getValueOrDefault("locationStreet", "");
        locationCode = store.getValueOrDefault("locationCode", "");
    }


    /**
     * Delegates to copyInstance, so callers must cast the Object result back to ClientInfo.
     */
    @Override
    public Object clone() {
        return copyInstance();
    }


    /**
     * Object.clone copies field references, which is enough here because all fields are Strings
     * that are replaced rather than changed. If clone throws, the error is logged and this same
     * object is returned, so a change to the result would then also change the original.
     */
    public ClientInfo copyInstance() {
        // Fallback result used when super.clone() fails.
        ClientInfo obj = this;
        try {
            obj = (ClientInfo) super.clone();
        } catch (Throwable e) {
            TraceLog.logThrowable(e);
        }
        return obj;
    }

    /**
     * Builds a new map on each call with 30 entries; osVersion is stored under the key
     * "OSVersion", and null fields go in as null values.
     */
    public Map<String, String> toMap(){
        Map<String, String> map = new HashMap<String, String>();
        map.put("appId", appId);
        map.put("appVersion", appVersion);
        map.put("clientType", clientType);
        map.put("producerName", producerName);
        map.put("clientOSVersion", clientOSVersion);
        map.put("deviceType", deviceType);
        map.put("deviceToken", deviceToken);
        map.put("ip", ip);
        map.put("province", province);
        map.put("city", city);
        map.put("accessMode", accessMode);
        map.put("operator", operator);
        map.put("userId", userId);
        map.put("channel", channel);
        map.put("sdkVersion", sdkVersion);
        map.put("locationCode", locationCode);
        map.put("resolution", resolution);
        map.put("appName", appName);
        map.put("versionCode", versionCode);
        map.put("packageName", packageName);
        map.put("OSVersion", osVersion);
        map.put("isRoot", isRoot);
        map.put("apiLevel", apiLevel);
        map.put("longitude", longitude);
        map.put("latitude", latitude);
        map.put("country", country);
        map.put("street", street);
        map.put("userLevel", userLevel);
        map.put("isSuper", isSuper);
        map.put("isAppLaunch", isAppLaunch);
        return map;
    }

    /**
     * Labels here differ from toMap: appId is "appKey", deviceToken "deviceId", sdkVersion
     * "jarVersion", clientOSVersion "androidSdkVersion", appVersion "version", clientType
     * "deviceType", producerName "factory", deviceType "model", accessMode "connectType", operator
     * "provider" and osVersion "productName".
     */
    public String toLogString() {
        // 128 is only the starting capacity; the builder grows as the values are added.
        StringBuilder builder = new StringBuilder(128);
        builder.append("{");

        // Each call gets the builder with its opening quote already added, then the field, a
        // closing quote character, and the label of the next field. Labels therefore sit one call
        // ahead of their values, and moving a field means moving its label as well.
        StringBuilderUtil.appendSeparated(builder.append("appKey='"), appId, '\'', builder, ", deviceId=");
        StringBuilderUtil.appendSeparated(builder.append("'"), deviceToken, '\'', builder, ", userId=");
        StringBuilderUtil.appendSeparated(builder.append("'"), userId, '\'', builder, ", jarVersion=");
        StringBuilderUtil.appendSeparated(builder.append("'"), sdkVersion, '\'', builder, ", androidSdkVersion=");
        StringBuilderUtil.appendSeparated(builder.append("'"), clientOSVersion, '\'', builder, ", ip=");
        StringBuilderUtil.appendSeparated(builder.append("'"), ip, '\'', builder, ", city=");
        StringBuilderUtil.appendSeparated(builder.append("'"), city, '\'', builder, ", version=");
        StringBuilderUtil.appendSeparated(builder.append("'"), appVersion, '\'', builder, ", deviceType=");
        StringBuilderUtil.appendSeparated(builder.append("'"), clientType, '\'', builder, ", factory=");
        StringBuilderUtil.appendSeparated(builder.append("'"), producerName, '\'', builder, ", model=");
        StringBuilderUtil.appendSeparated(builder.append("'"), deviceType, '\'', builder, ", province=");
        StringBuilderUtil.appendSeparated(builder.append("'"), province, '\'', builder, ", connectType=");
        StringBuilderUtil.appendSeparated(builder.append("'"), accessMode, '\'', builder, ", provider=");
        StringBuilderUtil.appendSeparated(builder.append("'"), operator, '\'', builder, ", channel=");
        StringBuilderUtil.appendSeparated(builder.append("'"), channel, '\'', builder, ", locationCode=");
        StringBuilderUtil.appendSeparated(builder.append("'"), locationCode, '\'', builder, ", resolution=");
        StringBuilderUtil.appendSeparated(builder.append("'"), resolution, '\'', builder, ", appName=");
        StringBuilderUtil.appendSeparated(builder.append("'"), appName, '\'', builder, ", versionCode=");
        StringBuilderUtil.appendSeparated(builder.append("'"), versionCode, '\'', builder, ", packageName=");
        StringBuilderUtil.appendSeparated(builder.append("'"), packageName, '\'', builder, ", productName=");
        StringBuilderUtil.appendSeparated(builder.append("'"), osVersion, '\'', builder, ", isRoot=");
        StringBuilderUtil.appendSeparated(builder.append("'"), isRoot, '\'', builder, ", apiLevel=");
        StringBuilderUtil.appendSeparated(builder.append("'"), apiLevel, '\'', builder, ", country=");
        StringBuilderUtil.appendSeparated(builder.append("'"), country, '\'', builder, ", street=");
        StringBuilderUtil.appendSeparated(builder.append("'"), street, '\'', builder, ", longitude=");
        StringBuilderUtil.appendSeparated(builder.append("'"), longitude, '\'', builder, ", latitude=");
        StringBuilderUtil.appendSeparated(builder.append("'"), latitude, '\'', builder, ", userLevel=");
        StringBuilderUtil.appendSeparated(builder.append("'"), userLevel, '\'', builder, ", isSuper=");
        // The last label already ends with an opening quote because isAppLaunch is added directly
        // below instead of through appendSeparated.
        StringBuilderUtil.appendSeparated(builder.append("'"), isSuper, '\'', builder, ", isAppLaunch='");
        builder.append(isAppLaunch).append('\'');

        builder.append('}');
        return builder.toString();
    }

    @Override
    public String toString() {
        // Joins all 30 values in constructor order with "|"; values are added as they are, with no
        // escaping, and null fields print as "null".
        return new StringBuilder(128).append(appId).append("|").append(appVersion).append("|")
                .append(clientType).append("|").append(producerName).append("|").append(clientOSVersion)
                .append("|").append(deviceType).append("|").append(deviceToken).append("|")
                .append(ip).append("|").append(province).append("|").append(city).append("|")
                .append(accessMode).append("|").append(operator).append("|").append(userId).append("|")
                .append(channel).append("|").append(sdkVersion).append("|").append(locationCode).append("|")
                .append(resolution).append("|").append(appName).append("|").append(versionCode).append("|")
                .append(packageName).append("|").append(osVersion).append("|").append(isRoot)
                .append("|").append(apiLevel).append("|").append(longitude).append("|")
                .append(latitude).append("|").append(country).append("|").append(street).append("|")
                .append(userLevel).append("|").append(isSuper).append("|").append(isAppLaunch).toString();
    }
}
