/*
 * Fetches playback data for a MediaPlayInfo and reports the outcome to a PlayDataListener.
 * requestPlayData fills in a default definition and start position, then asks DataServiceMgr for
 * either one-play JSON (when program.opsEnable is set) or the play API response. Both paths meet
 * in onHandleUrlGetting, which sets the media type, appends a seek offset, maps failures to
 * SdkError codes, and registers PlayInfoCallback and SNPeerInfoCallbackImp with P2PEngineAgent
 * before calling setPlayInfo. Those callbacks hold the helper weakly, forward engine results to
 * the listener, then unregister themselves. A private HandlerThread runs the status updates posted
 * by setP2PStatus one at a time until releaseRemoteHelper quits it.
 */
package com.ixraren.ottplayer.server;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalnera.streamingsdk.PPStreamingSDK;
import com.ixraren.ottplayer.app.DataConfig;
import com.ixraren.ottplayer.entity.play.DRMToken;
import com.ixraren.ottplayer.entity.play.OnePlayData;
import com.ixraren.ottplayer.entity.play.PPMediaSourceBean;
import com.ixraren.ottplayer.error.SdkError;
import com.ixraren.ottplayer.error.Type;
import com.ixraren.ottplayer.service.DataServiceMgr;
import com.ixraren.ottplayer.streamsdk.AgentPassageway;
import com.ixraren.ottplayer.streamsdk.DataCallback;
import com.ixraren.ottplayer.streamsdk.OnePlayDataCallback;
import com.ixraren.ottplayer.streamsdk.P2PInfoCallback;
import com.ixraren.ottplayer.streamsdk.SetPlayInfoCallback;
import com.ixraren.ottplayer.streamsdk.StreamSDKUtil;
import com.ixraren.ottplayer.utils.OnePlayJsonParser;
import com.ixraren.ottplayer.utils.P2PEngineAgent;
import com.ixraren.ottplayer.utils.P2PEngineUtil;
import com.ixraren.ottplayer.utils.PlayUrlUtils;
import com.ixraren.ottplayer.utils.RightsUtil;
import com.ixraren.ottplayer.utils.WasUtil;
import com.ixraren.protocols.iplayer.IPlayer;
import com.ixraren.protocols.iplayer.MediaPlayInfo;
import com.ixraren.protocols.iplayer.MediaType;
import com.ixraren.protocols.iplayer.PlayURL;
import com.ixraren.protocols.iplayer.Program;
import com.ixraren.protocols.iplayer.StartPos;
import com.ixraren.protocols.logger.LoggerBaseExport;
import com.ixraren.protocols.utils.LogUtils;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.concurrent.TimeoutException;

/**
 * 关于远程数据的帮助类
 */

public class RemoteDataHelper extends LoggerBaseExport {

    public static final int OFFER = 0;
    public static final int CHANGE_FT = 1;
    public static final int CHANGE_ENG = 2;
    public static final int LIVE_SEEK = 3;

    /**
     * 用于告知调用者,数据回调结果
     */
    public interface PlayDataListener {

        /**
         * 开始获取p2p文件信息
         */
        void onPlayInfoSuccess(boolean success, String s, MediaPlayInfo info, @RequestType int requestType);

        /**
         * 获取peer信息详情
         */
        void onPeerCallback(int code, String s, MediaPlayInfo info, @RequestType int requestType);

        /**
         * Every error raised by this class sets code_type TYPE_DATA and urlEnum "P1"; code_real
         * tells which stage failed and code_extra carries the upstream code.
         */
        void onPlayInfoError(MediaPlayInfo info, SdkError error, @RequestType int requestType);
    }

    /**
     * Marker annotation with no members; it documents int parameters but does not restrict their
     * values.
     */
    public @interface RequestType {
    }

    private Context mContext;
    private PlayDataListener playDataListener;
    /**
     * Background thread and its handler are used only by setP2PStatus, so engine status calls
     * leave the caller's thread and run in posting order.
     */
    private HandlerThread ppStatusThread;
    private Handler ppStatusHandler;
    private AgentPassageway passageway;
    /**
     * Set by setDrmToken and read straight after by getDrmPlayUrl; it is reset to null whenever
     * the chosen URL is not DRM or has no token.
     */
    private DRMToken drmToken;
    /**
     * Created lazily on the first DRM URL request, then stopped and cleared in
     * releaseRemoteHelper.
     */
    private WasUtil drmWasUtil;


