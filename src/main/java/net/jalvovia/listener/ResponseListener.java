/*
 * Callbacks for a request result: response text, or code and error.
 */
package net.jalvovia.listener;

/**
 * 网络请求结果的监听接口。
 *
 */
public interface ResponseListener {
    void onSuccess(String response);

    void onFailure(int httpCode, Throwable t);
}
