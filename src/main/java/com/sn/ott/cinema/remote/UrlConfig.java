/*
 * Supplies the remote addresses for cover images, live match events and the match list, choosing
 * some of them from the environment value in Cinema's local config.
 */
package com.sn.ott.cinema.remote;

import com.sn.ott.cinema.Cinema;

public class UrlConfig {

    // 点播封面地址
    private static final String VOD_LOGO_PRD = "https://gateway.prod.example/ott-web/config/image.do?type=1&registerType=4&identification=player_mask";

    // 直播封面地址
    private static final String LIVE_LOGO_PRD = "https://gateway.prod.example/ott-web/config/cover.do?programId=%s&programRegisterType=1&competitionId=%s&competitionRegisterType=2&imageIdentification=player_mask&imageRegisterType=4&imageType=1";
    /**
     * This is a format string whose two %s slots take the program id and then the competition id,
     * following the order of the query parameters.
     */
    private static final String LIVE_LOGO_SIT = "http://web.test.example/ott-web/config/cover.do?programId=%s&programRegisterType=1&competitionId=%s&competitionRegisterType=2&imageIdentification=player_mask&imageRegisterType=4&imageType=1";

    // 直播事件SIT
    private static String LIVE_EVENT_TEST = "http://web.test.example/ott-web/live/v1/showMatchEvent.do?sdspMatchId=%s&version_num=%s&Channel_num=%s";
    // 直播事件PRD
    private static String LIVE_EVENT_RELEASE = "http://gateway.prod.example/ott-web/live/v1/showMatchEvent.do?sdspMatchId=%s&version_num=%s&Channel_num=%s";

    // 场次列表
    private static final String MATCHING_LIST_PRD = "https://gateway.prod.example/ott-web/live/v1/liveData.do";


    /**
     * Every environment value, including unlisted ones, yields the production event URL; its three
     * %s slots take a match id, a version number and a channel number.
     */
    public static String getLiveEventUrl() {
        switch (Cinema.getLocalConfig().environment) {
            case 0:
                return LIVE_EVENT_RELEASE;
            case 1:
                return LIVE_EVENT_RELEASE;
            default:
                return LIVE_EVENT_RELEASE;
        }
    }

    /**
     * A fixed production address with no placeholders, returned whatever the environment.
     */
    public static String getMatchingListUrl() {
        return MATCHING_LIST_PRD;
    }

    public static String getVodLogoUrl() {
        return VOD_LOGO_PRD;
    }

    /**
     * Environment 0 selects the test cover URL, while 1 and any other value select the production
     * one.
     */
    public static String getLiveLogoUrl() {
        switch (Cinema.getLocalConfig().environment) {
            case 0:
                return LIVE_LOGO_SIT;
            case 1:
                return LIVE_LOGO_PRD;
            default:
                return LIVE_LOGO_PRD;
        }
    }

}
