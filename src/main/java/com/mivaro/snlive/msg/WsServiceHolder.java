/*
 * Base class that builds one parse pipeline (a dispatcher, a config with subclass-supplied parse
 * methods and body parser, and a manager) and injects it into each LzMsgService it creates.
 * Filters added here change that shared ParseConfig.
 */
package com.mivaro.snlive.msg;

import com.mivaro.snlive.chat.LocalMsgDispatcher;
import com.mivaro.snlive.chat.parse.ParseBody;
import com.mivaro.snlive.chat.parse.ParseConfig;
import com.mivaro.snlive.chat.parse.ParseFilter;
import com.mivaro.snlive.chat.parse.ParseManager;
import com.mivaro.snlive.chat.parse.ParseMethodSupplier;
import com.mivaro.snlive.chat.parse.RawParseBody;

import java.util.List;

/**
 * 消息服务
 */
public abstract class WsServiceHolder{
    private final LocalMsgDispatcher localMsgDispatcher = new LocalMsgDispatcher();
    /**
     * Field initializers run before subclass constructor bodies, so getParseSuppliers and
     * getParseBody run on a subclass whose own fields are not yet set; overrides must not rely on
     * them.
     */
    private final ParseConfig parseConfig = (new ParseConfig.Builder())
            .setLocalMsgDispatcher(localMsgDispatcher)
            .setParseMethodSuppliers(getParseSuppliers())
            .setParseBody(getParseBody())
            .build();
    private final ParseManager parseManager = new ParseManager(parseConfig);
    protected ParseBody getParseBody() {
        return new RawParseBody();
    }

    private LzMsgService lzMsgService;
    // 创建lzMsgService
    public LzMsgService createWsService() {
        // Each call replaces the held service without destroying the previous one, and only the
        // newest is reached by setConnectStatus and onDestroy.
        lzMsgService = new LzMsgService();
        lzMsgService.setParseManager(parseManager);
        return lzMsgService;
    }

    public LzMsgService getLzMsgService() {
        return lzMsgService;
    }

    // 设置ws链接回调
    public void setConnectStatus(WsConnectStatus wsConnectStatus) {
        // Must follow createWsService, otherwise the callback is dropped.
        if (lzMsgService != null) {
            lzMsgService.setWsConnectStatus(wsConnectStatus);
        }
    }

    public void addFilter(ParseFilter filter) {
        if (parseConfig != null) {
            parseConfig.addFilter(filter);
        }
    }
    public void removeFilter(ParseFilter filter) {
        if (parseConfig != null) {
            parseConfig.removeFilter(filter);
        }
    }
    public ParseManager getParseManager() {
        return parseManager;
    }
    protected abstract List<ParseMethodSupplier> getParseSuppliers();

    public LocalMsgDispatcher getLocalMsgDispatcher() {
        return localMsgDispatcher;
    }

    public void onDestroy() {
        if (lzMsgService != null) {
            lzMsgService.onDestroy();
        }
    }
}
