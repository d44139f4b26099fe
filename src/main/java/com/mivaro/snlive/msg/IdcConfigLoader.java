/*
 * Fetches the connection config over HTTP through a retrying client and hands the parsed bean to a
 * listener. The constructor registers the client callback once, setRequest submits a request, and
 * cancel stops the client. release detaches both the callback and the listener, so later replies
 * reach no one. A reply whose failed-attempts list is missing or has fewer than two entries gets a
 * default list before it is delivered.
 */
package com.mivaro.snlive.msg;

import com.mivaro.snlive.logging.ObservableLogger;
import com.mivaro.snlive.msg.net.HttpRequest2;
import com.mivaro.snlive.msg.net.HttpResponse2;
import com.mivaro.snlive.msg.net.HttpRetryClient;
import com.mivaro.snlive.msg.net.WsdataBean;

import java.util.Arrays;
import java.util.List;

/**
 * 获取idc域名配置
 */

public class IdcConfigLoader {
    private HttpRetryClient client;
    private IdcConfigListener listener;
    public void cancel() {
        client.cancel();
    }
    private ObservableLogger msgLogger;
    public IdcConfigLoader() {
        this.client = new HttpRetryClient();
        client.setCallback(new HttpRetryClient.RequestCallback() {
            @Override
            public void onSuccess(HttpResponse2 responses) {
                String result = responses.getBody();
                WsdataBean wsdataBean = WsdataBean.fromJson(result);
                // When the body yields no bean, the listener hears nothing, neither success nor
                // failure.
                if (wsdataBean != null) {
                    if (wsdataBean.getData() != null) {
                        WsdataBean.DataBean dataBean = wsdataBean.getData();
                        List<Integer> failedAttemps = dataBean.getFailedAttemps();
                        // For example, a reply with [3] or with no list becomes [0, 1, 4, 10],
                        // while [2, 5] is kept as sent.
                        if  (failedAttemps == null || failedAttemps.size() < 2) {
                            dataBean.setFailedAttemps(Arrays.asList(0, 1, 4, 10));
                            wsdataBean.setData(dataBean);
                        }
                    }
                    if (listener != null) {
                        listener.onSuccess(responses.getUrl(), wsdataBean);
                    }
                }
            }

            @Override
            public void onFailure(Exception throwable) {
                if (listener != null) {
                    listener.onFailure();
                }
            }
        });
    }

    public void setMsgLogger(ObservableLogger msgLogger) {
        this.msgLogger = msgLogger;
        // Passes the logger on to the retrying client as its listener, so request activity is
        // logged through the same logger.
        if (client != null) {
            client.setListener(msgLogger);
        }
    }

    public void setRequest(HttpRequest2 request) {
        client.submit(request);
    }

    public void release() {
        if (client != null) {
            client.setCallback(null);
        }
        listener = null;
    }

    public void setListener(IdcConfigListener listener) {
        this.listener = listener;
    }

    public interface IdcConfigListener{
        void onSuccess(String url, WsdataBean wsdataBean);
        void onFailure();
    }
}
