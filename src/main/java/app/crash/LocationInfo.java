/*
 * Holds a flag for whether a location result may be used, and converts a city name from a location
 * result into its full administrative form.
 */
package app.crash;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 地址位置相关内容
 */
public class LocationInfo {

    //定位结果是否可用的标记，收到定位返回结果后设为false
    public static boolean locationEnabled = true;

    /**
     * 设置定位结果可用标记
     *
     * @return 是否可用
     */
    public static boolean setLocationEnabled(boolean enabled) {
        locationEnabled = enabled;
        // Returns the value just stored, which is the argument itself.
        return locationEnabled;
    }

    /**
     * 根据定位返回的城市名称，格式化城市名
     *
     * @param city 定位返回
     */
    public static String formatCityName(String city) {
        String resultCity;
        // Empty input, or the literal text "null", yields an empty string.
        if (TextUtils.isEmpty(city) || "null".equals(city)) {
            resultCity = "";
        } else {
            // The lookup tables are rebuilt on every call.
            HashMap<String, String> map = new HashMap<>();
            map.put("昌吉", "昌吉回族自治州");
            map.put("博尔塔拉", "博尔塔拉蒙古自治州");
            map.put("巴音郭楞", "巴音郭楞蒙古自治州");
            map.put("克孜勒苏", "克孜勒苏柯尔克孜自治州");
            map.put("伊犁", "伊犁哈萨克自治州");
            map.put("德宏", "德宏傣族景颇族自治州");
            map.put("怒江傈", "怒江傈僳族自治州");
            map.put("迪庆", "迪庆藏族自治州");
            map.put("大理", "大理白族自治州");
            map.put("楚雄", "楚雄彝族自治州");
            map.put("红河", "红河哈尼族彝族自治州");
            map.put("文山", "文山壮族苗族自治州");
            map.put("西双版纳", "西双版纳傣族自治州");
            map.put("延边", "延边朝鲜族自治州");

            List<String> specialRegionList = new ArrayList<>();
            specialRegionList.add("那曲");
            specialRegionList.add("阿里");
            specialRegionList.add("阿克苏");
            specialRegionList.add("喀什");
            specialRegionList.add("和田");

            List<String> specialLeagueList = new ArrayList<>();
            specialLeagueList.add("兴安");
            specialLeagueList.add("锡林郭勒");
            specialLeagueList.add("阿拉善");


            // The checks run in this order and match whole strings only. League names get 盟,
            // region names get 地区, mapped names are replaced by the full prefecture name, and
            // anything else gets 市 unless it already ends with it. For example, 兴安 gives 兴安盟, 大理
            // gives 大理白族自治州, 北京 gives 北京市, and 上海市 stays unchanged.
            if (specialLeagueList.contains(city)) {
                //如果地区是这三个地区的，就加上盟的字符串
                resultCity = city + "盟";
            } else if (specialRegionList.contains(city)) {
                //如果是收到的是这几个地区名，就加上地区字符串
                resultCity = city + "地区";
            } else if (map.keySet().contains(city)) {
                resultCity = map.get(city);
            } else {
                if (!city.endsWith("市")) {
                    resultCity = city + "市";
                } else {
                    resultCity = city;
                }
            }
        }
        return resultCity;
    }
}
