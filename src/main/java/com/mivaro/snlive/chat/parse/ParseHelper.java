/*
 * Finds a message's type in its raw JSON text, reading either a lowercase or a capitalized type
 * key.
 */
package com.mivaro.snlive.chat.parse;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ParseHelper {

    /**
     * 获取消息类型
     */
    @Deprecated
    public static String getType(ParseItem parseItem) {
        if (parseItem == null) return null;
        String type = parseItem.type;
        if (TextUtils.isEmpty(type)) {
            type = getType(parseItem.rawString);
        }
        // Stores the type found on the item, so later calls skip the JSON parse.
        return parseItem.type = type;
    }

    public static String getType(String rawString) {
        String type = null;
        try {
            JSONObject jsonObject = new JSONObject(rawString);
            // When both keys are present, the lowercase one wins.
            if (jsonObject.has("type")) {
                type = jsonObject.getString("type");
            } else if (jsonObject.has("Type")) {
                type = jsonObject.getString("Type");
            }
            if (TextUtils.isEmpty(type)) {
                // A missing or empty type becomes unknown, whereas text that is not valid JSON
                // leaves the result null.
                type = "unknown";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return type;
    }

}
