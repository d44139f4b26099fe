/*
 * Holds sampling and collection settings as public fields and fills them from a server JSON
 * setting string. The constructor replays the copy cached under "setting" in the host's key-value
 * store. Later parseSetting calls with success true apply a fresh response, update the log upload
 * switch, public IP and server time, and cache the new JSON. Inside parseSetting,
 * applyUserSpecifiedSampling forces full collection when the stored user or device has an active
 * window, and the server's per-feature values are then skipped.
 */
package ct0000.ct0001.ct0000.config;

import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.util.SparseArray;

import ct0000.ct0001.tasks.StatisticsService;
import ct0000.ct0001.ct0000.log.LogManager;
import app.crash.KeyValueStore;
import app.crash.StatUtils;
import app.crash.TraceLog;

import com.mivaro.statistics.CloudytraceConfig;
import com.mivaro.statistics.CloudytraceListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 采样率配置
 */
public class SamplingConfig {

    /**
     * Maps each whiteUrls urlRegex to its ratio; if a regex repeats, the ratio from its last entry
     * is kept.
     */
    public final Map<String, Integer> urlWhiteList = new HashMap<>();
    /**
     * Holds blackUrls domain names keyed by their position in the array, starting at 0.
     */
    public final SparseArray<String> urlBlackList = new SparseArray<>();
    public String customConf = "";
    /**
     * logSamp and urgentLogSamp reach the listener only as "greater than 0" tests; customConf and
     * both values come from the last logSampConf entry.
     */
    public int logSamp = 0;
    public int urgentLogSamp = 0;
    public boolean collectSwitch = false; // 采集开关
    /**
     * Read by matchesCollectionStrategy; an active user window sets it to 1.
     */
    public int collectStrategy = 2; //抽样策略
    public int perfPercent = 60;
    public int resPercent = 30;
    public int customRatio = 100; // 自定义日志抽样率
    public int webviewRatio = 0;
    public int socketRatio = 0; // socket抽样率
    /**
     * A flag despite its name: it is set from anrRatio == 1 and forced true inside a user window.
     */
    public boolean anrRatio = false;
    public int codePerfRatio = 0;
    public boolean httpsSwitch = true;
    public boolean uploadInWifi = false;   // 是否只wifi下发送日志
    public int webviewLatency = 0;
    public int httpLatency = 1200; //http耗时阈值
    public int slowPerfRatio = 0;
    public int slowPerfLatency = 300;
    public boolean adrCheck = false;
    public int adrTimeLatency = 300;
    public boolean netCheck = true;
    public boolean httpErrorSamp = true;
    public boolean ajaxErrorSamp = true;
    /**
     * Server clock from the response; after a successful fetch it is passed to
     * StatUtils.setServerTime.
     */
    public long serverTime;
    public boolean businessNormalSamp = true;
    public boolean businessErrorSamp = true;
    public boolean businessErrorJsonSwitch = true;
    public boolean webviewErrorSamp = true;
    public boolean nativeCrashSwitch = true;
    public boolean encryptSwitch = true;
    public boolean miniProgramErrorSamp = true;
    public int reqInterval = 5;
    public int timerSwitch = 0;
    /**
     * Passed to LogManager.setLogSwitch after a successful fetch: 2 turns uploads on, -1 turns
     * them off, and other values only take effect while the switch is unset. A user window sets it
     * to 2.
     */
    public int appLogCollect = 0;
    public boolean adrStrategySwitch = false;
    public KeyValueStore storage;
    public StatisticsService host;

    /**
     * With a null host nothing is loaded and storage stays null, so every later parseSetting call
     * returns false. The cached setting is parsed with success false. That applies the values
     * without calling setLogSwitch, storing the IP or rewriting the cache.
     */
    public SamplingConfig(StatisticsService host) {
        if (null != host) {
            this.host = host;
            this.storage = host.getStorage();
            String setting = storage.getValueOrDefault("setting", "");
            parseSetting(setting, false);
        }
    }

