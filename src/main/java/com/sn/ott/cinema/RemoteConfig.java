/*
 * Picks service hosts for the configured environment and keeps a server clock. Construction sets
 * the static SN_HOST and PP_HOST, which every instance shares, and starts an asynchronous time
 * fetch. getTime then combines the fetched server time with the monotonic clock. The class also
 * posts 4K playback reports and holds the 4K config and the logo bean that other code sets.
 */
package com.sn.ott.cinema;

import android.os.SystemClock;

import com.google.gson.Gson;
import com.sn.ott.cinema.databean.VodLogoBean;
import com.sn.ott.cinema.model.Remote4KConfig;
import com.sn.ott.cinema.result.Post4KParams;
import com.sn.ott.cinema.utils.CinemaLog;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class RemoteConfig {

    private VodLogoBean mVodLogoBean;
    public static String SN_HOST;
    public static String PP_HOST;
    public static final String SIT_CONFIG_HOST = "http://config.sit.example/config-web/";
    public static final String PRE_CONFIG_HOST = "http://config.pre.example/config-web/";
    public static final String PRD_CONFIG_HOST = "https://config.prod.example/config-web/";
    public static final String SIT_CAROUSEL_HOST = "http://gateway.sit.example/ott-web/";
    public static final String PRD_CAROUSEL_HOST = "https://gateway.prod.example/ott-web/";

    public static final String CODE_ACTION = "errorCode/findAll";
    public static final String CAROUSEL_ACTION = "CarouselService/findByProductLine";
    public static final String GET_4K_ACTION = "play/4k/adaptor";
    public static final String POST_4K_ACTION = "play/4k/adaptor/report";

    public static final int CATEGORY_LIST_LOADER_ID = 100;
    public static final int PROGRAM_LOADER_ID = 200;
    public static final int PROGRAM_LIST_LOADER_ID = 300;
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private long ntpTime;
    private long elapsedTime;
    private Remote4KConfig mRemote4KConfig;

    /**
     * Only PRD selects production hosts; any other environment, SIT included, uses the pre config
     * host and the SIT carousel host. Reads Cinema.getLocalConfig, so it builds a config from the
     * context if none exists yet.
     */
    public RemoteConfig() {
        if(Cinema.getLocalConfig().environment==LocalConfig.PRD){
            SN_HOST = PRD_CONFIG_HOST;
            PP_HOST = PRD_CAROUSEL_HOST;
        }else{
            SN_HOST = PRE_CONFIG_HOST;
            PP_HOST = SIT_CAROUSEL_HOST;
        }
        getServerTime();
    }

    /**
     * The report is serialized with Gson and posted asynchronously, with no return value. Failures
     * are ignored and the response body is only logged.
     */
    public void post4KConfigResult(String video) {
        OkHttpClient client = new OkHttpClient();
        Post4KParams post4KParams = new Post4KParams(video);
        RequestBody requestBody = RequestBody.create(JSON,new Gson().toJson(post4KParams));
        Call call = client.newCall(new Request.Builder().url(SN_HOST+POST_4K_ACTION).post(requestBody).build());
        try {
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    CinemaLog.e("post4KConfigResult result:"+response.body().string());
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            CinemaLog.e("post4KConfigResult fail");
        }

    }

    /**
     * Each call builds a new client and request. The callbacks run on OkHttp's background thread
     * and fill ntpTime and elapsedTime there. A failure is only logged and leaves ntpTime as it
     * was.
     */
    public void getServerTime() {
        OkHttpClient client = new OkHttpClient();
        String time_host = "http://time.test.example";
        if (Cinema.getLocalConfig().environment == LocalConfig.PRD) {
            time_host = "http://time.prod.example";
        }
        Call call = client.newCall(new Request.Builder().url(time_host).get().build());

        try {
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    CinemaLog.e("getServerTime onFailure:"+e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        // server returns seconds; normalize to a 13-digit millisecond value
                        long ntp = (long) (Double.parseDouble(response.body().string())*1000);
                        // Pads the value to 13 digits: "123456789" becomes 123456789000 (12
                        // digits), which is multiplied by 10 to give 1234567890000. elapsedTime is
                        // captured right after, as the reference point for getTime.
                        ntpTime = ntp*(long)Math.pow(10,13-String.valueOf(ntp).length());
                        elapsedTime = SystemClock.elapsedRealtime();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    CinemaLog.e("getServerTime result:"+ntpTime);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            CinemaLog.e("post4KConfigResult fail");
        }
    }

    public Remote4KConfig getRemote4KConfig() {
        if (mRemote4KConfig == null) {
            mRemote4KConfig = new Remote4KConfig();
        }
        return mRemote4KConfig;
    }

    public Remote4KConfig setRemote4KConfig(Remote4KConfig remote4KConfig) {
        mRemote4KConfig = remote4KConfig;
        return mRemote4KConfig;
    }

    public VodLogoBean getVodLogoBean() {
        return mVodLogoBean;
    }

    public void setVodLogoBean(VodLogoBean vodLogoBean) {
        this.mVodLogoBean = vodLogoBean;
    }

    /**
     * Before any server time arrives, this starts another fetch and returns the device wall clock.
     * After that, it adds the monotonic time passed since the fetch: ntpTime 1000000 fetched at
     * elapsed 5000 and read at elapsed 8000 gives 1003000.
     */
    public long getTime(){
        long time;
        if(ntpTime == 0){
            getServerTime();
            time = System.currentTimeMillis();
        }else{
            time = ntpTime+SystemClock.elapsedRealtime()-elapsedTime;
        }
        return time;
    }

    /**
     * Can still return 0, because the fetch it starts completes asynchronously.
     */
    public long getNtpTime() {
        if(ntpTime == 0){
            getServerTime();
        }
        return ntpTime;
    }

    /**
     * Any non-zero value makes getTime offset it by the time passed since the last recorded
     * elapsedTime.
     */
    public void setNtpTime(long ntpTime) {
        this.ntpTime = ntpTime;
    }
}
