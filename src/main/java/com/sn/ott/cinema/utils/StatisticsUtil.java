/*
 * Builds and sends click and exposure analytics events for the player menu and the carousel
 * through StatisticsTools. Public entry points take playback details from the current
 * MediaPlayInfo via constructExtMap, add one event-specific field, and pass the map to a private
 * sender that adds fixed page and module parameters plus an upi code. Each call builds fresh maps
 * and clears them right after reporting, so none is kept between events.
 */
package com.sn.ott.cinema.utils;

import com.ixraren.ottplayer.entity.play.PPMediaSourceBean;
import com.ixraren.protocols.iplayer.MediaPlayInfo;
import com.ixraren.protocols.iplayer.MediaType;
import com.sn.ott.cinema.Cinema;
import com.sn.ott.cinema.model.ProgramModel;
import com.mivaro.ottstatistics.StatisticsTools;
import com.mivaro.ottstatistics.tools.StatisticConstant;

import java.util.HashMap;
import java.util.Map;

/**
 * 数据上报工具类
 */

public class StatisticsUtil {

    public static final String TAG = StatisticsUtil.class.getSimpleName();

    private StatisticsUtil(){}

    public static void onClickFt(String ft){
        //构造扩展数据
        Map<String, String> ext = constructExtMap(Cinema.getCinemaStaff().getMediaPlayInfo());
        ext.put("ft", ft);

        // Menu clicks share curl, pageid and mdl and differ only by upi: "1" here, "3" for
        // matching, "4" for more.
        onMenuClick("1", ext);
    }

    public static void onClickMatching(String sectionId){
        //构造扩展数据
        Map<String, String> ext = constructExtMap(Cinema.getCinemaStaff().getMediaPlayInfo());
        // Same key constructExtMap uses, so this replaces the section id taken from the playing
        // source.
        ext.put("sectionID", sectionId);

        onMenuClick("3", ext);
    }

    public static void onClickMore(String tabName){
        //构造扩展数据
        Map<String, String> ext = constructExtMap(Cinema.getCinemaStaff().getMediaPlayInfo());
        ext.put("tabName", tabName);

        onMenuClick("4", ext);
    }

    /**
     * Common sender for the menu click entry points; the ext map it receives is emptied after the
     * report.
     */
    private static void onMenuClick(String upi, Map<String, String> ext){
        //构造与点击有关统计数据
        Map<String, String> params = new HashMap<>();
        params.put("curl", "amIF5JaAAA");
        params.put("pageid", "pgtp=播放器;pgnm=播放器");
        params.put("mdl", "52000505");
        params.put("upi", upi);
        StatisticsTools.reportWithExt(Cinema.getContext(), StatisticConstant.DataType.CLICK, params, ext);

        params.clear();
        ext.clear();
    }

    public static void onMenuExposure(){
        //构造扩展数据
        Map<String, String> ext = constructExtMap(Cinema.getCinemaStaff().getMediaPlayInfo());

        //构造与曝光有关统计数据
        Map<String, String> params = new HashMap<>();
        params.put("curl", "amIF5JaAAA");
        params.put("pageid", "pgtp=播放器;pgnm=播放器");
        params.put("mdl", "52000505");
        params.put("exp", "1");
        StatisticsTools.reportWithExt(Cinema.getContext(), StatisticConstant.DataType.EXPOSURE, params, ext);

        params.clear();
        ext.clear();
    }

    /**
     * A null model reports nothing.
     */
    public static void onClickCarousel(String upi, ProgramModel model){
        if (null == model){
            return;
        }

        //构造扩展数据
        Map<String, String> ext = constructExtMap(Cinema.getCinemaStaff().getMediaPlayInfo());
        // Lowercase "sectionid" differs from constructExtMap's "sectionID", so both keys can
        // appear in one event.
        ext.put("sectionid", model.getContentId());
        ext.put("carouselid", model.getCategoryId());
        // contentVt "4" is labelled 直播; any other value, including null, is labelled 点播.
        ext.put("streamtype", "4".equals(model.getContentVt()) ? "直播" : "点播");

        onCarouselClick(upi, ext);
    }

    private static void onCarouselClick(String upi, Map<String, String> ext){
        //构造与点击有关统计数据
        Map<String, String> params = new HashMap<>();
        params.put("curl", "AoD74tAaAA");
        params.put("pageid", "pgtp=播放器;pgnm=播放器-随心看轮播");
        params.put("mdl", "52000506");
        params.put("upi", upi);
        StatisticsTools.reportWithExt(Cinema.getContext(), StatisticConstant.DataType.CLICK, params, ext);

        params.clear();
        ext.clear();
    }

    /**
     * Unlike the other reports this carries no playback extension map; exp is sent exactly as the
     * caller gives it.
     */
    public static void onCarouselExposure(String exp){
        //构造与曝光有关统计数据
        Map<String, String> params = new HashMap<>();
        params.put("curl", "AoD74tAaAA");
        params.put("pageid", "pgtp=播放器;pgnm=播放器-随心看轮播");
        params.put("mdl", "52000506");
        params.put("exp", exp);
        StatisticsTools.report(Cinema.getContext(), StatisticConstant.DataType.EXPOSURE, params);

        params.clear();
    }

    /**
     * Returns an empty map when info or its source bean is null, so callers can always put into
     * the result.
     */
    public static Map<String, String> constructExtMap(MediaPlayInfo info){
        Map<String, String> params = new HashMap<>();
        if (null == info || null == info.ppMediaSourceBean){
            return params;
        }
        // Assumes the source bean is a PPMediaSourceBean; any other type throws ClassCastException
        // here.
        PPMediaSourceBean ppMediaSourceBean = (PPMediaSourceBean) info.ppMediaSourceBean;
        // A null sectionId becomes "" so the key is still present.
        params.put("sectionID", null == ppMediaSourceBean.sectionId ? "" : ppMediaSourceBean.sectionId);
        if (null != info.program){
            //url作为videoid
            params.put("videoid", info.program.url);
        }
        // MediaType.LIVE is labelled 直播; every other media type, including null, is labelled 点播.
        params.put("streamtype", info.mediaType == MediaType.LIVE ? "直播": "点播");

        return params;
    }
}
