/*
 * Collects statistics events for upload by forwarding every request to a DataHandler on its own
 * HandlerThread, so storage and upload work runs off the caller's thread, in posting order. Events
 * sit in SharedSettings as separator-joined JSON strings per category. loadPending turns these
 * strings into batched maps of type, body and system data. flushList uploads those maps or moves
 * them, as "t=..&biz=..&sys=.." bodies, onto a bounded persistent send queue. Delayed adds are
 * buffered in pendingMap and written together by flushPending.
 */
package com.mivaro.ottstatistics.tools;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.mivaro.ottstatistics.net.SignedUrlBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 *Api处理数据的类，作用如下：
 * 1. 将数据缓存到本地
 * 2. 将缓存的数据上报
 */
public final class DataProcessor {
    private final int msgConfig = 50005;
    private final int msgUpload = 50002;
    public final int msgSave = 50001;
    private final int batchLimit = 20;
    SignedUrlBuilder configManager;
    // 方案配置
    JSONObject appConfig;
    Context context;
    // 设备数据
    String sysData = "";
    /**
     * Largest queue length enqueueSend tolerates before evicting; because eviction triggers only
     * above this count, the queue settles at 21 entries.
     */
    private final int queueLimit = 20;
    private final int msgCache = 50003;
    private final int msgPlayOnline = 50006;
    private final int msgFlush = 50007;
    // 用于延时保存数据
    Map pendingMap;
    /**
     * Holds maps with keys "t", "biz" and "sys"; loadPending replaces the list rather than
     * emptying it.
     */
    List pendingEvents = new ArrayList();
    Handler replyHandler;
    SharedSettings settings;
    /**
     * Written from the caller's thread by setUploadUrl and postPlayOnline, and read on the worker
     * thread.
     */
    String uploadUrl = "";
    // 用于处理发送过来的信息
    Handler workHandler;

    // 在工作线程中处理数据的读写和上报
    public DataProcessor(Context context, Handler mainHandler){
        // 用于处理发送过来的信息
        HandlerThread workThread = new HandlerThread("deal-data-thread");
        workThread.start();
        workHandler = new DataHandler(this,workThread.getLooper());
        appConfig = null;

        this.context = context;
        // 用于发送处理结果
        replyHandler = mainHandler;
        settings = SharedSettings.getInstance(context);
        configManager = SignedUrlBuilder.getInstance(context);
        // 用于延时保存数据
        pendingMap = new HashMap();

        // 处理之前缓存未上报的数据
        workHandler.sendEmptyMessage(msgCache);
    }

    // 将数据组装成上报参数字符串
    static String buildParams(Map pItem){
        StringBuilder sb = new StringBuilder();

        sb.append("t=");
        String typeString = (String)pItem.get("t");
        String bodyString = (String)pItem.get("biz");
        String stringString = (String) pItem.get("sys");

        // 判断数据类型、数据内容和系统信息是否为空
        if(TextUtils.isEmpty(typeString) || TextUtils.isEmpty(bodyString) || TextUtils.isEmpty(stringString))
            return sb.toString();

        // 组装数据的字符串
        sb.append(typeString);
        sb.append("&biz=");
        sb.append(bodyString);
        sb.append("&sys=");
        sb.append(stringString);

        return sb.toString();
    }

    // 将延时保存的数据写入本地
    final void flushPending(){
        Set keySet = pendingMap.keySet();

        // Each non-empty list is appended to its key's stored string in one write, and the map is
        // emptied afterwards so values are written once.
        for (String key : (Set<String>) keySet) {
            List mapList = (List) pendingMap.get(key);
            if ((mapList != null) & (!mapList.isEmpty())) {
                settings.appendList(key, mapList);
            }
        }

        pendingMap.clear();
    }

    // 创建数据实体并加入待上报列表
    private void addEntry(StatisticConstant.DataType dataType, String bodyInfo){
        // 判断数据和系统信息是否为空
        if(TextUtils.isEmpty(bodyInfo) || TextUtils.isEmpty(this.sysData))
            return;

        // 创建实体类
        Map entry = new HashMap();

        // 创建数据类型
        entry.put("t", String.valueOf(dataType.ordinal()));
        entry.put("biz", bodyInfo);
        entry.put("sys", this.sysData);

        // 通过实体类添加数据
        pendingEvents.add(entry);
    }