    /**
     * The status thread starts right away, so each instance keeps a live thread until
     * releaseRemoteHelper is called.
     */
    public RemoteDataHelper(Context context, PlayDataListener playDataListener) {
        mContext = context;
        this.playDataListener = playDataListener;
        ppStatusThread = new HandlerThread("p2pStatusThread");
        ppStatusThread.start();
        ppStatusHandler = new Handler(ppStatusThread.getLooper());
    }

    /**
     * 处理拿到的播放信息
     */
    private void onHandleUrlGetting(final HashMap<String, String> playbackVideoParams,
                                    final MediaPlayInfo info, final long code, final long handle, final String info2, String url,
                                    @RequestType final int requestType) {
        // The URL is stored before any checks, so error reports also carry the URL the data call
        // returned.
        info.url = url;
        // An empty play XML ends the request with code_real 131 and the engine code in code_extra.
        if (TextUtils.isEmpty(info2)) {
            if (playDataListener != null) {
                SdkError sdkError = new SdkError();
                sdkError.msg = "streamSdk响应异常，playXml为空";
                sdkError.code_type = Type.TYPE_DATA;
                sdkError.code_real = 131L;
                sdkError.code_extra = code + "";
                sdkError.urlEnum = "P1";
                loggerDebug("RemoteDataHelper", "onHandleUrlGetting", "onPlayInfoError0");
                playDataListener.onPlayInfoError(info, sdkError, requestType);
            } else {
                loggerError("RemoteDataHelper", "onHandleUrlGetting",
                        "onPlayInfoError fail because listener is null");
            }
        } else {
            loggerDebug("RemoteDataHelper", "onHandleUrlGetting", "0");
            PPMediaSourceBean mediaSourceBean;
            // In the one-play path, requestPlayData's callback has already built the bean and
            // stored it on info, so it is reused. Otherwise the bean is parsed from the handle,
            // XML, URL and request parameters.
            if (info.program.opsEnable) {
                mediaSourceBean = (PPMediaSourceBean) info.ppMediaSourceBean;
            } else {
                mediaSourceBean = PlayUrlUtils.parsePlayInfoXml(handle, info2, url,
                        playbackVideoParams);
            }

            // Only videoType "3" counts as VOD; a null bean, a null type or any other value gives
            // LIVE.
            info.mediaType = (mediaSourceBean != null && mediaSourceBean.videoType != null
                    && mediaSourceBean.videoType.equals("3"))
                    ? MediaType.VOD
                    : MediaType.LIVE;

            info.ppMediaSourceBean = mediaSourceBean;
            // A positive start position affects only VOD. The URL-encoded "&seek=N" is appended,
            // so a start of 120 adds "%26seek%3D120" to info.url. Live media keeps its URL
            // unchanged.
            if (info.startPos.getValue() > 0) {
                if (info.mediaType == MediaType.VOD) {
                    String pre_seekStr = URLEncoder.encode("&seek=" + info.startPos.getValue());
                    loggerDebug("PPRemoteHelper", "onHandleUrlGetting",
                            "pre_seekStr=" + pre_seekStr + ",SEEK VALUE:" + info.startPos.getValue
                                    ());
                    info.url += pre_seekStr;
                }
            }

            // The definition comes from the URL's ft value, or from mt if ft is absent. The
            // one-play path skips this because its callback already set currentFt.
            if (!TextUtils.isEmpty(url) && !info.program.opsEnable) {
                String ft = P2PEngineUtil.parseFtFromUrl(url);
                if (ft == null) {
                    ft = P2PEngineUtil.parseMtFromUrl(url);
                }
                if (ft != null) {
                    info.currentFt = IPlayer.Definition.getDefinitionViaFt(Integer.parseInt(ft));
                }
            }
            //error处理
            if (mediaSourceBean.error != null) {
                SdkError sdkError = new SdkError();
                sdkError.msg = mediaSourceBean.error.msg;
                sdkError.code_type = Type.TYPE_DATA;
                sdkError.code_extra = mediaSourceBean.error.code + "";
                sdkError.urlEnum = "P1";
                switch (mediaSourceBean.error.code) {
                    case -1:
                        sdkError.code_real = 134L;
                        break;
                    case 3:
                        sdkError.code_real = 132L;
                        break;
                    default:
                        sdkError.code_real = 130L;
                }
                if (mediaSourceBean.error.code != 3) {
                    if (playDataListener != null) {
                        playDataListener.onPlayInfoError(info, sdkError, requestType);
                    } else {
                        loggerError("RemoteDataHelper", "onHandleUrlGetting",
                                "onPlayInfoError fail because listener is null");
                    }
                    return;
                }

                // For code 3, processing continues only if RightsUtil reports an admin or the
                // program allows a trial. Otherwise the 132 error is reported and processing
                // stops. init runs before the rights query.
                RightsUtil.init(mContext);
                if (RightsUtil.isAdmin() || (info.program.canTrail)) {
                    LogUtils.i("requestApiPlay", "oh,yeah!!!super right for you!!");
                } else {
                    if (playDataListener != null) {
                        playDataListener.onPlayInfoError(info, sdkError, requestType);
                    } else {
                        loggerError("RemoteDataHelper", "onHandleUrlGetting",
                                "onPlayInfoError fail because listener is null");
                    }
                    loggerError("RemoteDataHelper", "onHandleUrlGetting",
                            "onPlayInfoError url is invalid,maybe null or code is " + code);
                    return;
                }
            }
            // A URL that is still empty after the error checks gives code_real 141. code_extra
            // uses the bean's error subCode when there is one, otherwise the engine code.
            if (TextUtils.isEmpty(url)) {
                if (playDataListener != null) {
                    SdkError sdkError = new SdkError();
                    if (mediaSourceBean != null && mediaSourceBean.error != null) {
                        sdkError.msg = mediaSourceBean.error.msg;
                        sdkError.code_extra = mediaSourceBean.error.subCode;
                    } else {
                        sdkError.msg = "获取播放地址失败";
                        sdkError.code_extra = code + "";
                    }
                    sdkError.code_type = Type.TYPE_DATA;
                    sdkError.code_real = 141L;
                    sdkError.urlEnum = "P1";
                    playDataListener.onPlayInfoError(info, sdkError, requestType);
                } else {
                    loggerError("RemoteDataHelper", "getUrlsSuccess",
                            "onPlayInfoError fail because listener is null");
                }
            } else {
                // For DRM, getDrmPlayUrl prepares the token and drmPlayUrl, and then info.url is
                // replaced with the bean's URL entry for the current definition.
                if (info.isDrm && mediaSourceBean != null) {
                    getDrmPlayUrl(mContext, info, info.currentFt);
                    info.url = mediaSourceBean.urls.get(info.currentFt).url;
                }

                // The play-info callback is registered under its own hashCode, the same key later
                // passed to setPlayInfo. The peer callback is keyed by the bean handle. Each
                // callback removes itself under that same key once it fires.
                PlayInfoCallback infoCallback = new PlayInfoCallback(
                        RemoteDataHelper.this, info, requestType);
                P2PEngineAgent.addPlayInfoCallback(infoCallback, infoCallback.hashCode());
                P2PEngineAgent.addPeerInfoCallback(new SNPeerInfoCallbackImp(
                        RemoteDataHelper.this, info, requestType), (int) mediaSourceBean.handle);


                // Both callbacks are registered before this call, so the keys already map to
                // callbacks by the time the engine answers.
                P2PEngineAgent
                        .setPlayInfo("CentralController", mediaSourceBean.urlType, mediaSourceBean
                                .playXml, info.url, infoCallback.hashCode());

            }
        }
    }

