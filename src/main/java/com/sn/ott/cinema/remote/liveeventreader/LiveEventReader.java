/*
 * Polls a live-event endpoint on a pool thread, once a minute, and reports each parsed response or
 * failure to a listener. The constructor keeps the parameter map, and queryData stores the
 * listener and submits the polling task. That task builds the URL and headers once, then loops: it
 * requests, parses, calls back and sleeps until stopQuery sets the shared flag. Each call to
 * queryData submits another task, and every running task reports to whichever listener was set
 * last.
 */
package com.sn.ott.cinema.remote.liveeventreader;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.ixraren.ottplayer.error.ApiError;
import com.ixraren.protocols.utils.LogUtils;
import com.sn.ott.cinema.databean.LiveEventBean;
import com.sn.ott.cinema.remote.UrlConfig;
import com.sn.ott.cinema.utils.CinemaThreadPoolUtils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveEventReader {
    private static final String TAG = "LiveEventReader--";
    /**
     * Static, so every instance of this class sends its requests through one OkHttp client and
     * shares its connection pool.
     */
    protected static final OkHttpClient client = new OkHttpClient();
    private Gson gson = new Gson();
    private Headers headers;
    private Map<String, String> mParams;
    private LiveEventReaderListener listener;
    /**
     * 1 * 60 * 1000 = 60,000 ms. This is the sleep after each request ends, so polls are spaced by
     * one minute plus the request time.
     */
    private static final int QUERY_INTERVAL = 1 * 60 * 1000;
    /**
     * Checked only at the top of each loop pass. Nothing resets it to false, so after stopQuery a
     * later queryData starts a task that exits at once.
     */
    private boolean isQueryStop = false;

    /**
     * The keys read from the map are match_id, appver and app_channel_id.
     */
    public LiveEventReader(HashMap<String, String> params) {
        mParams = params;
    }

    public void queryData(LiveEventReaderListener lis) {
        listener = lis;
        doRequest();
    }

    /**
     * The running loop sees this only after its current request and its one-minute sleep are over.
     */
    public void stopQuery() {
        isQueryStop = true;
    }

    /**
     * A missing appver or app_channel_id becomes an empty string. The three values fill the
     * UrlConfig template in order: match_id, appver, app_channel_id.
     */
    private String createUrl() {
        String match_id = null;
        String url;
        String appver = "";
        String app_channel_id = "";
        if (mParams != null)
            match_id = mParams.get("match_id");
        if (mParams.containsKey("appver"))
            appver = mParams.get("appver");
        if (mParams.containsKey("app_channel_id"))
            app_channel_id = mParams.get("app_channel_id");
        // Headers are set here as a side effect, so run() must call createUrl before getHeaders.
        setHeaders();
        url = String.format(UrlConfig.getLiveEventUrl(), match_id, appver, app_channel_id);
        return url;
    }

    private void setHeaders() {
        Headers.Builder headersBuilder = new Headers.Builder();
        headersBuilder.add("ssgw-channel", "ott.live");
        headers = headersBuilder.build();
    }

    /**
     * Returns an empty header set if setHeaders has not run yet.
     */
    private Headers getHeaders() {
        return headers == null ? new Headers.Builder().build() : headers;
    }

    void doRequest() {
        CinemaThreadPoolUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Built once before the loop, so every poll reuses this URL, and later changes to
                // the parameter map have no effect on a task that is already running.
                String url = createUrl();
                Headers headers = getHeaders();
                // Poll the event data until stopQuery() is called
                while (!isQueryStop) {
                    Request request = new Request.Builder().get()
                            .tag(this).url(url).headers(headers).build();
                    Response response = null;
                    try {
                        response = client.newCall(request).execute();
                        if (response == null) {
                            if (listener != null)
                                listener.queryFailed(111, "网络连接异常", null);
                        }
                        // The body is read before the status check, so error responses are
                        // consumed as well.
                        String result = response.body().string();
                        if (response.isSuccessful()) {
                            try {
                                // A 2xx body with an "err" key is reported as 135. The message is
                                // the "_attributes" object as text when present, otherwise the
                                // "err" string.
                                JSONObject errObj = new JSONObject(result);
                                if (errObj != null && errObj.has("err")) {
                                    if (listener != null) {
                                        if (errObj.has("err") && errObj.optJSONObject("_attributes") != null)
                                            listener.queryFailed(135, errObj.optJSONObject("_attributes").toString(), url);
                                        else
                                            listener.queryFailed(135, errObj.optString("err"), url);
                                    }
                                }
                            } catch (JSONException e) {
                                listener.queryFailed(137, "数据解析异常", url);
                                e.printStackTrace();
                            }
                            // The same body is then parsed a second time, with Gson into
                            // LiveEventBean, whatever the "err" check found.
                            Type type = new TypeToken<LiveEventBean>() {
                            }.getType();
                            LiveEventBean data = gson.fromJson(result, type);
                            if (data == null || data.getData().getList() == null) {
                                if (listener != null)
                                    listener.queryFailed(135, "接口返回数据为空或者异常", url);
                            }
                            if (listener != null)
                                listener.querySucceed(data);
                        } else if (listener != null) {
                            LogUtils.d(TAG, "callback fail because response fail");
                            // For a non-2xx response, the HTTP status code is passed as the
                            // reason, with an empty message.
                            listener.queryFailed(response.code(), "", url);
                        }
                    } catch (SocketException e) {
                        // These three handlers come before the IOException handler because their
                        // exceptions are subclasses of IOException. In the other order the code
                        // would not compile.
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
                            LogUtils.e(TAG, "[LiveEventReader][doGetData][log>>Exception: " + e.toString() + "]");
                            listener.queryFailed(125, "获取赛事打点时间异常，请检查网络", url);
                        }
                    } catch (JsonSyntaxException e) {
                        if (listener != null) {
                            LogUtils.e(TAG, "[LiveEventReader][doGetData][log>>Exception: " + e.toString() + "]");
                            listener.queryFailed(137, "数据解析异常", url);
                        }
                    } catch (Exception e) {
                        if (listener != null) {
                            LogUtils.e(TAG, "[LiveEventReader][doGetData][log>>Exception: " + e.toString() + "]");
                            // Any other exception, including runtime ones from parsing, takes its
                            // reason code from ApiError.getExceptionCode.
                            listener.queryFailed(ApiError.getExceptionCode(e), "数据异常", url);
                        }
                    } finally {
                        // Runs on every pass, after the callbacks, so the body is released whether
                        // the pass succeeded or failed.
                        if (response != null)
                            response.body().close();
                    }
                    try {
                        // An interrupt is only printed and the loop carries on, so interrupting
                        // the pool thread does not end polling; only stopQuery does.
                        Thread.sleep(QUERY_INTERVAL);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }
}
