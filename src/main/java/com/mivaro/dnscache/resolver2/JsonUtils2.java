/*
 * Converts between JSON text and loosely typed Java collections. parseJsonList turns an array of
 * objects into a list of maps. toJsonString turns a list of objects into a JSON array by reading
 * each object's public fields. dectect classifies a value by the first character of its string
 * form, and parseJsonObject uses that to turn array values into String arrays.
 */
package com.mivaro.dnscache.resolver2;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * json解析工具类
 * 
 */
public final class JsonUtils2 {
    
    public static List parseJsonList(String json) throws JSONException {
        List results = new ArrayList();
        JSONArray array = new JSONArray(json);
        for (int i = 0; i < array.length(); i++) {
            // Every element must be an object, or getJSONObject throws JSONException. Each object
            // is serialized again and reparsed by parseJsonObject.
            JSONObject obj = array.getJSONObject(i);
            Map item = parseJsonObject(obj.toString());
            results.add(item);
        }
        
        return results;
    }
    
    /**
     * Array values become String[] through String.valueOf, so numbers become their digits and JSON
     * null becomes "null". Every other value, nested objects included, is stored as org.json
     * returned it. Key order follows the HashMap, not the input.
     */
    private static Map parseJsonObject(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        Iterator<String> keys = object.keys();
        Map item = new HashMap();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = object.get(key);
            String strValue = value.toString();
            int type = dectect(strValue);
            switch (type) {
            case ValueType.ARRAY:
                JSONArray arr = object.getJSONArray(key);
                int size = arr.length();
                String[] results = new String[size];
                for (int i = 0; i < size; i++) {
                    Object obj = arr.opt(i);
                    results[i] = String.valueOf(obj);
                }
                item.put(key, results);
                break;
            default:
                item.put(key, value);
                break;
            }
        }
        
        return item;
    }
    
    /**
     * Looks only at the first character: "{" gives OBJECT and "[" gives ARRAY. Anything else, an
     * empty string or null gives OTHER; the rest of the text is not checked.
     */
    private static int dectect(String strValue) {
        if (strValue == null || strValue.equals("")) {
            return ValueType.OTHER;
        }
        char ch = strValue.substring(0, 1).toCharArray()[0];
        switch (ch) {
        case '{':
            return ValueType.OBJECT;
        case '[':
            return ValueType.ARRAY;
        default:
            return ValueType.OTHER;
        }
    }
    
    /**
     * Covers public fields only, inherited public ones included, storing each as its toString
     * value and null fields as "".
     */
    private static Map toStringMap(Object obj) throws IllegalAccessException {
        Map map = new HashMap();
        Field[] fields = obj.getClass().getFields();
        for (Field f : fields) {
            Object value = f.get(obj);
            map.put(f.getName(), value == null ? "" : value.toString());
        }
        return map;
    }
    
    /**
     * Returns null for a null list and "[]" for an empty one. Elements are separated by commas
     * with none trailing. IllegalAccessException from a field read propagates.
     */
    public static String toJsonString(List list) throws IllegalAccessException {
        if (list == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        int count = list.size();
        for (int i = 0; i < count; i++) {
            Object obj = list.get(i);
            JSONObject json = new JSONObject(JsonUtils2.toStringMap(obj));
            sb.append(json);
            if ((i + 1) < count) {
                sb.append(",");
            }
        }
        
        sb.append("]");
        return sb.toString();
    }
    
    public static final class ValueType {
        
        public static final int OBJECT = 1;
        public static final int ARRAY = 2;
        public static final int OTHER = 3;
        
        private static final int[] constants = new int[] { OBJECT, ARRAY, OTHER };
        
        /**
         * Returns a copy so callers cannot alter the shared constants.
         */
        public static int[] values() {
            return (int[]) constants.clone();
        }
    }
}
