/*
 * Process-wide holder of cinema state kept in static fields: context, local and remote configs,
 * video config, token, event listener and player staff. init must run first, because the staff
 * needs the context and RemoteConfig reads the local config's environment. Most getters create a
 * missing object on demand, so callers get defaults instead of null. onDestroy and
 * releaseCinemaStaff release the staff and clear it, so the next getCinemaStaff builds a fresh
 * one.
 */
package com.sn.ott.cinema;

import android.app.Application;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import com.ixraren.ottplayer.app.DataConfig;
import com.ixraren.ottplayer.core.BaseSceneController;
import com.ixraren.protocols.iplayer.IPlayer;
import com.sn.ott.cinema.curtain.CurtainFactory;
import com.sn.ott.cinema.hall.CarouselCinemaHall;
import com.sn.ott.cinema.hall.CinemaHall;
import com.sn.ott.cinema.player.CinemaRecorder;
import com.sn.ott.cinema.player.CinemaStaff;
import com.sn.ott.cinema.service.CinemaConfigService;
import com.sn.ott.cinema.utils.CinemaLog;
import com.sn.ott.cinema.utils.DimenUtils;
import com.sn.ott.cinema.utils.PreferencesUtil;
import com.mivaro.ottstatistics.StatisticsTools;

public class Cinema {

    private static Context mContext;
    private static LocalConfig mLocalConfig;
    private static RemoteConfig mRemoteConfig;
    private static CinemaGlobalEvent mCinemaGlobalEvent;
    private static AccessToken mAccessToken;
    private static CinemaStaff mCinemaStaff;
    private static VideoConfig mVideoConfig;


    /**
     * Order matters: context and local config are stored before CinemaStaff and RemoteConfig are
     * built, since both reach them through this class's getters. The local config's static params,
     * log dir and stream log dir feed BaseSceneController.
     */
    public static void init(Context context, LocalConfig config) {
        mContext = context;
        mLocalConfig = config;
        DataConfig.setCIBNApi(true);
        DataConfig.multiProcess = false;
        mCinemaStaff = new CinemaStaff(getContext());
        mRemoteConfig = new RemoteConfig();
        mVideoConfig = new VideoConfig();
        BaseSceneController.init(context, mLocalConfig.getStaticParams(), mLocalConfig.logDir,true,mLocalConfig.streamLogDir);
        PreferencesUtil.init(getContext());
        // The default definition is set to SD here, and logout and onDestroy reset it to SD again.
        DataConfig.defaultFt = IPlayer.Definition.SD;
        DimenUtils.init(getContext());
        CinemaConfigService.load(getContext());
    }

    /**
     * Reads mLocalConfig.environment, so init must have set the local config before this is
     * called.
     */
    public static void initSimpleStatistics(Application application){
        StatisticsTools.getInstance()
                .setDebug(true)
                .setAppKey("YOUR_STATISTICS_APP_KEY")
                .setEnvironment(mLocalConfig.environment)
                .setMode(0)
                .init(application);

    }

    public static Context getContext() {
        return mContext;
    }

    public static RemoteConfig getRemoteConfig() {
        if(mRemoteConfig==null){
            mRemoteConfig = new RemoteConfig();
        }
        return mRemoteConfig;
    }

    public static CinemaStaff getCinemaStaff() {
        if(mCinemaStaff==null){
            mCinemaStaff = new CinemaStaff(getContext());
        }
        return mCinemaStaff;
    }

    public static void releaseCinemaStaff() {
        if (mCinemaStaff != null) {
            mCinemaStaff.release();
            mCinemaStaff = null;
        }
    }

    /**
     * Without init, this builds a config from the context's package info, which needs getContext
     * to return a context.
     */
    public static LocalConfig getLocalConfig() {
        if (mLocalConfig == null) {
            mLocalConfig = LocalConfig.construct(getContext());
        }
        return mLocalConfig == null ? LocalConfig.construct(getContext()) : mLocalConfig;
    }

    public static void registerCinemaGlobalEvent(CinemaGlobalEvent cinemaGlobalEvent) {
        mCinemaGlobalEvent = cinemaGlobalEvent;
    }

    public static CinemaGlobalEvent getCinemaGlobalEvent() {
        return mCinemaGlobalEvent;
    }

    /**
     * Each call creates a new hall bound to the given activity and root view; nothing is cached
     * here.
     */
    public static CinemaHall openHall(FragmentActivity fragmentActivity, ViewGroup decorView){
        return new CinemaHall(fragmentActivity,decorView);
    }

    public static CarouselCinemaHall openCarouselHall(FragmentActivity fragmentActivity, ViewGroup decorView){
        return new CarouselCinemaHall(fragmentActivity,decorView);
    }

    /**
     * Unlike the other getters, this one does not create a value on demand: it returns null until
     * init has run.
     */
    public static VideoConfig getVideoConfig() {
        return mVideoConfig;
    }

    public static void registerAccessToken(AccessToken accessToken) {
        mAccessToken = accessToken;
    }

    public static AccessToken getAccessToken() {
        if(mAccessToken==null) {
            mAccessToken = new AccessToken();
        }
        return mAccessToken;
    }

    /**
     * Only resets the default definition; the registered token is left as it is.
     */
    public static void logout(){
        DataConfig.defaultFt = IPlayer.Definition.SD;
    }

    /**
     * Also clears CurtainFactory and CinemaRecorder; the other static fields, including the
     * configs and the token, keep their values.
     */
    public static void onDestroy() {
        DataConfig.defaultFt = IPlayer.Definition.SD;
        if(mCinemaStaff!=null){
            mCinemaStaff.release();
            mCinemaStaff = null;
        }
        CurtainFactory.release();
        CinemaLog.e("Cinema onDestroy:");
        CinemaRecorder.clear();
    }

    /**
     * Lets a host hand over its Application and a ready LocalConfig.
     */
    public interface CinemaInitProvider {
        Application getApplication();

        LocalConfig constructLocalConfig();
    }
}
