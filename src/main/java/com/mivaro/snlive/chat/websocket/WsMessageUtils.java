/*
 * Builds the fixed-shape JSON control frames with sid, op, seq and body fields, and decides which
 * received texts go to the parser. Heartbeats use op 2 or 1, and acks use op 6 with the message id
 * inside body.
 */
package com.mivaro.snlive.chat.websocket;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class WsMessageUtils {
    /**
     * 封装固定格式的心跳消息
     */
    public static String buildHeartbeat(boolean ping) {
        // A ping value of true gives op 2 and false gives op 1, for example
        // {"sid":0,"op":2,"seq":0,"body":{}}. A JSONException is printed and whatever was built so
        // far is returned.
        JSONObject json = new JSONObject();
        try {
            json.put("sid", 0);
            json.put("op", ping ? 2 : 1);
            json.put("seq", 0);
            json.put("body", new JSONObject());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Accepts text that is not blank, not the literal quoted space, and does not contain all three
     * of op, seq and body as substrings. A control frame is therefore rejected, and so is any text
     * that merely contains all three words.
     */
    static boolean isValidMessage(String text) {
        boolean b = false;
        if (!TextUtils.isEmpty(text)) {
            text = text.trim();
            if (!text.equals("\" \"") && !TextUtils.isEmpty(text)) {
                if (text.contains("op") && text.contains("seq") && text.contains("body")) {
                    b = false;
                } else {
                    b = true;
                }
            }
        }
        return b;
    }

    /**
     * The JSONException propagates. In onTextMessage the surrounding try catches it, which skips
     * deduplication and dispatch for that message.
     */
    static String buildAckMessage(String msgId) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("sid", 0);
        json.put("op", 6);// 回执
        json.put("seq", 0);
        JSONObject body = new JSONObject();
        body.put("msgId", msgId);
        json.put("body", body);
        return json.toString();
    }
}
