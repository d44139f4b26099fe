/*
 * Turns an incoming JSON frame into a message body and a type. The "msg" field becomes a nested
 * JSONObject when it holds JSON text, and the type is read from "type" or, failing that, "Type".
 */
package com.mivaro.snlive.chat.parse;

import org.json.JSONException;
import org.json.JSONObject;

public class RawParseBody implements ParseBody {

    @Override
    public Object parseBody(JSONObject json, ParseReceipt parseReceipt) throws JSONException {
        Object object = null;
        // With no "msg" key the body stays null, and a value that is not a string is returned as
        // it is.
        if (json.has("msg")) {
            object = json.get("msg");
            if (object instanceof String) {
                try {
                    JSONObject jsonObject = new JSONObject((String) object);
                    object = jsonObject;
                } catch (Exception e) {
                    // 非JSON字符串，保留原值
                }
            }
        }
        return object;
    }

    @Override
    public String parseType(JSONObject json) throws JSONException {
        String type = "";
        // Lowercase "type" wins when both keys are present; with neither key the type is "".
        if (json.has("type")) {
            type = json.getString("type");
        } else if (json.has("Type")) {
            type = json.getString("Type");
        }
        return type;
    }

    @Override
    public void reset() {

    }
}
