/*
 * Receives a location lookup response and records the outcome through
 * StatisticsService.addLocation: province and city with code "1" on success, or a numeric error
 * code otherwise. onSuccess clears the LocationInfo flag after a success, a failure status or a
 * caught exception.
 */
package app.crash;

import android.text.TextUtils;

import ct0000.ct0001.tasks.StatisticsService;
import net.jalvovia.listener.ResponseListener;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 定位返回结果处理器
 */
public final class LocationResultHandler implements  ResponseListener  {

    /**
     * 处理返回的定位地址
     */
    @Override
    public void onSuccess(String addressResult) {
        try {
            JSONObject jsonObject = new JSONObject(addressResult);
            // A missing status reads as 0 and is recorded with code "107", like any other status
            // that is not 1.
            int status = jsonObject.optInt("status");
            if (status == 1) {
                // getString throws when the key is absent; the catch below logs the exception, and
                // nothing is recorded for this response.
                String province = jsonObject.getString("provinceName");
                if (TextUtils.isEmpty(province) || "null".equals(province)) {
                    province = "";
                } else {
                    //如果省的结尾有"省"字，就去掉
                    if (province.endsWith("省")) {
                        // For example, 广东省 becomes 广东.
                        province = province.substring(0, province.length() - 1);
                    }
                }
                String city = jsonObject.getString("cityName");
                //设置格式化后的city
                city = LocationInfo.formatCityName(city);
                TraceLog.logDebug("定位成功：" + "province:" + province + "，city:" + city);
                StatisticsService.getInstance().addLocation("", "", province, city, "", "", "1");
            } else {
                StatisticsService.getInstance().addLocation("", "", "", "", "", "", "107");
            }
        } catch (Exception e) {
            TraceLog.logException("MyLocationManager", e);
        }
        // 将是否可用标记设为false
        LocationInfo.setLocationEnabled(false);
    }


    /**
     * 出现异常的情况
     */
    @Override
    public void onFailure(int errorNo, Throwable e) {
        // An errorNo above 0 takes priority over the throwable's type. The unknown-host and
        // timeout checks must stay ahead of IOException, because those types are IOExceptions and
        // would otherwise get "199". A null throwable with errorNo <= 0 falls through to "198".
        String localCode;
        if (errorNo > 0) {
            localCode = "197";
        } else if (e instanceof UnknownHostException) {
            localCode = "101";
        } else if (e instanceof SocketTimeoutException) {
            localCode = "103";
        } else if (e instanceof ConnectTimeoutException) {
            localCode = "102";
        } else if (e instanceof IOException) {
            localCode = "199";
        } else if (e instanceof JSONException) {
            localCode = "198";
        } else {
            localCode = "198";
        }
        //失败的情况也记录下来
        StatisticsService.getInstance().addLocation("", "", "", "", "", "", localCode);
        TraceLog.logWarnTagged("MyLocationManager", "localCode: " + localCode);
    }
}