    @WorkerThread
    public synchronized boolean parseSetting(String responseEntity, boolean success) {
        // Returns false for an empty response or a missing host or storage. Returns true once the
        // JSON is applied, and false on a JSONException.
        if (TextUtils.isEmpty(responseEntity) || null == host || null == storage) {
            return false;
        }
        try {
            JSONObject json = new JSONObject(responseEntity);

            // With collectSwitch off the method returns true at once, and every other field keeps
            // the value it had before this call.
            collectSwitch = (json.optInt("collectSwitch", 0) == 1);
            if (!collectSwitch) {
                return true;
            }
            // When the user window hits, the full-collection values set there stand and this
            // per-feature block is skipped; the settings after the block are still read.
            if (!applyUserSpecifiedSampling(json)) {

                customRatio = json.optInt("customratio", customRatio);
                // Flags here treat 1 as on. A missing key takes the literal default rather than
                // the prior value, so a missing businessNormalSamp becomes true while a missing
                // httpErrorSamp becomes false.
                businessNormalSamp = (json.optInt("businessNormalSamp", 1) == 1);
                businessErrorSamp = (json.optInt("businessErrorSamp", 1) == 1);

                webviewRatio = json.optInt("webviewRatio", webviewRatio);
                collectStrategy = json.optInt("sampling", collectStrategy);
                webviewErrorSamp = (json.optInt("webviewErrorSamp", 1) == 1);

                slowPerfRatio = json.optInt("slowPerfRatio", slowPerfRatio);
                httpErrorSamp = (json.optInt("httpErrorSamp", 0) == 1);

                adrCheck = (json.optInt("adrCheck", 0) == 1);
                anrRatio = (json.optInt("anrRatio", 0) == 1);
                resPercent = json.optInt("resratio", resPercent);
                perfPercent = json.optInt("noresratio", perfPercent);
                codePerfRatio = json.optInt("codePerfRatio", codePerfRatio);
                ajaxErrorSamp = (json.optInt("ajaxErrorSamp", 0) == 1);
                miniProgramErrorSamp = (json.optInt("miniProgramErrorSamp", 1) == 1);
                nativeCrashSwitch = (json.optInt("nativeCrashSwitch", 1) == 1);
                appLogCollect = json.optInt("appLogCollect", 0); //in-app 日志收集
            }
            uploadInWifi = !!(json.optInt("uploadInWifi", 0) == 1); //是否使用wifi网络再上传
            webviewLatency = json.optInt("webviewLatency", webviewLatency);
            httpLatency = json.optInt("httpLatency", httpLatency);
            netCheck = (json.optInt("netCheck", 1) == 1);
            socketRatio = json.optInt("socketRatio", socketRatio);
            // A missing httpsSwitch key turns it off, unlike the field's initial value of true.
            httpsSwitch = (json.optInt("httpsSwitch", 0) == 1);
            slowPerfLatency = json.optInt("slowPerfLatency", slowPerfLatency);
            adrTimeLatency = json.optInt("adrTimeLatency", adrTimeLatency);
            serverTime = json.optLong("serverTime", serverTime);

            encryptSwitch = json.optInt("isEffectiveEncryptSwitch", 1) == 1;
            timerSwitch = json.optInt("timerSwitch", timerSwitch); // 定时器开关
            reqInterval = json.optInt("reqInterval", reqInterval);
            businessErrorJsonSwitch = json.optInt("businessErrorJsonSwitch", 1) == 1;

            adrStrategySwitch = (json.optInt("adrStrategySwitch", 0) == 1);
            // Non-positive latencies are replaced; for example, 0 or -5 becomes 300.
            if (adrTimeLatency <= 0) {
                adrTimeLatency = 300;
            }
            // isNull is true for an absent key or a JSON null, and then the previous list is kept;
            // otherwise the list is cleared and rebuilt. A value that is not an array of objects
            // raises JSONException, and the fields already assigned above keep their new values.
            if (!json.isNull("whiteUrls")) {
                urlWhiteList.clear();
                JSONArray array = json.getJSONArray("whiteUrls");
                int count = array.length();
                for (int i = 0; i < count; i++) {
                    JSONObject temp = array.getJSONObject(i);
                    urlWhiteList.put(temp.optString("urlRegex"), temp.optInt("ratio"));
                }
            }
            if (!json.isNull("blackUrls")) {
                urlBlackList.clear();
                JSONArray array = json.getJSONArray("blackUrls");
                int count = array.length();
                for (int i = 0; i < count; i++) {
                    JSONObject temp = array.getJSONObject(i);
                    // getString throws when blackDomainName is missing, which ends the whole parse
                    // with false.
                    urlBlackList.put(i, temp.getString("blackDomainName"));
                }
            }

            if (!json.isNull("logSampConf")) {
                JSONArray array = json.getJSONArray("logSampConf");
                int count = array.length();
                // Each entry overwrites the same three fields, so the last entry wins. The
                // listener, however, is notified once per entry, with that entry's values and a
                // SUCCESS or FAILED code chosen by success.
                for (int i = 0; i < count; i++) {
                    JSONObject temp = array.getJSONObject(i);
                    customConf = temp.optString("customConf", customConf);
                    logSamp = temp.optInt("logSamp", logSamp);
                    urgentLogSamp = temp.optInt("urgentLogSamp", urgentLogSamp);
                    CloudytraceListener listener = CloudytraceConfig.getCloudytraceListener();
                    if (listener != null) {
                        listener.getCustomSamplineRule(
                                success ? CloudytraceListener.CloudytraceListenerResult.SUCCESS.getCode()
                                        : CloudytraceListener.CloudytraceListenerResult.FAILED.getCode(), customConf, logSamp > 0,
                                urgentLogSamp > 0);
                    }
                }
            }
            // Only a live server response reaches this block, so replaying the cache neither
            // resets the log switch nor rewrites the cache.
            if (success) {
                LogManager.setLogSwitch(appLogCollect);
                String ip = json.getString("ip");
                if (!TextUtils.isEmpty(ip) && !"0.0.0.0".equals(ip)) {
                    storage.putValue("publicIP", ip);
                }
                StatUtils.setServerTime(serverTime);
                // The cached JSON includes any allHttpErrorSamp key added by
                // applyUserSpecifiedSampling.
                storage.putValue("setting", json.toString());
                TraceLog.logDebugTagged("getSampling", this.toString());
            }
            return true;
        } catch (JSONException e) {
            TraceLog.logErrorTagged("getSampling", "Setting Json Init Err:", e);
        }
        return false;
    }

