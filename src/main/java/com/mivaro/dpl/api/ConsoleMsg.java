/*
 * Value object for one console event handed to a DuoPuleListener: a MessageType, an event type, a
 * string map (eviMap) and a text message. The constructor and setters fill it, and toString
 * formats it one way for the "test" event type and another way for every other type. textChange
 * maps null or empty strings to ":".
 */
package com.mivaro.dpl.api;

import android.text.TextUtils;

import java.util.Map;

public class ConsoleMsg {
    private MessageType mType;
    private Map<String, String> eviMap;
    private String eventType;
    private String message = "";

    public ConsoleMsg(MessageType messageType,String eventType,String eventStatus, Map<String, String> eviMap,  String message) {
        mType = messageType;
        this.eviMap = eviMap;
        this.eventType = eventType;
        this.message = message;
    }

    public String getEventType() {
        return eventType;
    }

    public Map<String, String> getEviMap() {
        return eviMap;
    }

    public MessageType getType() {
        return mType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public void setEviMap(Map<String, String> eviMap) {
        this.eviMap = eviMap;
    }

    public void setType(MessageType mType) {
        this.mType = mType;
    }

    /**
     * Because TextUtils.isEmpty also treats null as empty, any null or "" input becomes ":". For
     * example, textChange("") gives ":" and textChange("ad") gives "ad".
     */
    public String textChange(String str) {
        if (str == null) {
            return ":";
        }
        if (TextUtils.isEmpty(str)) {
            return ":";
        }
        return str;
    }

    public String toString() {
        StringBuilder localStringBuilder = new StringBuilder().append("PPDPLConsoleMessage{");
        // For any event type other than "test", the map, event type and message are appended, so
        // eviMap must be non-null here or a NullPointerException is thrown. For "test" only the
        // message is shown, labelled as a log line that is not reported.
        if (!"test".equals(eventType)) {
            localStringBuilder.append("eviMap=" + eviMap.toString() )
                    .append(",eventType=" + eventType)
                    .append(",message=" + message);
        }else {
            localStringBuilder.append("message=打印日志用，不上报---->"+message);
        }
        localStringBuilder.append('}');
        return localStringBuilder.toString();
    }

    public enum MessageStatus {
        /**
         * Fixed status codes read through getCode: START is 1, SUCCESS is 2 and FAILED is 3.
         */
        START(1), SUCCESS(2), FAILED(3);
        private int code;

        MessageStatus(int status) {
            this.code = status;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * 类型
     */
    public enum MessageType {
        CLOUDY_TRACE,
        BIG_DATA
    }
}
