/*
 * Fetches the matching list from the URL given by UrlConfig on a pooled worker thread and reports
 * the outcome to a listener. queryData stores the listener and schedules doRequest. The worker
 * builds the URL, which also rebuilds the header set, then runs a blocking OkHttp GET. It checks
 * the body for an "err" field, parses the body with Gson into MatchingListBean, and maps each kind
 * of failure to a numeric code and message on queryFailed. Callbacks arrive on the pool thread,
 * and the worker reads the listener field when it runs, so a later queryData changes who a pending
 * request reports to.
 */
package com.sn.ott.cinema.remote.matchinglist;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.ixraren.ottplayer.error.ApiError;
import com.ixraren.protocols.utils.LogUtils;
import com.sn.ott.cinema.databean.MatchingListBean;
import com.sn.ott.cinema.remote.UrlConfig;
import com.sn.ott.cinema.utils.CinemaThreadPoolUtils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MatchingListReader {

    /**
     * Static, so one client and its connection pool serve every reader instance.
     */
    protected static final OkHttpClient client = new OkHttpClient();
    private MatchingListReaderListener listener;
    private Gson gson = new Gson();
    /**
     * Stays null until createUrl runs setHeaders; getHeaders covers the null case.
     */
    private Headers headers;
    private static final String TAG = "MatchingListReader--";

    /**
     * Returns at once; results come back later on the thread pool, not on the calling thread.
     */
    public void queryData(MatchingListReaderListener listener) {
        this.listener = listener;
        doRequest();
    }

    /**
     * Has a side effect: rebuilding the headers here is why the worker must call createUrl before
     * getHeaders.
     */
    private String createUrl() {
        setHeaders();
        return UrlConfig.getMatchingListUrl();
    }

    private void setHeaders() {
        Headers.Builder builder = new Headers.Builder();
        builder.add("ssgw-channel", "ott.live");
        headers = builder.build();
    }

    /**
     * Falls back to an empty header set so the request builder never receives null.
     */
    private Headers getHeaders() {
        if (null == headers) {
            return new Headers.Builder().build();
        }
        return headers;
    }

    void doRequest() {
        CinemaThreadPoolUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Response response = null;
                // Order matters: createUrl fills the headers field that getHeaders reads on the
                // next line.
                String url = createUrl();
                Headers myHeaders = getHeaders();
                Request request = new Request.Builder().get().tag(this).url(url).headers(myHeaders).build();

                try {
                    response = client.newCall(request).execute();
                    if (null == response && null != listener) {
                        listener.queryFailed(111, "网络连接异常", null);
                    }
                    // The body is read once into a string because an OkHttp body can be consumed
                    // only once; both the JSON check and the Gson parse reuse it.
                    String jsonStr = response.body().string();
                    if (response.isSuccessful()) {  //请求成功
                        JSONObject object;
                        try {
                            object = new JSONObject(jsonStr);
                            // A server error is signalled by an "err" key; the message sent is the
                            // "_attributes" object as JSON when present, otherwise the "err"
                            // string, always with code 135.
                            if (null != object && object.has("err") && null != listener) {
                                if (object.has("err") && object.optJSONObject("_attributes") != null) {
                                    listener.queryFailed(135, object.optJSONObject("_attributes").toString(), url);
                                } else
                                    listener.queryFailed(135, object.optString("err"), url);
                            }
                        } catch (JSONException e) {
                            listener.queryFailed(137, "数据解析异常", url);
                            ThrowableExtension.printStackTrace(e);
                        }

                        Type type = new TypeToken<MatchingListBean>() {
                        }.getType();

                        // Parses the same string again, this time into the typed bean; a malformed
                        // body surfaces as JsonSyntaxException in the catch list below.
                        MatchingListBean gsonBean = gson.fromJson(jsonStr, type);
                        if (gsonBean == null || gsonBean.getData() == null) {
                            if (null != listener) {
                                listener.queryFailed(135, "接口返回数据为空或者异常", url);
                            }
                        }
                        if (null != listener) {
                            listener.querySucceed(gsonBean);
                        }


                    } else {   //请求失败
                        if (null != listener) {
                            LogUtils.d(TAG, "callback fail because response fail");
                            listener.queryFailed(response.code(), "", url);
                        }
                    }
                } catch (SocketException e) {
                    if (null != listener) {
                        LogUtils.e(TAG, "callback fail because exception:" + e.toString());
                        listener.queryFailed(111, "网络连接异常", url);
                    }
                } catch (SocketTimeoutException e) {    //超时
                    if (null != listener) {
                        LogUtils.e(TAG, "callback fail because exception:" + e.toString());
                        listener.queryFailed(111, "网络连接异常", url);
                    }
                } catch (UnknownHostException e) {
                    if (null != listener) {
                        LogUtils.e(TAG, "callback fail because exception:" + e.toString());
                        listener.queryFailed(114, "网络环境异常", url);
                    }
                } catch (IOException e) {
                    if (null != listener) {
                        LogUtils.e(TAG, "[MatchingListReader][doGetData][log>>Exception: " + e.toString() + "]");
                        listener.queryFailed(125, "获取赛事打点时间异常，请检查网络", url);
                    }
                } catch (JsonSyntaxException e) {
                    if (null != listener) {
                        LogUtils.e(TAG, "[MatchingListReader][doGetData][log>>Exception: " + e.toString() + "]");
                        listener.queryFailed(137, "数据解析异常", url);
                    }
                } catch (Exception e) {
                    if (null != listener) {
                        LogUtils.e(TAG, "[MatchingListReader][doGetData][log>>Exception: " + e.toString() + "]");
                        listener.queryFailed(ApiError.getExceptionCode(e), "数据异常", url);
                    }
                } finally {
                    // Closing the body releases the connection back to the shared client's pool.
                    if (response != null)
                        response.body().close();
                }
            }
        });

    }

}