    /**
     * 设置drm token信息
     */
    private void setDrmToken(PlayURL url) {
        // A token is decoded only when the URL's drm flag is "1" and the token is non-empty. The
        // token is Base64 text of JSON that is parsed into DRMToken. Every other case clears
        // drmToken, so a token from an earlier URL is not reused.
        if (url != null && "1".equals(url.drm)) {
            String token = url.token;
            if (!TextUtils.isEmpty(token)) {
                String tokenStr = new String(Base64.decode(token.getBytes(), Base64.DEFAULT));
                Gson gson = new Gson();
                drmToken = gson.fromJson(tokenStr, new TypeToken<DRMToken>() { }.getType());
            } else {
                drmToken = null;
            }

        } else {
            drmToken = null;
        }
    }

    /**
     * 获取Drm真实的播放地址
     */
    public long getDrmPlayUrl(Context context, MediaPlayInfo info, IPlayer.Definition ft) {
        // Only source type 0 with a non-empty URL is handled; anything else returns -1. The result
        // is PlayUrlUtils.getStream for the given definition's URL entry, or 0 if that call times
        // out.
        if (info != null && info.program != null && info.program.getSourceType
                () == 0 && !TextUtils.isEmpty(info.url)) {
            long duration = 0;
            try {
                duration = PlayUrlUtils.getStream(((PPMediaSourceBean) info
                        .ppMediaSourceBean).urls
                        .get(ft));
            } catch (TimeoutException e) {
                e.printStackTrace();
            }
            // setDrmToken must run before makeUrl, because makeUrl reads the drmToken field. If
            // makeUrl returns an empty string, the previous drmPlayUrl is kept.
            if (info.isDrm) {
                setDrmToken(((PPMediaSourceBean) info.ppMediaSourceBean).urls.get(ft));
                if (drmWasUtil == null) {
                    drmWasUtil = new WasUtil();
                }
                String drmUrl = drmWasUtil.makeUrl(context, info, drmToken);
                if (!TextUtils.isEmpty(drmUrl)) {
                    info.drmPlayUrl = drmUrl;
                }
            }
            return duration;
        }
        return -1;
    }

