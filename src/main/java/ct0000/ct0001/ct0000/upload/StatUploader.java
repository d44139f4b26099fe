package ct0000.ct0001.ct0000.upload;

import android.support.annotation.WorkerThread;

import app.crash.CrashUploader;
import app.crash.LocationInfo;
import app.crash.LocationResultHandler;
import app.crash.TraceLog;
import app.device.monitor.DeviceInfo2;
import ct0000.ct0001.ct0000.database.LogFileHelper;
import ct0000.ct0001.tasks.StatisticsService;
import net.jalvovia.listener.ResponseListener;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The upload side of the SDK. Every address is LogFileHelper.buildUrl of one of the paths below,
 * on the collector host of the configured environment.
 */
public class StatUploader {
    /** POST appKey; answers the sampling settings as JSON. */
    public static final String SAMPLING_PATH = "sampling";
    /** POST the fields of one queue, plus appKey and key_data, to data/&lt;queueName&gt;. */
    public static final String DATA_PATH = "data/";
    /** GET; answers the location of the caller's address for LocationResultHandler. */
    public static final String LOCATION_PATH = "location";
    /** Multipart uploads of the zips of user log folders, client logs and native crash dumps. */
    public static final String LOG_FILE_PATH = "logfile";
    public static final String CLIENT_LOG_PATH = "clientlog";
    public static final String NATIVE_CRASH_PATH = "nativecrash";

    public final String appKey;

    public StatUploader(String appKey) {
        this.appKey = appKey;
    }

    /**
     * Fetches the sampling settings and applies them. Once they are in, the location of the
     * device is asked for, unless the app set one itself or it is already known.
     */
    @WorkerThread
    public void uploadSampling() {
        Map<String, Object> params = new HashMap<>();
        params.put("appKey", appKey);
        HttpUtils2.doPost("getSampling", LogFileHelper.buildUrl(SAMPLING_PATH), params, new ResponseListener() {
            @Override
            public void onSuccess(String response) {
                StatisticsService service = StatisticsService.getInstance();
                if (service.getSettings().parseSetting(response, true) && service.enableLocation
                        && !service.locationDisabled && LocationInfo.locationEnabled) {
                    HttpUtils2.doGet("getLocation", LogFileHelper.buildUrl(LOCATION_PATH), new LocationResultHandler());
                }
            }

            @Override
            public void onFailure(int httpCode, Throwable t) {
                TraceLog.logWarnTagged("getSampling", "获取采样率失败：" + httpCode);
            }
        });
    }

    /**
     * Sends one queue's payload. A payload taken from memory (live) that cannot be sent is stored
     * for the next replay; a stored one stays where it is.
     */
    @WorkerThread
    public boolean send(String queueName, String keyData, Map<String, Object> params, boolean live) {
        boolean sent = false;
        if (canSend(queueName)) {
            Map<String, Object> form = new HashMap<>(params);
            form.put("appKey", appKey);
            form.put("key_data", keyData);
            sent = HttpUtils2.doPost(queueName, LogFileHelper.buildUrl(DATA_PATH + queueName), form, null);
        }
        if (!sent && live) {
            CrashUploader.sendCrashReport(queueName, keyData, params);
        }
        return sent;
    }

    /**
     * False without a network, or off Wi-Fi when the settings allow uploads on Wi-Fi only.
     */
    public static boolean canSend(String tag) {
        String networkType = DeviceInfo2.getNetworkType(StatisticsService.appContext);
        if ("".equals(networkType)) {
            TraceLog.logWarnTagged(tag, "当前无网络，暂不发送");
            return false;
        }
        if (StatisticsService.getInstance().getSettings().uploadInWifi && !"WIFI".equals(networkType)) {
            TraceLog.logWarnTagged(tag, "仅在WIFI下发送");
            return false;
        }
        return true;
    }

    /**
     * A native crash zip may be deleted once it is uploaded.
     */
    @WorkerThread
    public boolean shouldDelete(File nativeZip) {
        return canSend("sendQueueNativeCrash") && HttpUtils2.uploadFile("sendQueueNativeCrash", LogFileHelper.buildUrl(NATIVE_CRASH_PATH), nativeZip);
    }

    /**
     * Uploads the zip of a user log folder; the caller has checked the network rule of the file.
     */
    @WorkerThread
    public boolean uploadLogFile(File zip) {
        return HttpUtils2.uploadFile("sendQueueLogFile", LogFileHelper.buildUrl(LOG_FILE_PATH), zip);
    }

    /**
     * Uploads a zip of the client log.
     */
    @WorkerThread
    public boolean upload(File zip) {
        return canSend("clientLog") && HttpUtils2.uploadFile("clientLog", LogFileHelper.buildUrl(CLIENT_LOG_PATH), zip);
    }
}
