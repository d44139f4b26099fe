/*
 * Accepts a config response only when it succeeded and its body is JSON whose "data" object has a
 * non-empty "wsUrl"; every other case returns false.
 */
package com.mivaro.snlive.msg;

import android.text.TextUtils;

import com.mivaro.snlive.msg.net.HttpRequest2;
import com.mivaro.snlive.msg.net.HttpResponse2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ws 地址有效性校验类
 */

public class WsUrlValidator implements HttpRequest2.ResponseValidator{
    @Override
    public boolean validate(HttpResponse2 responses) {
        if (responses.isSuccess()) {
            String body = responses.getBody();
            String wsUrl;
            try {
                JSONObject jsonObject = new JSONObject(body);
                // For example, {"data":{"wsUrl":"x"}} passes, while {"data":{}}, a string "data",
                // or a body with no "data" key fails.
                if (jsonObject.has("data")) {
                    JSONObject data = jsonObject.optJSONObject("data");
                    if (data == null) {
                        return false;
                    }
                    wsUrl = data.optString("wsUrl");
                    if (!TextUtils.isEmpty(wsUrl)) {
                        return true;
                    }
                }
            } catch (JSONException e) {
                // 响应体不是合法JSON，视为无效
            }
        }
        return false;
    }
}