    // 保存数据
    private void postSaveMessage(String key, String value, int op){
        // An empty key or value posts nothing.
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            // 创建Handler消息，用于保存数据
            Message saveMessage = Message.obtain();
            saveMessage.what = msgSave;
            // 0为覆盖，其他为追加
            saveMessage.arg1 =  op;
            // 保存的数据
            saveMessage.obj = new StringBuilder(key).append("!#@#!").append(value).toString();
            // 发送到工作线程处理
            workHandler.sendMessage(saveMessage);
        }
    }

    // 上报数据，不能上报或上报失败时加入发送队列
    void flushList(String url, List list){
        // Uploading needs both an enabled SignedUrlBuilder and a non-empty URL; otherwise every
        // map goes straight to the send queue.
        int enabled = SignedUrlBuilder.isEnabled(this.context) && !TextUtils.isEmpty(url)?1:0;

        for (Map map : (List<Map>)list) {
            // A map is queued when uploading is off, or when configManager.filter returns false
            // for it.
            if (enabled != 0 ? !configManager.filter(url, map) : true) {
                enqueueSend(buildParams(map));
            }
        }
    }

    // 读取本地缓存的数据并转为待上报数据
    final void loadPending(){
        // A new list is assigned, so any earlier loaded events not yet handed to flushList are
        // gone from memory.
        pendingEvents = new ArrayList();
        List tempList = null;

        // Each category is read, split into arrays of up to 20 objects, tagged with its DataType
        // and then cleared from storage. The page, click, search, exposure, custom and play keys
        // are blanked, while the start-time, end-time and new-page keys are removed.
        String str1 = this.settings.getString("ott_page");
        if (!TextUtils.isEmpty(str1)){
            // 对数据先全部进行标识分割
            tempList = splitJsonBatches(str1, "!#@#!");
            for (String v1 : (List<String>) tempList) {
                addEntry(StatisticConstant.DataType.ONPAUSE, v1);
            }
            this.settings.overwriteValue("ott_page", "");
        }

        String str2 = this.settings.getString("ott_click");
        if (!str2.equals("")) {
            tempList = splitJsonBatches(str2, "!#@#!");
            for (String v2 : (List<String>) tempList) {
                addEntry(StatisticConstant.DataType.CLICK, v2);
            }
            this.settings.overwriteValue("ott_click", "");
        }

        String str3 = this.settings.getString("ott_search");
        if (!str3.equals("")) {
            tempList = splitJsonBatches(str3, "!#@#!");
            for (String v3 : (List<String>) tempList) {
                addEntry(StatisticConstant.DataType.SERACH, v3);
            }
            this.settings.overwriteValue("ott_search", "");
        }

        String str4 = this.settings.getString("ott_exposure");
        if (!str4.equals("")) {
            tempList = splitJsonBatches(str4, "!#@#!");
            for (String v4 : (List<String>) tempList) {
                addEntry(StatisticConstant.DataType.EXPOSURE, v4);
            }
            this.settings.overwriteValue("ott_exposure", "");
        }

        String str5 = this.settings.getString("ott_customevent");
        if (!str5.equals("")) {
            tempList = splitJsonBatches(str5, "!#@#!");
            for (String v5 : (List<String>) tempList) {
                addEntry(StatisticConstant.DataType.CUSTOMEEVENT, v5);
            }
            this.settings.overwriteValue("ott_customevent", "");
        }

        String str6 = this.settings.getString("ott_play");
        if (!str6.equals("")) {
            tempList = splitJsonBatches(str6, "!#@#!");
            for (String v6 : (List<String>) tempList) {
                addEntry(StatisticConstant.DataType.PLAY, v6);
            }
            this.settings.overwriteValue("ott_play", "");
        }

        String str7= this.settings.getString("ott_appStartTime");
        if (!TextUtils.isEmpty(str7)) {
            tempList = splitJsonBatches(str7, "!#@#!");
            for (String v7 : (List<String>) tempList) {
                addEntry(StatisticConstant.DataType.APPSTARTTIME, v7);
            }
            this.settings.removeKey("ott_appStartTime");
        }

        String str8= this.settings.getString("ott_appEndTime");
        if (!TextUtils.isEmpty(str8)) {
            tempList = splitJsonBatches(str8, "!#@#!");
            for (String v8 : (List<String>) tempList) {
                addEntry(StatisticConstant.DataType.APPENDTIME, v8);
            }
            this.settings.removeKey("ott_appEndTime");
        }

        String str9= this.settings.getString("ott_page_new");
        if (!str9.equals("")) {
            tempList = splitJsonBatches(str9, "!#@#!");
            for (String v9 : (List<String>) tempList) {
                addEntry(StatisticConstant.DataType.PAGEIN, v9);
            }
            this.settings.removeKey("ott_page_new");
        }
    }

    // 将数据加入本地发送队列，超出上限时删除最早的数据
    final void enqueueSend(String body){
        // The queue string lists entry keys in insertion order, and each new key number is one
        // more than the last key's suffix.
        String sendQueue = this.settings.getString("ott_sendQueue");

        // An empty queue starts at "ott_send_id_1".
        if (TextUtils.isEmpty(sendQueue)){
            this.settings.overwriteValue("ott_sendQueue", "ott_send_id_" + String.valueOf(1));
            this.settings.overwriteValue("ott_send_id_" + String.valueOf(1), body);
            this.settings.commit();
            return;
        }

        // 日志输出sendQueue的值
        StatisticLog.logDebug(sendQueue);

        try{
            // 以“，”为标准分割字符串
            String[] arrayOfString = sendQueue.split(",");
            // 以“_”为标准取出最后一个“ott_send_id_xx”标识的尾号“xx”，用于建立新的发送队列标识
            String[] lastSend = arrayOfString[(arrayOfString.length - 1)].split("_");
            // For example, "ott_send_id_1,ott_send_id_2" yields 2, so the new body is stored under
            // "ott_send_id_3".
            int lastSendLint = Integer.parseInt(lastSend[(lastSend.length - 1)]);

            // 判断文本分割后的长度是否大于最大设置
            if (arrayOfString.length > this.queueLimit){
                // 取出第一个“ott_send_id_xx”标识的尾号“xx”，用于删除最先保留的数据
                String[] firstSend = arrayOfString[0].split("_");
                int firstSendLint = Integer.parseInt(firstSend[(firstSend.length - 1)]);
                // 删除最先保留的数据
                this.settings.removeKey("ott_send_id_" + String.valueOf(firstSendLint));
                lastSendLint++;

                // 将新的数据队列添加到队列尾
                sendQueue = sendQueue + ",ott_send_id_" + String.valueOf(lastSendLint);
                sendQueue = sendQueue.replace("ott_send_id_" + String.valueOf(firstSendLint) + ",", "");
                // 保存新的数据队列
                this.settings.overwriteValue("ott_sendQueue", sendQueue);

                // 添加新的数据队列
                this.settings.overwriteValue("ott_send_id_" + String.valueOf(lastSendLint), body);
                this.settings.commit();
            }else{
                lastSendLint++;
                // 将新的数据队列添加到队列尾
                sendQueue = sendQueue + ",ott_send_id_" + String.valueOf(lastSendLint);
                // 保存新的数据队列
                this.settings.overwriteValue("ott_sendQueue", sendQueue);

                // 添加新的数据队列
                this.settings.overwriteValue("ott_send_id_" + String.valueOf(lastSendLint), body);
                this.settings.commit();
            }
            return;
        }catch (Throwable throwable){
            // A queue string that does not parse, such as a last entry without a numeric suffix,
            // ends here and the body is not stored.
            this.settings.removeKey("sendQueue");
        }
    }

    // 将JSON对象包装为JSON数组字符串
    static String wrapJsonArray(String pBody){
        String result = "";

        // Empty input gives an empty string; otherwise one JSON object becomes "[{...}]", and text
        // that does not parse as an object gives "[]".
        if (pBody.length() <= 0) {
            return result;
        }

        JSONArray jsonArray = new JSONArray();
        try {
            jsonArray.put(new JSONObject(pBody));
        } catch (JSONException e) {
            com.google.a.a.a.a.a.a_2.a(e);
        }
        result = jsonArray.toString();

        return result;
    }

    // 解析上报参数字符串
    static Map parseParams(String pBody) {
        Map map = new HashMap();

        // Reverses buildParams: "t=2&biz=X&sys=S" gives t "2", biz "X" and sys "S". A body not
        // starting with "t=" gives an empty map.
        if (!pBody.startsWith("t="))
            return map;

        int bizIndex = pBody.indexOf("&biz=");
        int sysIndex = pBody.indexOf("&sys=");

        // bizIndex 2 means an empty type, and bizIndex + 5 >= sysIndex means an empty or misplaced
        // body. Both return an empty map, which DataHandler rejects with its three-entry check.
        if (bizIndex <= 2 || sysIndex <= 0 || bizIndex + 5 >= sysIndex){
            return map;
        }

        try {
            map.put("t", pBody.substring(2, bizIndex));
            map.put("biz", pBody.substring(bizIndex + 5, sysIndex));
            map.put("sys", pBody.substring(sysIndex + 5));
        }catch (Exception localException) {
            map = new HashMap();
        }

        return map;
    }

    // 将数据进行分割
    private static List splitJsonBatches(String pBody, String tag){
        List arrayList1 = null;

        // Empty input gives an empty list.
        if (pBody.length() <= 0) {
            return new ArrayList();
        }

        JSONArray jsonArray = new JSONArray();
        arrayList1 = new ArrayList();

        try{
            // 包含分隔符时按分隔符拆分，否则整体作为一条JSON数据
            if (pBody.contains(tag)) {
                String[] values = pBody.split(tag);
                int arrayLen = values.length;

                // 每batchLimit条JSON数据放在一个数组，然后添加到arrayList中保存
                int subArrayCount = arrayLen / 20;
                if (arrayLen % 20 != 0) {
                    subArrayCount++;
                }
                // 将数据体转换成JSON格式进行存储
                int i;
                for (i = 0; i < subArrayCount; i++) {
                    int end = (i + 1) * 20;
                    int begin = i * 20;
                    end = arrayLen > end ? end : arrayLen;

                    JSONArray localArray = new JSONArray();
                    for (int j = begin; j < end; j++) {
                        // A segment that is not a JSON object throws; batches already added are
                        // returned and the rest are dropped.
                        localArray.put(new JSONObject(values[j]));
                    }

                    arrayList1.add(localArray.toString());
                }
            }else{
                jsonArray.put(new JSONObject(pBody));
                arrayList1.add(jsonArray.toString());
            }
            return arrayList1;
        }catch (Exception ex) {
            com.google.a.a.a.a.a.a_2.a(ex);
        }
        return arrayList1;
    }

    //保存方案配置信息
    public final void postConfig(String config)
    {
        Message msg = Message.obtain();
        msg.what =  msgConfig;
        msg.obj = config;
        workHandler.sendMessage(msg);
    }

    // 上报数据
    public final void setUploadUrl(String pUrl, int flag){
        // An empty URL keeps the previous one. flag travels as arg1, and the value 3 makes
        // DataHandler reply 60002 after the upload.
        if (!TextUtils.isEmpty(pUrl)) {
            this.uploadUrl = pUrl;
        }
        Message message = Message.obtain();
        message.what = msgUpload;
        // 启动标识，用于区分何时发送
        message.arg1 = flag;
        // 使用Handler发送消息到工作
        workHandler.sendMessage(message);
    }

    // 保存数据且覆盖之前数据
    public final void saveEvent(String key, String value){
        postSaveMessage(key, value, 0);
    }

    // 保存数据且追加到之前数据后
    public final void saveEventAppend(String key, String value){
        postSaveMessage(key, value, 1);
    }

    // 执行延时保存数据
    public final void scheduleAdd(String key, String value){
        Runnable addTask = new PendingAddTask(this, key, value);
        // The add runs on the worker thread, so pendingMap is never touched from the caller's
        // thread.
        workHandler.post(addTask);
    }

    // 上报播放在线人数数据
    public final void postPlayOnline(String uri, String data){
        // 如果uri不为空，则作为上报的全局uri
        if (!TextUtils.isEmpty(uri)) {
            this.uploadUrl = uri;
        }

        // 使用Handler发送实时播放在线人数数据
        Message msg = Message.obtain();
        msg.what =  msgPlayOnline;
        msg.obj = data;
        // 使用Handler发送消息到工作
        workHandler.sendMessage(msg);
    }
}