    public boolean isHttpErrorSampling() {
        return httpErrorSamp;
    }

    @Override
    public String toString() {
        // Reads publicIP from storage, so storage must be non-null.
        final StringBuffer sb = new StringBuffer("RealSampling { ");
        sb.append("collectionSwitch=").append(collectSwitch);
        sb.append(", collectionStrategy=").append(collectStrategy);
        sb.append(", PERFPERCENT=").append(perfPercent);
        sb.append(", PERFPERCENT_RESOURCE=").append(resPercent);
        sb.append(", customSamplingRate=").append(customRatio);
        sb.append(", PERFPERCENT_WEBVIEW=").append(webviewRatio);
        sb.append(", socketSamplingRate=").append(socketRatio);
        sb.append(", anrSamplingRate=").append(anrRatio);
        sb.append(", codePerfSamplingRate=").append(codePerfRatio);
        sb.append(", httpsSwitch=").append(httpsSwitch);
        sb.append(", isSendOnlyWifi=").append(uploadInWifi);
        sb.append(", webviewLatency=").append(webviewLatency);
        sb.append(", httpLatency=").append(httpLatency);
        sb.append(", slowPerfSamplingRate=").append(slowPerfRatio);
        sb.append(", slowPerfLatency=").append(slowPerfLatency);
        sb.append(", adrCheck=").append(adrCheck);
        sb.append(", adrTimeLatency=").append(adrTimeLatency);
        sb.append(", netCheck=").append(netCheck);
        sb.append(", urlWhiteList=").append(urlWhiteList);
        sb.append(", urlBlackList=").append(urlBlackList);
        sb.append(", customConf='").append(customConf).append('\'');
        sb.append(", logSamp=").append(logSamp);
        sb.append(", urgentLogSamp=").append(urgentLogSamp);
        sb.append(", isHttpErrorSamp=").append(httpErrorSamp);
        sb.append(", isAjaxErrorSamp=").append(ajaxErrorSamp);
        sb.append(", serverTime=").append(serverTime);
        sb.append(", businessNormalSamp=").append(businessNormalSamp);
        sb.append(", businessErrorSamp=").append(businessErrorSamp);
        sb.append(", reqInterval=").append(reqInterval);
        sb.append(", businessErrorJsonSwitch=").append(businessErrorJsonSwitch);
        sb.append(", webviewErrorSamp=").append(webviewErrorSamp);
        sb.append(", nativeCrashSwitch=").append(nativeCrashSwitch);
        sb.append(", timerSwitch=").append(timerSwitch);
        sb.append(", isEncryptSwitch=").append(encryptSwitch);
        sb.append(", miniProgramErrorSamp=").append(miniProgramErrorSamp);
        sb.append(", appLogCollect=").append(appLogCollect);
        sb.append(", ip=").append(storage.getValueOrDefault("publicIP", ""));
        sb.append(", filterLowEndDevice=").append(adrStrategySwitch);
        sb.append('}');
        return sb.toString();
    }

