/*
 * Validates and queues one business error. doWork copies the constructor values into a
 * BusiErrorData stamped with the current time, filling defaults for blank optional fields, and
 * drops the record if a required field is empty. It also trims an oversized detail, and may skip a
 * duplicate or keep the record in the capped itemQueue. The record then goes to either the JSON
 * queue or the string queue, and that queue is sent once it holds more than 10 entries.
 */
package ct0000.ct0001.tasks;

import android.text.TextUtils;

import com.mivaro.statistics.CloudytraceConfig;

import app.crash.StatUtils;
import app.crash.TraceLog;
import app.monitor.webview.BusiErrorData;
import app.monitor.executor.SafeRunnable;
import ct0000.text.StringBuilderUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BusiErrorTask extends SafeRunnable {
    public final StatisticsService store;
    public final String module;
    public final String activityName;
    public final String errorInterface;
    public final String errorCode;
    public final String errorDetail;
    public final String cost;
    public final String status;
    public final String hiroTraceId;
    public final String errType;

    public BusiErrorTask(StatisticsService service, String module, String activityName, String errorInterface, String errorCode, String errorDetail, String cost, String status, String hiroTraceId, String errType) {
        super();
        this.store = service;
        this.module = module;
        this.activityName = activityName;
        this.errorInterface = errorInterface;
        this.errorCode = errorCode;
        this.errorDetail = errorDetail;
        this.cost = cost;
        this.status = status;
        this.hiroTraceId = hiroTraceId;
        this.errType = errType;
    }

    @Override
    public void doWork() {
        BusiErrorData busiErrorData = new BusiErrorData();
        busiErrorData.createTime = StatUtils.getCompactNow();
        busiErrorData.module = this.module;
        busiErrorData.activityName = this.activityName;
        // TextUtils.isEmpty is true for both null and "", so a missing interface is stored as "".
        if (!"".equals(this.errorInterface) && !TextUtils.isEmpty(this.errorInterface)) {
            busiErrorData.errorInterface = this.errorInterface;
        } else {
            busiErrorData.errorInterface = "";
        }
        busiErrorData.errorCode = this.errorCode;
        busiErrorData.errorDetail = this.errorDetail;
        // A missing cost is stored as "0" rather than empty.
        if (!"".equals(this.cost) && !TextUtils.isEmpty(this.cost)) {
            busiErrorData.cost = this.cost;
        } else {
            busiErrorData.cost = "0";
        }
        busiErrorData.status = this.status;
        if (!"".equals(this.hiroTraceId) && !TextUtils.isEmpty(this.hiroTraceId)) {
            busiErrorData.hiroTraceId = this.hiroTraceId;
        } else {
            busiErrorData.hiroTraceId = "";
        }
        busiErrorData.errType = this.errType;
        // Module, activity name, status and error type must all be non-empty; otherwise the record
        // is logged and dropped, and no queue changes.
        boolean isMissingRequiredFields = TextUtils.isEmpty(busiErrorData.module) || TextUtils.isEmpty(busiErrorData.activityName) || TextUtils.isEmpty(busiErrorData.status) || TextUtils.isEmpty(busiErrorData.errType);
        if (isMissingRequiredFields) {
            TraceLog.logWarnTagged("addBusiExceptionData", "业务数据添加失败，必填字段为空！", new Object[0]);
            return;
        }
        // A detail longer than 4000 characters keeps its first 4000 and gains "...". For example,
        // a 5000-character detail becomes 4003 characters.
        if (!TextUtils.isEmpty(busiErrorData.errorDetail) && busiErrorData.errorDetail.length() > 4000) {
            busiErrorData.errorDetail = busiErrorData.errorDetail.substring(0, 4000) + "...";
            TraceLog.logWarn("BusinessErrorData.errDetail>4000,截断操作");
        }
        boolean isDuplicate = false;
        // Duplicate filtering and itemQueue only apply when the filter flag is on and status is
        // "3". Status was checked non-empty above, so equals is not called on null here.
        if (CloudytraceConfig.isBusiErrorFilterFlag() && this.status.equals("3")) {
            // Duplicates are found by a linear scan using BusiErrorData.equals.
            for (int i = 0; i < this.store.itemQueue.size(); i++) {
                if (this.store.itemQueue.get(i).equals(busiErrorData)) {
                    isDuplicate = true;
                    break;
                }
            }
            if (isDuplicate) {
                TraceLog.logWarnTagged("addBusiExceptionData", "自定义异常类型重复，忽略添加！", new Object[0]);
                return;
            }
            // itemQueue holds at most 20 entries: at 20, the oldest at index 0 is removed before
            // the new one is added.
            if (this.store.itemQueue.size() >= 20) {
                this.store.itemQueue.remove(0);
            }
            this.store.itemQueue.add(busiErrorData);
        }
        StringBuilder logStr = new StringBuilder();
        logStr.append("BusinessErrorData{");
        // Same-builder chaining as in the other tasks yields BusinessErrorData{createTime='…', …,
        // exclusive='…'}.
        StringBuilder sb = StringBuilderUtil.appendSeparated(logStr.append("createTime='"), busiErrorData.createTime, '\'', logStr, ", module='");
        sb = StringBuilderUtil.appendSeparated(sb, busiErrorData.module, '\'', logStr, ", activityName='");
        sb = StringBuilderUtil.appendSeparated(sb, busiErrorData.activityName, '\'', logStr, ", errInterface='");
        sb = StringBuilderUtil.appendSeparated(sb, busiErrorData.errorInterface, '\'', logStr, ", errCode='");
        sb = StringBuilderUtil.appendSeparated(sb, busiErrorData.errorCode, '\'', logStr, ", errDetail='");
        sb = StringBuilderUtil.appendSeparated(sb, busiErrorData.errorDetail, '\'', logStr, ", cost='");
        sb = StringBuilderUtil.appendSeparated(sb, busiErrorData.cost, '\'', logStr, ", status='");
        sb = StringBuilderUtil.appendSeparated(sb, busiErrorData.status, '\'', logStr, ", hiro_trace_id='");
        sb = StringBuilderUtil.appendSeparated(sb, busiErrorData.hiroTraceId, '\'', logStr, ", errType='");
        StringBuilderUtil.appendSeparated(sb, busiErrorData.errType, '\'', logStr, ", exclusive='").append(busiErrorData.exclusive);
        logStr.append('\'');
        logStr.append('}');
        TraceLog.logVerboseTagged("addBusiExceptionData", logStr.toString(), new Object[0]);
        // When the JSON switch is on, the record goes only to businessJsonQueue, and the return
        // below keeps it out of businessQueue.
        if (this.store.getSettings().businessErrorJsonSwitch) {
            List<JSONObject> businessJsonQueue = this.store.businessJsonQueue;
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("logTime", busiErrorData.createTime);
                jsonObject.put("module", busiErrorData.module);
                jsonObject.put("activityName", busiErrorData.activityName);
                jsonObject.put("errorInterface", busiErrorData.errorInterface);
                jsonObject.put("errorCode", busiErrorData.errorCode);
                jsonObject.put("errorDetail", busiErrorData.errorDetail);
                jsonObject.put("cost", busiErrorData.cost);
                jsonObject.put("status", busiErrorData.status);
                jsonObject.put("hiro_trace_id", busiErrorData.hiroTraceId);
                jsonObject.put("etype", busiErrorData.errType);
                jsonObject.put("exclusive", busiErrorData.exclusive);
            } catch (JSONException e) {
                // A JSONException is only logged, and the object built so far is still queued.
                TraceLog.logError("get BusinessError data happen JSONException: " + e);
            }
            businessJsonQueue.add(jsonObject);
            // The 11th queued JSON object triggers sendQueueBusiJson; the string queue below uses
            // the same threshold.
            if (this.store.businessJsonQueue.size() > 10) {
                this.store.sendQueue("sendQueueBusiJson");
            }
            return;
        }
        this.store.businessQueue.add(busiErrorData.toString());
        if (this.store.businessQueue.size() > 10) {
            this.store.sendQueue("sendQueueBusi");
        }
    }
}