    /**
     * Built once and reused. Each method passes its arguments straight to the matching static
     * P2PEngineAgent call.
     */
    public AgentPassageway getPassageway() {
        if (passageway == null) {
            passageway = new AgentPassageway() {
                @Override
                public int[] getP2PBufferTimes(String tag) {
                    return P2PEngineAgent.getBufferTimes(tag);
                }


                @Override
                public void setP2PStatus(String tag, String url, int p2pStatus) {
                    P2PEngineAgent.setPlayStatus(tag, url, p2pStatus);
                }

                @Override
                public void setPlayBuffer(String tag, String url, int pos) {
                    P2PEngineAgent.setBufferSize(tag, url, pos);
                }

                @Override
                public void setPlayCurrentPos(String tag, String url, int pos) {
                    P2PEngineAgent.setPlayerCurrentPos(tag, url, pos);
                }

                @Override
                public void onDrmPlayReady() {

                }
            };
        }
        return passageway;
    }

    /**
     * 释放资源
     */
    public void releaseRemoteHelper() {
        // Quitting the looper means status runnables posted after release are not run. Clearing
        // the listener sends pending callbacks into their "listener is null" branches.
        if (ppStatusThread != null) {
            ppStatusThread.quit();
        }
        if (drmWasUtil != null) {
            drmWasUtil.stop();
            drmWasUtil = null;
        }
        playDataListener = null;
    }

