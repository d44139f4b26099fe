/*
 * Handles DataProcessor's messages on its worker looper, so all reads and writes of the stored
 * event strings and the send queue happen on one thread, in arrival order. Codes 50001 and 50007
 * write stored data, and 50003 turns data left from an earlier run into queued send bodies. Code
 * 50002 uploads loaded events together with the queued bodies, 50005 stores URL settings from a
 * config string, and 50006 uploads one play-online record directly. Codes 50005 and 50002 reply to
 * the owner's replyHandler with 60001 and 60002.
 */
package com.mivaro.ottstatistics.tools;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.mivaro.ottstatistics.net.SignedUrlBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class DataHandler extends Handler {
    final DataProcessor owner;

    DataHandler(DataProcessor pOwner, Looper pLooper){
        super(pLooper);
        owner = pOwner;
    }

    @Override
    public final void handleMessage(Message paramMessage){
        switch (paramMessage.what){
            // 缓存之前未上报的数据
            case 50003:
                StatisticLog.logError("缓存未上报的数据");
                // sysData must be loaded before loadPending, because addEntry drops every item
                // while sysData is empty, even though loadPending still clears the stored strings.
                owner.sysData = owner.settings.getString("ott_sysData");
                if(!TextUtils.isEmpty(owner.sysData)){
                    owner.loadPending();
                    List pendingEvents = owner.pendingEvents;

                    // 加入发送队列
                    if (!pendingEvents.isEmpty()){
                        Iterator localIterator = pendingEvents.iterator();
                        while (localIterator.hasNext()){
                            Map localMap = (Map)localIterator.next();
                            // Each loaded entry becomes a "t=..&biz=..&sys=.." body on the
                            // persistent send queue instead of being uploaded here, so a later
                            // upload message reads it back.
                            owner.enqueueSend(DataProcessor.buildParams(localMap));
                        }
                    }
                }else{
                    // With no stored system data, the stored strings under these keys are blanked,
                    // since entries built now would be dropped by addEntry's empty-sysData check.
                    owner.settings.overwriteValue("ott_useinfo", "");
                    owner.settings.overwriteValue("ott_search", "");
                    owner.settings.overwriteValue("ott_page", "");
                    owner.settings.overwriteValue("ott_click", "");
                    owner.settings.overwriteValue("ott_register", "");
                    owner.settings.overwriteValue("ott_order", "");
                    owner.settings.overwriteValue("ott_customevent", "");
                    owner.settings.overwriteValue("ott_exposure", "");
                    owner.settings.overwriteValue("ott_play", "");
                }
                break;

            // 保存数据
            case 50001:
                String msgObj = (String)paramMessage.obj;
                String key = null;
                String value = null;

                // 判断需要保存的数据是否包含分隔符
                if(msgObj.contains("!#@#!")){
                    // Splits at the first separator only, so a value may itself contain it; for
                    // example "ott_click!#@#!{a}" gives key "ott_click" and value "{a}".
                    int keyIndex = msgObj.indexOf("!#@#!");

                    key = msgObj.substring(0, keyIndex);
                    value = msgObj.substring(keyIndex + 5);
                }else{
                    // A message without the separator carries no key and is dropped.
                    break;
                }

                // arg1 0 replaces the stored string; any other value joins the new value to the
                // old one through appendValue.
                if (paramMessage.arg1 == 0){
                    // 覆盖保存
                    owner.settings.overwriteValue(key, value);
                }else{
                    // 追加保存
                    owner.settings.appendValue(key, value);
                }
                break;

            // 上报数据
            case 50002:
                // Falls back to the stored upload URL when none has been set in memory.
                if(TextUtils.isEmpty(owner.uploadUrl)){
                    owner.uploadUrl = owner.settings.getString("ott_upload_url");
                }

                // sysData is re-read before loadPending for the same reason as in the cache case:
                // an empty sysData makes addEntry drop the loaded items.
                owner.sysData = owner.settings.getString("ott_sysData");
                // 读取缓存的数据
                owner.loadPending();

                // The stored send queue is merged only when fresh events were loaded; with none,
                // the queued bodies stay stored for a later upload.
                if (!owner.pendingEvents.isEmpty()){
                    // The queue is a comma-separated list of key names such as "ott_send_id_3".
                    // Each named body is parsed back, and only complete three-field entries rejoin
                    // the upload list; every listed key is removed whatever the outcome.
                    String[] sendQueue = owner.settings.getString("ott_sendQueue").split(",");

                    // 用于存放待发送的数据
                    String sendId;
                    // 将发送队列中的数据加入待上报列表
                    for(String id : sendQueue){
                        sendId = owner.settings.getString(id);
                        if (!TextUtils.isEmpty(sendId)){
                            Map map = DataProcessor.parseParams(sendId);
                            if ((map != null) && (map.size() == 3)){
                                owner.pendingEvents.add(map);
                            }
                        }
                        owner.settings.removeKey(id);
                    }

                    // 删除所有队列数据的标记
                    owner.settings.overwriteValue("ott_sendQueue", "");
                    // 用于将数据全部发送
                    owner.flushList(owner.uploadUrl, owner.pendingEvents);
                }

                // 应用退出时通知主线程
                if (paramMessage.arg1 != 3) {
                    break;
                }else{
                    // Only the upload flagged with arg1 3 replies, sending 60002 to replyHandler
                    // once flushList has handled the list.
                    owner.replyHandler.sendEmptyMessage(60002);
                    break;
                }

            // 获取配置信息
            case 50005:
                String config = (String)paramMessage.obj;

                // Config is parsed only while SignedUrlBuilder reports enabled; otherwise the
                // message is ignored.
                if (SignedUrlBuilder.isEnabled(owner.context)) {
                    JSONObject json = owner.configManager.parseConfig(config);
                    if (json != null){
                        try {
                            owner.appConfig = json.getJSONObject("appConfig");
                            StatisticLog.logDebug("appConfigJson - " + owner.appConfig);

                            if(owner.appConfig != null){
                                // SIT环境地址配置信息
                                key = owner.appConfig.optString("log.url.sit");
                                if(!TextUtils.isEmpty(key)){
                                    owner.settings.overwriteValue("ott_sitUrl", key);
                                }

                                // 生产环境地址配置信息
                                key = owner.appConfig.optString("log.url.prd");
                                if(!TextUtils.isEmpty(key)){
                                    owner.settings.overwriteValue("ott_prdUrl", key);
                                }

                                // 预生产环境地址配置信息
                                key = owner.appConfig.optString("log.url.pre");
                                if(!TextUtils.isEmpty(key)){
                                    owner.settings.overwriteValue("ott_preUrl", key);
                                }

                                key = owner.appConfig.optString("accessing");
                                if(!TextUtils.isEmpty(key)){
                                    owner.settings.overwriteValue("accessing", key);
                                }

                                // The reply is sent only after the URL keys have been written to
                                // settings.
                                owner.replyHandler.sendEmptyMessage(60001);
                            }

                            json.getJSONObject("sdkConfig");
                        } catch (JSONException e) {
                            // Any JSONException, including one from a missing appConfig or
                            // sdkConfig object, leaves appConfig null.
                            owner.appConfig = null;
                            com.google.a.a.a.a.a.a_2.a(e);
                        }
                    }
                }
                break;

            // 上报播放在线人数数据
            case 50006:
                // 获得传递过来的数据
                String playOnlineinfo = (String)paramMessage.obj;

                // 如果全局uri为空，则重新获取，防止uri没配置
                if(TextUtils.isEmpty(owner.uploadUrl)){
                    owner.uploadUrl = owner.settings.getString("ott_upload_url");
                }

                StatisticLog.logError("sendPlayOnline uploadUrl = " + owner.uploadUrl);

                // 判断数据是否为空
                if(TextUtils.isEmpty(playOnlineinfo)) {
                    StatisticLog.logError("send playOnlineinfo data blank ");
                    // An empty payload ends handling with nothing sent.
                    return;
                }

                // 如果系统信息为空，则重新获取，防止获取不到sysData
                if(TextUtils.isEmpty(owner.sysData)) {
                    owner.sysData = owner.settings.getString("ott_sysData");
                }

                // json格式化数据
                playOnlineinfo = DataProcessor.wrapJsonArray(playOnlineinfo);

                // 创建数据类型
                StatisticConstant.DataType dataType = StatisticConstant.DataType.PLAYONLINE;

                StatisticLog.logError("create playOnline data");

                // 创建实体类
                Map entry = new HashMap();
                // 判断数据和系统信息是否为空
                if (TextUtils.isEmpty(owner.sysData) || TextUtils.isEmpty(playOnlineinfo))
                    break;

                // 创建数据类型
                entry.put("t", String.valueOf(dataType.ordinal()));
                // The record bypasses pendingEvents and the stored strings. "t" is the PLAYONLINE
                // ordinal, "15" with the current enum order, and an entry that flushList does not
                // upload lands on the send queue.
                entry.put("biz", playOnlineinfo);
                entry.put("sys", owner.sysData);

                // 封装数据
                if(!entry.isEmpty()){
                    List list = new ArrayList();
                    list.add(entry);
                    owner.flushList(owner.uploadUrl, list);
                }
                break;
            // Fired by PendingAddTask 1500 ms after the first delayed add; it writes all buffered
            // values in one pass.
            case 50007:
                // 将延时保存的数据写入本地
                owner.flushPending();
                break;
        }
    }
}
