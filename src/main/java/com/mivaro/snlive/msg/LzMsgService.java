/*
 * Public entry point of the messaging layer. init builds a config request from WsDataConfig and
 * submits it through IdcConfigLoader. On success the listener closes the current connection,
 * builds or reuses a single WsConnection with the returned socket URL, retry intervals and
 * heartbeat, then resets and connects it. Connection status changes go to the WsConnectStatus
 * callback, and a failed config load or an empty data block reports FAILURE. onDestroy tears down
 * the connection, parser, loader and logger observers.
 */
package com.mivaro.snlive.msg;

import android.text.TextUtils;

import com.mivaro.snlive.chat.ConnectConfig;
import com.mivaro.snlive.chat.MsgCallback;
import com.mivaro.snlive.chat.WsStatus;
import com.mivaro.snlive.chat.WsStatusListener;
import com.mivaro.snlive.chat.config.LogConfig;
import com.mivaro.snlive.chat.parse.MsgCallBack;
import com.mivaro.snlive.chat.parse.ParseConfig;
import com.mivaro.snlive.chat.parse.ParseManager;
import com.mivaro.snlive.chat.parse.Result;
import com.mivaro.snlive.chat.websocket.WsConnection;
import com.mivaro.snlive.chat.websocket.WsMessageUtils;
import com.mivaro.snlive.logging.LogcatLogger;
import com.mivaro.snlive.logging.ObservableLogger;
import com.mivaro.snlive.msg.net.HttpRequest2;
import com.mivaro.snlive.msg.net.WsdataBean;

import java.util.List;
import java.util.Map;

/**
 * 消息对外接口
 */
public class LzMsgService {
    private static final String TAG = LzMsgService.class.getSimpleName();
    private MsgCallback msgCallback;//消息回调
    private WsConnectStatus wsConnectStatus;
    private WsStatusListener wsStatusListener;
    private ObservableLogger msgLogger;
    /**
     * Closes the service before rebuilding, so the one reused WsConnection is disconnected, has
     * its retry count reset and has its pending config request cancelled before it takes the new
     * config.
     */
    IdcConfigLoader.IdcConfigListener onIdcConfigListener = new IdcConfigLoader.IdcConfigListener() {
        @Override
        public void onSuccess(String url, WsdataBean wsdataBean) {
            WsdataBean.DataBean dataBean = wsdataBean.getData();
            if(dataBean == null) {
                fail();
                return;
            }
            LzMsgService.this.closeService();
            // The config request URL reported by the loader becomes the session id, and
            // wsDataConfig must already be set by init.
            LzMsgService.this.createChatRoomService(wsDataConfig, dataBean.getWsUrl(), dataBean.getFailedAttemps(), dataBean.getHeartbeatInterval(), url);
            connect(chatRoomService);
        }

        @Override
        public void onFailure() {
            fail();
        }
    };

    /**
     * Reports FAILURE only when a status callback has been set, otherwise the failure is silent.
     */
    private void fail() {
        if (wsConnectStatus != null) {
            wsConnectStatus.onConnectStatusChanged(WsStatus.FAILURE);
        }
    }
    private WsConnection chatRoomService;//聊天室链接
    private ParseManager parseManager;//解析器
    /**
     * Kept from init so the cookie and param map can be reused when the connection is built.
     */
    private WsDataConfig wsDataConfig;//缓存参数，读配置行为复用
    private IdcConfigLoader idcConfigFactory;//配置读取类
    public LzMsgService() {
        this.idcConfigFactory = new IdcConfigLoader();
    }
    private void log(String msg) {
        if (msgLogger != null) {
            msgLogger.log(TAG, msg);
        }
    }
    /**
     * Falls back to a logcat logger. When the domain is empty or the param map is null it stops
     * after setting up logging, so no request is sent and no status is reported.
     */
    public void init(WsDataConfig dataConfig) {
        this.wsDataConfig = dataConfig;
        msgLogger = dataConfig.getMsgLogger();
        if (msgLogger == null) {
            msgLogger = new LogcatLogger();
        }
        LogConfig.logEnabled = dataConfig.isDebug();

        String domain = dataConfig.getDomain();
        if (TextUtils.isEmpty(domain)) {
            log("doamin is null");
        } else {
            Map<String, String> paraMap = dataConfig.getParaMap();
            if (paraMap != null) {
                String type = paraMap.get(MsgConfig.TYPE);
                // The caller's map is changed in place: device and sdkVersion are always
                // overwritten, while type is filled in only when it is absent.
                paraMap.put(MsgConfig.DEVICE, "3");
                paraMap.put(MsgConfig.VERSION_ID, "1.2.4");
                // For example, no type with roomId "88" gives type "2", and no type with no roomId
                // gives "1".
                if (TextUtils.isEmpty(type)) {
                    if (!TextUtils.isEmpty(paraMap.get(MsgConfig.ROOMID))) {
                        paraMap.put(MsgConfig.TYPE, String.valueOf(MsgConfig.TYPE_ROOM));
                    } else {
                        paraMap.put(MsgConfig.TYPE, String.valueOf(MsgConfig.TYPE_DEFAULT));
                    }
                }
                String path;
                path = dataConfig.getPath();
                if (TextUtils.isEmpty(path)) {
                    path = "config";
                }

                idcConfigFactory.setMsgLogger(msgLogger);
                idcConfigFactory.setListener(onIdcConfigListener);

                // Domain and path are joined with no separator, so a domain ending in "/" plus the
                // default path gives ".../config".
                String url = domain + path;
                // Each response is judged by WsUrlValidator, and retries use the DEF_RETRY_TIME
                // delays.
                HttpRequest2 httpRequest2 = new HttpRequest2.HttpRequestBuilder()
                        .setUrl(url)
                        .setRepeatRetry(true)
                        .setRetryDelays(MsgConfig.DEF_RETRY_TIME)
                        .setValidator(new WsUrlValidator())
                        .setParams(paraMap)
                        .build();
                idcConfigFactory.setRequest(httpRequest2);
            }
        }
    }

