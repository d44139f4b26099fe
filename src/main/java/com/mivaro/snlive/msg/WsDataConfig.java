/*
 * Carries the inputs LzMsgService.init needs: config domain and path, request params, socket
 * cookie, debug flag and logger. The nested Builder copies each field into a new instance, and the
 * setters stay public so values can change after building.
 */
package com.mivaro.snlive.msg;

import com.mivaro.snlive.logging.ObservableLogger;

import java.util.Map;

/**
 * 基础实体类
 */
public class WsDataConfig {
    private String cookie;
    /**
     * init mutates this map (device, sdkVersion and type), and it is later sent as the socket
     * params; when it is null, init sends no request.
     */
    private Map<String, String> paraMap;
    /**
     * Copied into the static LogConfig.logEnabled, so the most recent init sets it for every
     * instance.
     */
    private boolean isDebug;
    /**
     * An empty domain makes init log and stop; otherwise it is joined directly with the path.
     */
    private String domain;
    /**
     * An empty value falls back to "config".
     */
    private String path;
    /**
     * When null, init uses a logcat logger instead.
     */
    private ObservableLogger msgLogger;

    public String getCookie() {
        return cookie;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    public void setParaMap(Map<String, String> paraMap) {
        this.paraMap = paraMap;
    }

    public Map<String, String> getParaMap() {
        return paraMap;
    }

    public boolean isDebug() {
        return isDebug;
    }

    public void setDebug(boolean debug) {
        isDebug = debug;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public ObservableLogger getMsgLogger() {
        return msgLogger;
    }

    /**
     * Unlike the other setters, it returns this for chaining.
     */
    public WsDataConfig setMsgLogger(ObservableLogger msgLogger) {
        this.msgLogger = msgLogger;
        return this;
    }

    public static class Builder {
        private String cookie;
        private Map<String, String> paraMap;
        private boolean isDebug;
        private String domain;
        private String path;
        private ObservableLogger msgLogger;

        public Builder setPath(String path) {
            this.path = path;
            return this;
        }

        public Builder setCookie(String cookie) {
            this.cookie = cookie;
            return this;
        }

        public Builder setParaMap(Map<String, String> paraMap) {
            this.paraMap = paraMap;
            return this;
        }

        public Builder setDebug(boolean debug) {
            isDebug = debug;
            return this;
        }

        public Builder setDomain(String domain) {
            this.domain = domain;
            return this;
        }

        public Builder setMsgLogger(ObservableLogger msgLogger) {
            this.msgLogger = msgLogger;
            return this;
        }

        /**
         * The map is passed by reference, so later edits to the caller's map show through.
         */
        public WsDataConfig build() {
            WsDataConfig wsConfig = new WsDataConfig();
            wsConfig.setCookie(cookie);
            wsConfig.setParaMap(paraMap);
            wsConfig.setDebug(isDebug);
            wsConfig.setDomain(domain);
            wsConfig.setPath(path);
            wsConfig.setMsgLogger(msgLogger);
            return wsConfig;
        }
    }
}
