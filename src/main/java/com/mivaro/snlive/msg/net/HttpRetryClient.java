/*
 * Runs GET requests on one background thread, retrying failed or rejected responses on a delay
 * schedule, and hands the final result to a RequestCallback on the thread that created the client.
 * submit() queues a RetryTask that calls requestSync() repeatedly and posts the response to a
 * ResultHandler bound to the captured Looper, which picks onSuccess or onFailure from the status
 * code. The caller and the task share the cancelled flag, the executor and the handler reference:
 * cancel() raises the flag, stops the pool and drops the handler, and the next submit() rebuilds
 * the pool.
 */
package com.mivaro.snlive.msg.net;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mivaro.snlive.logging.ObservableLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class HttpRetryClient {
    private final static String TAG = HttpRetryClient.class.getSimpleName();
    private ObservableLogger listener;////日志输出回调
    private RequestCallback callback;
    /**
     * A single thread, so submitted requests run one after another, and a task that repeats rounds
     * holds the thread until cancel().
     */
    private ExecutorService executor = Executors.newFixedThreadPool(1);
    private AtomicBoolean cancelled = new AtomicBoolean();
    private WeakReference<Handler> handlerRef;
    /**
     * Results are delivered on this looper's thread, so the client has to be built on a thread
     * that has a Looper.
     */
    private Looper looper;

    public HttpRetryClient() {
        this.looper = Looper.myLooper();
    }

    public void setListener(ObservableLogger listener) {
        this.listener = listener;
    }

    public void setCallback(RequestCallback callback) {
        this.callback = callback;
    }

    public void submit(HttpRequest2 request2) {
        if (executor == null) {
            executor = Executors.newFixedThreadPool(1);
            // Reached only after cancel() has nulled the executor, so the flag is cleared just
            // when a fresh pool starts.
            cancelled.set(false);
        }
        if (handlerRef == null) {
            handlerRef = new WeakReference<>(new ResultHandler(looper));
        }
        executor.execute(new RetryTask(request2, handlerRef));
    }

    /**
     * Any exception, including the IOException HttpURLConnection throws when reading the body of
     * an error status, yields an empty response with status 0, which isSuccess() rejects.
     */
    public HttpResponse2 requestSync(HttpRequest2 request2) {
        HttpResponse2 response;
        try {
            response = fetchUrl(request2.getUrl());
        } catch (Exception e) {
            response = new HttpResponse2.HttpResponseBuilder().build();
        }
        return response;
    }

    public void cancel() {
        cancelled.set(true);
        if (executor != null) {
            try {
                executor.shutdown();
                // Gives the running task 100 ms; after that shutdownNow() interrupts it, which
                // cuts a retry sleep short so the loop can see the cancelled flag and exit.
                if (!executor.awaitTermination(100L, TimeUnit.MILLISECONDS)) {
                    executor.shutdownNow();
                }
            } catch (InterruptedException e) {
                executor.shutdownNow();
            }
            executor = null;
        }
        if (handlerRef != null) {
            Handler handler = handlerRef.get();
            if (handler != null) {
                // Drops results already posted but not yet handled, so no callback fires after
                // cancel().
                handler.removeCallbacksAndMessages(null);
            }
            // The task holds this same reference object, so clearing it makes a still-running task
            // find no handler and stop.
            handlerRef.clear();
            handlerRef = null;
        }
    }


    private void log(String msg) {
        if (listener != null) {
            listener.log(getClass().getSimpleName(), msg);
        }
    }

    private HttpResponse2 fetchUrl(String url) throws IOException {
        HttpResponse2.HttpResponseBuilder builder = new HttpResponse2.HttpResponseBuilder();
        log("idc path=" + url);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("GET");
        connection.setDoInput(true);
        connection.setDoOutput(false);
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        connection.connect();
        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"));
        builder.setUrl(url);
        builder.setStatusCode(connection.getResponseCode());
        builder.setMessage(connection.getResponseMessage());
        StringBuilder content = new StringBuilder();
        String line;
        // Lines are joined without their line breaks and the result is trimmed, so a body of
        // "a\nb\n" becomes "ab".
        while ((line = reader.readLine()) != null) {
            content.append(line);
        }
        String body = content.toString().trim();
        reader.close();
        builder.setBody(body);
        connection.disconnect();
        return builder.build();
    }

    /**
     * Runs on the captured looper's thread; a message whose object is not an HttpResponse2 is
     * ignored.
     */
    private class ResultHandler extends Handler {
        public ResultHandler(Looper loop) {
            super(loop);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Object obj = msg.obj;
            if (obj instanceof HttpResponse2) {
                HttpResponse2 response2 = (HttpResponse2) obj;
                if (response2.isSuccess()) {
                    if (callback != null) {
                        callback.onSuccess(response2);
                    }
                } else {
                    if (callback != null) {
                        // The failure carries no status or message, only a bare exception.
                        callback.onFailure(new Exception());
                    }
                }
            }
        }
    }

    public interface RequestCallback {
        void onSuccess(HttpResponse2 response2);
        void onFailure(Exception e);
    }

    private class RetryTask implements Runnable {
        private boolean retrying = true;
        private HttpRequest2 request2;
        private List<Integer> retryDelays;
        /**
         * Counts failures within the current round and returns to 0 when a round repeats.
         */
        private int retryIndex;
        boolean cycleRetry;
        private WeakReference<Handler> handlerRef;

        public RetryTask(HttpRequest2 request2, WeakReference<Handler> wrf) {
            this.request2 = request2;
            retryDelays = request2.getRetryDelays();
            cycleRetry = request2.isRepeatRetry();
            handlerRef = wrf;
        }

        private void sleep(long millis) {
            try {
                Thread.sleep(millis);
            } catch (InterruptedException e) {
                log("线程休眠异常");
            }
        }

        @Override
        public void run() {
            while (true) {
                boolean stop = cancelled.get();
                Handler handler = null;
                if (handlerRef != null) {
                    handler = handlerRef.get();
                }
                // The loop ends once cancel() has been called, a result has been sent, or the
                // handler reference is empty.
                boolean canRun = !stop && retrying && (handler != null);
                if (!canRun) {
                    log("idc线程结束 [stop=" + stop + ",isRetry=" + retrying + ",handler=" + handler + "]");
                    return;
                }
                try {
                    HttpResponse2 response2 = requestSync(request2);
                    boolean success = response2.isSuccess();
                    if (success) {
                        HttpRequest2.ResponseValidator validator = request2.getValidator();
                        if (validator != null) {
                            success = validator.validate(response2);
                        }
                        if (!success) {
                            log("数据不合法");
                        }
                    }
                    if (success) {
                        Message message = handler.obtainMessage();
                        message.obj = response2;
                        handler.sendMessage(message);
                        retrying = false;
                    } else {
                        retryIndex++;
                        if (retryIndex < retryDelays.size()) {
                            // With delays [1, 2, 4]: the first failure sets the index to 1 and
                            // waits 2000 ms, the second waits 4000 ms, and the third reaches 3 and
                            // ends the round, so a round makes as many attempts as the list has
                            // entries.
                            long waitTime = retryDelays.get(retryIndex % retryDelays.size()) * 1000;
                            log("重试次数:" + retryIndex + "|时间:" + waitTime);
                            sleep(waitTime);
                        } else {
                            if (cycleRetry) {
                                //清零，重新走一轮
                                retryIndex = 0;
                                log("重试结束,等待60s循环");
                                // This fixed 60-second pause between rounds does not depend on the
                                // delay list.
                                sleep(60 * 1000);
                            } else {
                                // The last response is posted even though it failed, so the
                                // callback still gets a result when the round ends.
                                Message message = handler.obtainMessage();
                                message.obj = response2;
                                handler.sendMessage(message);
                                retrying = false;
                                log("重试结束,循环结束");
                            }
                        }
                    }
                } catch (Exception e) {
                    log(e.toString());
                }
            }
        }
    }

}