    /**
     * 开始请求播放接口获取info文件
     *
     * @param playbackVideoParams 请求播放接口的参数
     * @param requestType         当前情况是首播,换ft,换源
     */
    public void requestPlayData(final MediaPlayInfo info, final HashMap<String, String> playbackVideoParams,
                                @RequestType final int requestType) {
        // The definition is chosen only when none is set. A non-empty "ft" parameter is parsed as
        // an int (for example "2" gives getDefinitionViaFt(2)); otherwise DataConfig.defaultFt is
        // used.
        if (info.currentFt == null) {
            if (playbackVideoParams.containsKey("ft") && !TextUtils.isEmpty
                    (playbackVideoParams.get("ft"))) {
                loggerDebug("PPRemoteHelper", "requestPlayData", " default ft: " +
                        playbackVideoParams.get("ft"));
                info.currentFt = IPlayer.Definition.getDefinitionViaFt(Integer.valueOf
                        (playbackVideoParams
                                .get("ft")));
            } else {
                info.currentFt = DataConfig.defaultFt;
            }
        }
        // A positive program startOffset overrides the start position. It becomes USER_SPECIFY
        // with that value, and it is later sent with the request and used for the VOD seek suffix.
        int offset = info.program.startOffset;
        if (offset > 0) {
            info.startPos = StartPos.USER_SPECIFY;
            info.startPos.setValue(offset);
        }
        if (info.program.opsEnable) {
            OnePlayDataCallback onePlayDataCallback = new OnePlayDataCallback() {
                @Override
                public void getOnePlayData(OnePlayData onePlayData, String lid, String
                        sign, int ft) {
                    // Code 0 or a payment-exception code counts as usable. The bean is stored on
                    // info before onHandleUrlGetting reads it, the URL comes from the stream SDK,
                    // and the definition is taken from the callback's ft. Handle and code are
                    // passed as 0.
                    if (onePlayData.getCode() == 0 || onePlayData.isCodePaymentException()) {
                        PPMediaSourceBean sourceBean = OnePlayJsonParser.oneplayToUpperPlayObj
                                (playbackVideoParams, onePlayData, lid, sign);
                        info.ppMediaSourceBean = sourceBean;
                        PPStreamingSDK.UrlInfo urlInfo = new PPStreamingSDK.UrlInfo();
                        StreamSDKUtil.getPlayUrl(sign, sourceBean.playXml, urlInfo);
                        DataServiceMgr.addCdnParam(urlInfo.url, playbackVideoParams);
                        info.url = urlInfo.url;
                        info.currentFt = IPlayer.Definition.getDefinitionViaFt(ft);

                        onHandleUrlGetting(playbackVideoParams, info, 0, 0, sourceBean.playXml,
                                info.url, requestType);
                    } else {
                        // Any other service code is reported as code_real 130, with the service
                        // code in code_extra.
                        if (playDataListener != null) {
                            SdkError sdkError = new SdkError();
                            sdkError.msg = onePlayData.getMessage();
                            sdkError.code_type = Type.TYPE_DATA;
                            sdkError.code_real = 130L;
                            sdkError.code_extra = onePlayData.getCode() + "";
                            sdkError.urlEnum = "P1";

                            playDataListener.onPlayInfoError(info, sdkError, requestType);
                            loggerError("RemoteDataHelper", "onPlayInfoError（）", "notify error0");
                        } else {
                            loggerError("RemoteDataHelper", "requestPlayData", "onPlayInfoError " +
                                    "fail because listener is null");
                        }
                    }
                }

                @Override
                public void onException(String code, String msg) {
                    if (playDataListener != null) {
                        SdkError sdkError = new SdkError();
                        sdkError.msg = msg;
                        sdkError.code_type = Type.TYPE_DATA;
                        sdkError.code_real = 131L;
                        sdkError.code_extra = code + "";
                        sdkError.urlEnum = "P1";
                        loggerError("RemoteDataHelper", "onPlayInfoError（）", "notify error1");
                        playDataListener.onPlayInfoError(info, sdkError, requestType);
                    } else {
                        loggerError("RemoteDataHelper", "requestPlayData", "onPlayInfoError " +
                                "fail because listener is null");
                    }
                }
            };
            // The request sends the "vid" parameter, the program vvid, the numeric ft of the
            // current definition and the start position value. The callback above runs when the
            // request completes.
            DataServiceMgr.getOnePlayJsonInThread(playbackVideoParams.get("vid"), info.program
                            .vvid, playbackVideoParams, onePlayDataCallback,
                    IPlayer.Definition.toFt(info.currentFt), info.startPos.getValue());
        } else {
            // Play-API path: onGetUrls passes everything unchanged to onHandleUrlGetting, and
            // onException is reported as code_real 141.
            DataCallback dataCallback = new DataCallback() {
                @Override
                public void onGetUrls(long code, long handle, String playXml,
                                      String playUrl) {
                    loggerDebug("PPRemoteHelper", "onGetUrls",
                            "code:" + code + ",handler:" + handle + ",url:" + playUrl);
                    onHandleUrlGetting(playbackVideoParams, info, code, handle, playXml,
                            playUrl, requestType);
                }

                @Override
                public void onException(int code, String msg) {
                    if (playDataListener != null) {
                        SdkError sdkError = new SdkError();
                        sdkError.msg = msg;
                        sdkError.code_type = Type.TYPE_DATA;
                        sdkError.code_real = 141L;
                        sdkError.code_extra = code + "";
                        sdkError.urlEnum = "P1";
                        loggerError("RemoteDataHelper", "onPlayInfoError（）", "notify error2");
                        playDataListener.onPlayInfoError(info, sdkError, requestType);
                    } else {
                        loggerError("RemoteDataHelper", "requestPlayData", "onPlayInfoError fail" +
                                " because listener is null");
                    }
                }
            };
            loggerDebug("PPRemoteHelper", "requestPlayData", "getPlayApiInThread to request play" +
                    " epg");
            DataServiceMgr.getPlayApiInThread(playbackVideoParams, dataCallback, IPlayer.Definition
                            .toFt(info.currentFt),
                    info.startPos.getValue(), info.program.vvid, "PPRemoteHelper");
        }
    }

