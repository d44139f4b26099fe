/*
 * Fetches logo data once for a program and competition on a pool thread and reports the outcome to
 * a listener. queryData stores the listener and submits one task. That task builds the URL and
 * headers, runs a blocking GET, parses the body with Gson into LiveLogoBean and calls back. There
 * is no polling and no stop, and a new request needs another queryData call. Errors map to reason
 * codes the same way as in the live-event reader.
 */
package com.sn.ott.cinema.remote.livelogo;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ixraren.ottplayer.error.ApiError;
import com.ixraren.protocols.utils.LogUtils;
import com.sn.ott.cinema.databean.LiveLogoBean;
import com.sn.ott.cinema.remote.UrlConfig;
import com.sn.ott.cinema.utils.CinemaLog;
import com.sn.ott.cinema.utils.CinemaThreadPoolUtils;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class LiveLogoReader {
    private static final String TAG = "LiveLogoReader--";
    /**
     * Static, so all LiveLogoReader instances share one OkHttp client; it is separate from
     * LiveEventReader's client.
     */
    protected static final OkHttpClient client = new OkHttpClient();
    private Gson gson = new Gson();
    private Headers headers;
    private HashMap<String, String> mParams;
    private LiveLogoReaderListener listener;
    private boolean isQueryStop = false;

    /**
     * createUrl reads program_id and competition_id from this map, so the map must be non-null
     * before queryData runs.
     */
    public LiveLogoReader(HashMap<String, String> params) {
        mParams = params;
    }

    public void queryData(LiveLogoReaderListener lis) {
        listener = lis;
        doRequest();
    }

    private String createUrl() {
        String url;
        String program_id = mParams.get("program_id");
        String competition_id = mParams.get("competition_id");
        // The headers field is filled here, so createUrl must run before getHeaders in run().
        setHeaders();
        // Fills the UrlConfig template with program_id, then competition_id.
        url = String.format(UrlConfig.getLiveLogoUrl(), program_id, competition_id);
        CinemaLog.e(url);
        return url;
    }

    private void setHeaders() {
        Headers.Builder headersBuilder = new Headers.Builder();
        headersBuilder.add("ssgw-channel", "ott.live");
        headers = headersBuilder.build();
    }

    private Headers getHeaders() {
        return headers == null ? new Headers.Builder().build() : headers;
    }

    void doRequest() {
        CinemaThreadPoolUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Declared outside the try so that the finally block can close the body after any
                // outcome.
                Response response = null;
                String url = createUrl();
                Headers headers = getHeaders();
                Request request = new Request.Builder().get()
                        .tag(this).url(url).headers(headers).build();
                CinemaLog.e(TAG, url);
                try {
                    response = client.newCall(request).execute();
                    if (response == null) {
                        if (listener != null)
                            listener.queryFailed(111, "网络连接异常", null);
                    }
                    // The body is read before the status check, so it is consumed even for error
                    // responses.
                    String result = response.body().string();
                    CinemaLog.e(TAG, "LiveLogoReader result:" + result);
                    if (response.isSuccessful()) {
                        LiveLogoBean data = gson.fromJson(result, LiveLogoBean.class);
                        // For a 2xx reply, the listener gets exactly one callback: failure 135
                        // when parsing yields null or a bean whose getData() is null, otherwise
                        // success with the bean.
                        if (data == null || data.getData() == null) {
                            if (listener != null)
                                listener.queryFailed(135, "接口返回数据为空或者异常", url);
                        } else {
                            if (listener != null)
                                listener.querySucceed(data);
                        }
                    } else if (listener != null) {
                        LogUtils.d(TAG, "callback fail because response fail");
                        // For a non-2xx response, the HTTP status code becomes the reason, and the
                        // message is empty.
                        listener.queryFailed(response.code(), "", url);
                    }
                } catch (SocketException e) {
                    // These three come before the IOException handler because they subclass
                    // IOException; in the other order the code would not compile.
                    if (listener != null) {
                        LogUtils.e(TAG, "callback fail because exception:" + e.toString());
                        listener.queryFailed(111, "网络连接异常", url);
                    }
                } catch (SocketTimeoutException e) {
                    if (listener != null) {
                        LogUtils.e(TAG, "callback fail because exception:" + e.toString());
                        listener.queryFailed(111, "网络连接异常", url);
                    }
                } catch (UnknownHostException e) {
                    if (listener != null) {
                        LogUtils.e(TAG, "callback fail because exception:" + e.toString());
                        listener.queryFailed(114, "网络环境异常", url);
                    }
                } catch (IOException e) {
                    if (listener != null) {
                        LogUtils.e(TAG, "[LiveLogoReader][doGetData][log>>Exception: " + e.toString() + "]");
                        listener.queryFailed(125, "获取赛事打点时间异常，请检查网络", url);
                    }
                } catch (JsonSyntaxException e) {
                    if (listener != null) {
                        LogUtils.e(TAG, "[LiveLogoReader][doGetData][log>>Exception: " + e.toString() + "]");
                        // A malformed JSON body from Gson is reported as reason 137.
                        listener.queryFailed(137, "数据解析异常", url);
                    }
                } catch (Exception e) {
                    if (listener != null) {
                        LogUtils.e(TAG, "[LiveLogoReader][doGetData][log>>Exception: " + e.toString() + "]");
                        // Any remaining exception takes its reason code from
                        // ApiError.getExceptionCode.
                        listener.queryFailed(ApiError.getExceptionCode(e), "数据异常", url);
                    }
                } finally {
                    // Releases the response body once the callbacks have run, whether the request
                    // succeeded or failed.
                    if (response != null)
                        response.body().close();
                }
            }
        });
    }
}
