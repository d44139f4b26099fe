package com.mivaro.ottstatistics.tools;

public class StatisticConstant {
    /**
     * Each constant's ordinal() is sent as the "t" field, so inserting or reordering constants
     * changes the values already stored or sent.
     */
    public enum DataType {
        //页面resume上报的数据
        ONRESUME,
        //页面pagin上报的数据
        ONPAUSE,
        //点击按钮模块事件上报
        CLICK,
        //搜索数据上报
        SERACH,
        //注册登录数据
        REGISTER,
        //热图数据上报
        HOTPICTURE,
        //cookie数据上报
        COOKIE,
        //商品专区上报
        GOODS,
        //实时库存上报
        STOCK,
        //曝光数据上报
        EXPOSURE,
        //购物车数据上报
        SHOPPINGCART,
        //订单数据上报
        ORDER,
        //支付数据上报
        PAY,
        //自定义数据上报
        CUSTOMEEVENT,
        //播放时长上报
        PLAY,
        //播放在线人数上报
        PLAYONLINE,
        //应用启动数据上报
        APPSTART,
        //应用启动时间数据上报
        APPSTARTTIME,
        //应用退出时间数据上报
        APPENDTIME,
        //页面浏览数据上报
        PAGEIN
    }

    /**
     * Marker string shared by callers of this package.
     */
    public static String nativeMarker = "native";
}