    /**
     * 当前用户或设备命中指定的采集时段时全量采集并返回 true，否则返回 false
     */
    public final boolean applyUserSpecifiedSampling(JSONObject json) throws JSONException {
        // start and end stay 0 when no entry matches, and these are also the values passed to the
        // miss callback.
        long start = 0;
        long end = 0;
        if (!json.isNull("logUserConf")) {
            /*try to find custom config*/
            String userId = storage.getValueOrDefault("userId", "");
            String deviceToken = storage.getValueOrDefault("sysDeviceID", "");
            JSONArray customArray = json.getJSONArray("logUserConf");
            int count2 = customArray.length();
            // The first entry whose userId equals the stored userId, or whose deviceToken equals
            // the stored sysDeviceID, is used.
            for (int i2 = 0; i2 < count2; i2++) {
                JSONObject temp2 = customArray.getJSONObject(i2);
                String userId2 = temp2.optString("userId");
                String deviceToken2 = temp2.optString("deviceToken");

                if (userId2.equals(userId) || deviceToken2.equals(deviceToken)) {
                    start = temp2.optLong("startTime");
                    end = temp2.optLong("endTime");
                    break;
                }
            }
            long curTime = StatUtils.getCurrentTime();
            // Both ends are inclusive: with start 1000 and end 2000, current times 1000 through
            // 2000 all hit.
            if (start <= curTime && curTime <= end) {
                customRatio = 100;
                businessErrorSamp = true;
                webviewRatio = 100;
                collectStrategy = 1;
                businessNormalSamp = true;
                webviewErrorSamp = true;
                slowPerfRatio = 100;
                httpErrorSamp = true;
                adrCheck = true;
                anrRatio = true;
                resPercent = 100;
                perfPercent = 100;
                codePerfRatio = 100;
                ajaxErrorSamp = true;
                miniProgramErrorSamp = true;
                nativeCrashSwitch = true;
                appLogCollect = 2;
                json.put("allHttpErrorSamp", 1);

                // 成功回调一次
                String mannualSpecify = storage.getValueOrDefault("user_specified", "");
                if (TextUtils.isEmpty(mannualSpecify)) {
                    if (CloudytraceConfig.getManuallySpecifyListener() != null) {
                        CloudytraceConfig.getManuallySpecifyListener().onCallBack(1, start, end);
                    }
                    storage.putValue("user_specified", "1");
                }
                return true;
            }
        }
        // 未命中时清除之前的指定标记并回调
        String mannualSpecify = storage.getValueOrDefault("user_specified", "");
        if (!TextUtils.isEmpty(mannualSpecify)) {
            if (CloudytraceConfig.getManuallySpecifyListener() != null) {
                CloudytraceConfig.getManuallySpecifyListener().onCallBack(0, start, end);
            }
            storage.removeValue("user_specified");
        }
        return false;
    }

    //采集策略
    public boolean matchesCollectionStrategy(int strategy) {
        return this.collectStrategy == strategy;
    }

    /**
     * Returns the live array, not a copy; parseSetting clears and refills this same object.
     */
    public synchronized SparseArray<String> getBlackUrls() {
        return urlBlackList;
    }
}