    /**
     * Resets and then connects each time a config arrives; a null connection is ignored.
     */
    private void connect(WsConnection chatRoomService) {
        if (chatRoomService != null) {
            chatRoomService.reset();
            chatRoomService.connect();
        }
    }


    /**
     * Builds the listener once and returns the same object on later calls until onDestroy clears
     * it.
     */
    private WsStatusListener createWsStatusListener() {
        if (wsStatusListener != null) {
            return wsStatusListener;
        }
        wsStatusListener = new WsStatusListener() {
            @Override
            public void onWsStatusChange(WsStatus wsStatus) {
                if (wsConnectStatus != null) {
                    wsConnectStatus.onConnectStatusChanged(wsStatus);
                }
            }
        };
        return wsStatusListener;
    }

    /**
     * The parser is created lazily unless one was injected, and it is reset on every call. The
     * connection object is created once, and only its ConnectConfig is replaced. The heartbeat
     * interval is passed as the timeout.
     */
    private void createChatRoomService(WsDataConfig wsDataConfig, String wsUrl,
                                       List<Integer> retryIntervals, int heartbeatInterval, String url) {
        if (parseManager == null) {
            createParseManager();
        }
        if (parseManager != null) {
            parseManager.setMsgLogger(msgLogger);
            parseManager.reset();
        }
        // 创建一个连接配置类
        ConnectConfig connectConfig = new ConnectConfig.ConnectConfigBuilder()
                .setCookie(wsDataConfig.getCookie())
                .setUrl(wsUrl)
                .setRetryIntervals(retryIntervals)
                .setParams(wsDataConfig.getParaMap())
                .setTimeout(heartbeatInterval)
                .setSessionId(url)
                .build();
        if (chatRoomService == null) {
            chatRoomService = new WsConnection(parseManager);
            chatRoomService.setStatusListener(createWsStatusListener());
            // The heartbeat frame is built with true and the close frame with false.
            chatRoomService.setHeartbeatMessage(WsMessageUtils.buildHeartbeat(true));
            chatRoomService.setCloseMessage(WsMessageUtils.buildHeartbeat(false));
            chatRoomService.setLogger(msgLogger);
        }
        chatRoomService.setConnectConfig(connectConfig);
    }

    public void setMsgCallback(MsgCallback msgCallback) {
        this.msgCallback = msgCallback;
    }

    public void setWsConnectStatus(WsConnectStatus wsConnectStatus) {
        this.wsConnectStatus = wsConnectStatus;
    }
    /**
     * Builds a default ParseConfig. The callback reads msgCallback at message time, so
     * setMsgCallback may be called after the parser exists.
     */
    private void createParseManager() {
        if (parseManager == null) {
            ParseConfig.Builder builder = new ParseConfig.Builder();
            ParseConfig config = builder.build();
            parseManager = new ParseManager(config);
            parseManager.addMsgCallback(new MsgCallBack() {
                @Override
                public void getMsg(Result result) {
                    if (msgCallback != null) {
                        msgCallback.onTextMessage(result.getRawString());
                    }
                }
            });
        }
    }

    /**
     * Disconnects before destroying. Releasing the loader drops its callback and listener, so a
     * late config reply does nothing.
     */
    public void onDestroy() {
        if (chatRoomService != null) {
            chatRoomService.disconnect();
            chatRoomService.destroy();
        }
        if (parseManager != null) {
            parseManager.release();
            parseManager.onDestroy();
            parseManager = null;
        }
        if (idcConfigFactory != null) {
            idcConfigFactory.cancel();
            idcConfigFactory.release();
        }
        if (msgLogger != null) {
            msgLogger.deleteObservers();
        }
        wsConnectStatus = null;
        wsStatusListener = null;
    }

    /**
     * Leaves the loader's callback and listener in place, so a new request can still be submitted
     * afterwards.
     */
    public void closeService() {
        if (chatRoomService != null) {
            chatRoomService.resetRetryCount();
            chatRoomService.disconnect();
        }
        if (idcConfigFactory != null) {
            idcConfigFactory.cancel();
        }
    }

    /**
     * The injected parser is used as given: createChatRoomService will not build its own, and no
     * MsgCallback forwarding is attached to it.
     */
    public void setParseManager(ParseManager parseManager) {
        this.parseManager = parseManager;
    }


}
