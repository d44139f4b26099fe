/*
 * Extracts a message body and its type from incoming JSON; ParseManager uses RawParseBody when
 * none is configured.
 */
package com.mivaro.snlive.chat.parse;

import org.json.JSONException;
import org.json.JSONObject;

public interface ParseBody {
    String parseType(JSONObject jsonObject) throws JSONException;

    Object parseBody(JSONObject jsonObject, ParseReceipt parseReceipt) throws JSONException;

    void reset();
}
