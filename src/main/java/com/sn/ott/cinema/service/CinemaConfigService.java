/*
 * Loads three remote settings one after another on a pooled thread: the 4K adaptor config, the
 * error tip table and the VOD logo data. Each loader makes a blocking OkHttp GET with a new
 * client, parses the body with Gson and stores the result. The 4K config and the logo go into
 * Cinema's RemoteConfig, and the tips replace the rows in ErrorTipsDatabase. load4KConfigResult
 * catches any exception, so a failure there does not stop the two loads after it.
 */
package com.sn.ott.cinema.service;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sn.ott.cinema.Cinema;
import com.sn.ott.cinema.LocalConfig;
import com.sn.ott.cinema.RemoteConfig;
import com.sn.ott.cinema.databean.VodLogoBean;
import com.sn.ott.cinema.db.ErrorTipsDatabase;
import com.sn.ott.cinema.model.ErrorTips;
import com.sn.ott.cinema.remote.UrlConfig;
import com.sn.ott.cinema.result.Config4KResult;
import com.sn.ott.cinema.result.ErrorCodeResult;
import com.sn.ott.cinema.utils.CinemaLog;
import com.sn.ott.cinema.utils.CinemaThreadPoolUtils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class CinemaConfigService {
    public static final String LOADER_ID = "com.cinema.CinemaConfigService";
    public static final int CONFIG_ID = 1;
    private static String TAG = CinemaConfigService.class.getSimpleName();

    /**
     * Returns at once; the three loads then run in sequence on one pool thread.
     */
    public static final void load(Context context) {
        CinemaThreadPoolUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                load4KConfigResult();
                loadTipsConfigData();
                getVodLogoUrl();
            }
        });
    }

    /**
     * Public and blocking, so a caller must run it off the main thread, where Android rejects
     * network calls.
     */
    public static void load4KConfigResult() {
        CinemaLog.e("load4KConfigResult");
        OkHttpClient client = new OkHttpClient();
        HttpUrl httpUrl = HttpUrl.parse(RemoteConfig.SN_HOST + "play/4k/adaptor");
        HttpUrl.Builder urlBuilder = httpUrl.newBuilder();

        LocalConfig localConfig = Cinema.getLocalConfig();
        // addQueryParameter percent-encodes each value, so device names with spaces or symbols are
        // sent intact.
        urlBuilder.addQueryParameter("appId", localConfig.appId);
        urlBuilder.addQueryParameter("appVer", localConfig.appVersion);
        urlBuilder.addQueryParameter("sdkVer", localConfig.playVersion);
        urlBuilder.addQueryParameter("ottChannel", localConfig.channelId);
        urlBuilder.addQueryParameter("os", Build.VERSION.CODENAME);
        urlBuilder.addQueryParameter("osVer", String.valueOf(Build.VERSION.SDK_INT));
        urlBuilder.addQueryParameter("manufacturer", Build.MANUFACTURER);
        urlBuilder.addQueryParameter("model", Build.MODEL);
        urlBuilder.addQueryParameter("chip", Build.DEVICE);
        urlBuilder.addQueryParameter("deviceId", localConfig.deviceId);

        HttpUrl url = urlBuilder.build();
        Request request = new Request.Builder().url(url).build();
        Call call = client.newCall(request);
        try {
            Response response = call.execute();
            String jsonStr = response.body().string();
            CinemaLog.e("load4KConfigResult result:" + jsonStr);
            Config4KResult data = new Gson().fromJson(jsonStr, Config4KResult.class);
            CinemaLog.e("load4KConfigResult json:" + new Gson().toJson(data));
            if (data != null) {
                // getData is stored as is, even when the reply carries no data.
                Cinema.getRemoteConfig().setRemote4KConfig(data.getData());
            }
            if (response != null) {
                response.body().close();
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            CinemaLog.e("load4KConfigResult fail");
        }
    }

    private static void loadTipsConfigData() {
        Log.e(TAG, "loadTipsConfigData...");
        OkHttpClient client = new OkHttpClient();
        HttpUrl httpUrl = HttpUrl.parse(RemoteConfig.SN_HOST + "errorCode/findAll");
        HttpUrl.Builder urlBuilder = httpUrl.newBuilder();

        LocalConfig localConfig = Cinema.getLocalConfig();
        urlBuilder.addQueryParameter("appId", localConfig.appId);
        urlBuilder.addQueryParameter("appVer", localConfig.appVersion);
        urlBuilder.addQueryParameter("sdkVer", localConfig.playVersion);
        urlBuilder.addQueryParameter("clientType", "ott");

        HttpUrl url = urlBuilder.build();
        Request request = new Request.Builder().url(url).build();
        Call call = client.newCall(request);
        // Stays null when the request or parse fails, and saveData then leaves the stored tips
        // alone.
        ErrorCodeResult data = null;
        try {
            Response response = call.execute();
            String jsonStr = response.body().string();
            CinemaLog.e(TAG, "loadTipsConfigData result:" + jsonStr);
            data = new Gson().fromJson(jsonStr, ErrorCodeResult.class);
            if (response != null) {
                response.body().close();
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            CinemaLog.e("loadTipsConfigData fail");
        }
        saveData(data);
    }

    private static void getVodLogoUrl() {
        Log.e(TAG, "getVodLogoUrl...");
        String url = UrlConfig.getVodLogoUrl();
        OkHttpClient client = new OkHttpClient();
        Request request =
                new Request.Builder().get().url(url).addHeader("ssgw-channel", "ott.live").build();
        try {
            Response response = client.newCall(request).execute();
            String jsonStr = response.body().string();
            Log.e(TAG, "getVodLogoUrl...：" + jsonStr);
            // The logo bean is replaced only on a 2xx status; otherwise the previous value in
            // RemoteConfig is kept.
            if (response.isSuccessful()) {
                Type type = new TypeToken<VodLogoBean>() {
                }.getType();
                VodLogoBean gsonBean = new Gson().fromJson(jsonStr, type);
                Cinema.getRemoteConfig().setVodLogoBean(gsonBean);
            }
            if (response != null) {
                response.body().close();
            }
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
            Log.e(TAG, "getVodLogoUrl fail...：");
        }
    }

    /**
     * Flattens every category into one list, copying the category toast into each tip. Example:
     * category A with 2 codes and toast "x", and category B with 1 code and toast "y", give 3
     * tips, the first two carrying "x".
     */
    private static void saveData(ErrorCodeResult data) {
        if (data != null && data.data != null && data.data.size() != 0) {
            List<ErrorTips> tips = new ArrayList<>();
            for (ErrorCodeResult.Data data1 : data.data) {
                if (data1.codeMap != null && data1.codeMap.size() != 0) {
                    for (ErrorTips errorTips : data1.codeMap) {
                        errorTips.tips = data1.toast;
                        tips.add(errorTips);
                    }
                }
            }
            // The table is wiped only when at least one tip was collected, so an empty reply keeps
            // the old tips.
            if (tips.size() != 0) {
                ErrorTipsDatabase db = new ErrorTipsDatabase(Cinema.getContext());
                db.deleteAll(false);
                db.bulkInsert(tips);
            }
        }
    }
}