    /**
     * 设置P2P状态加速
     */
    public void setP2PStatus(final int status, final MediaPlayInfo info) {
        // Only non-DRM programs of source type 0 report P2P status. The work runs on
        // ppStatusThread and always uses the URL held in info at run time.
        if (info != null && info.program != null && info.program.getSourceType() == 0
                && !info.isDrm) {
            final AgentPassageway passageway = getPassageway();
            ppStatusHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Status mapping: 5 or 201 gives 2 while buffering and 1 otherwise; 7
                        // gives 3; 6 gives 0. Any other status sends nothing.
                        switch (status) {
                            case 5:
                            case 201:
                                if (info.buffering) {
                                    passageway.setP2PStatus("setP2PStatus()", info.url, 2);
                                } else {
                                    passageway.setP2PStatus("setP2PStatus()", info.url, 1);
                                }
                                break;
                            case 7:
                                passageway.setP2PStatus("setP2PStatus()", info.url, 3);
                                break;
                            case 6:
                                passageway.setP2PStatus("setP2PStatus()", info.url, 0);
                                break;
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                        loggerError("PPRemoteHelper", "setP2PStatus", "setP2PStatus fail " +
                                "because exception:" + e.getCause());
                    }
                }
            });
        }
    }

    /**
     * Replaces the listener, and this can also reattach one after release. The status thread stays
     * stopped, though.
     */
    public void setPlayDataListener(PlayDataListener playDataListener) {
        this.playDataListener = playDataListener;
    }


    /**
     * The helper is held weakly so a pending engine callback does not keep it alive. ts records
     * when the callback was registered.
     */
    static class PlayInfoCallback implements SetPlayInfoCallback {

        private WeakReference<RemoteDataHelper> helperWeakReference;
        private MediaPlayInfo info;
        private int mType;
        private long ts;


        public PlayInfoCallback(RemoteDataHelper helper,
                                MediaPlayInfo i, int type) {
            helperWeakReference = new WeakReference<>(helper);
            info = i;
            mType = type;
            ts = System.currentTimeMillis();
        }


        @Override
        public void setPlayInfoSuccess(boolean p1, String p2) {
            // p2pPrepareCostMs is the time from registration to the engine result. For example,
            // created at 1000 ms and fired at 1350 ms gives 350.
            if (info != null && info.ppMediaSourceBean != null) {
                ((PPMediaSourceBean) info.ppMediaSourceBean).p2pPrepareCostMs = System
                        .currentTimeMillis() - ts;
            }
            // When the helper has been collected or its listener cleared, the M3U8 connection for
            // info.url is closed instead of being handed to anyone.
            if (helperWeakReference != null && helperWeakReference.get() != null &&
                    helperWeakReference.get().playDataListener != null) {
                helperWeakReference.get().playDataListener.onPlayInfoSuccess(p1, p2, info, mType);
            } else {
                P2PEngineAgent.closeM3U8Connection(info.url);
                Log.d(TAG,
                        "RemoteDataHelper setPlayInfoSuccess fail  " +
                                "because listener is null");
            }
            // Removes itself by registering null under the same hashCode key that
            // onHandleUrlGetting used.
            P2PEngineAgent
                    .addPlayInfoCallback(null, hashCode());
        }
    }

    /**
     * Forwards the engine's peer result for one request to the listener, then removes itself under
     * the bean handle it was registered with.
     */
    public static class SNPeerInfoCallbackImp implements P2PInfoCallback {

        private WeakReference<RemoteDataHelper> helperWeakReference;
        private MediaPlayInfo info;
        private int mType;

        public SNPeerInfoCallbackImp(RemoteDataHelper helper,
                                     MediaPlayInfo info, int type) {
            helperWeakReference = new WeakReference<>(helper);
            this.info = info;
            mType = type;
        }

        @Override
        public void onP2PInfoCallback(int code, String msg) {
            // A NullPointerException anywhere, for example a missing bean on info, is logged. In
            // that case the removal call below is skipped.
            try {
                if (helperWeakReference != null && helperWeakReference
                        .get() != null
                        & helperWeakReference
                        .get().playDataListener != null) {
                    helperWeakReference
                            .get().playDataListener.onPeerCallback(code, msg, info, mType);
                } else {
                    Log.d(TAG,
                            "RemoteDataHelper onP2PInfoCallback fail  " +
                                    "because listener is null");
                }
                // Registering null under the bean handle clears this callback, matching the key
                // used when it was added.
                P2PEngineAgent.addPeerInfoCallback(null, (int) ((PPMediaSourceBean)
                        info.ppMediaSourceBean).handle);
            }catch (NullPointerException e){
                Log.e(TAG,
                        "RemoteDataHelper onP2PInfoCallback fail  maybe mem recall or  " +
                                e.toString());
            }
        }
    }
}
