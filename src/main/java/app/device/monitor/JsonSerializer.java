/*
 * Writes an object graph into a JSONStringer by recursion, with each call classifying its argument
 * as null, a plain value, an array, a collection, a map or, for everything else, a bean read
 * through its getters. Arrays, collections and maps recurse into their elements. Bean properties
 * are first turned into strings or formatted dates and then written through the same method.
 * Errors are printed and swallowed instead of thrown.
 */
package app.device.monitor;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class JsonSerializer {

    /**
     * Serialize the given object using JSON.
     *
     * @param stringer Object serialized using this {@link JSONStringer}
     * @param object   Object to be serialized
     */
    public static void writeValue(JSONStringer stringer, Object object) {
        //判断是否是null对象
        if (object instanceof JSONObject ? JSONObject.NULL.equals(object) : object == null) {
            try {
                // Null is written as JSON null, keeping the slot filled inside an array or after a
                // key.
                stringer.value(null);
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
            return;
        }
        //获取对象的类型
        Class objectType = object.getClass();
        //判断该对象是否为布尔，字符，数字类型
        boolean isValue = objectType != null && (boolean.class.isAssignableFrom(objectType) ||
                Boolean.class.isAssignableFrom(objectType) ||
                byte.class.isAssignableFrom(objectType) ||
                short.class.isAssignableFrom(objectType) ||
                int.class.isAssignableFrom(objectType) ||
                long.class.isAssignableFrom(objectType) ||
                float.class.isAssignableFrom(objectType) ||
                double.class.isAssignableFrom(objectType) ||
                Number.class.isAssignableFrom(objectType) ||
                String.class.isAssignableFrom(objectType) ||
                char.class.isAssignableFrom(objectType) ||
                Character.class.isAssignableFrom(objectType));

        //判断该对象是否为数组
        boolean isArray = objectType != null && objectType.isArray();
        //判断该对象是否为javabean
        boolean isJavaBean = objectType != null && !isValue && !isArray
                && !Collection.class.isAssignableFrom(objectType) && !Map.class.isAssignableFrom(objectType);
        //判断该对象是否为集合
        boolean isCollection = objectType != null && Collection.class.isAssignableFrom(objectType);
        //判断该对象是否为Map
        boolean isMap = objectType != null && Map.class.isAssignableFrom(objectType);

        // Bean handling looks only at fields declared on the object's own class, not inherited
        // ones, and writes a field as a key only when a matching get method exists.
        if (isJavaBean) {// JavaBean结构
            try {
                stringer.object();
                Class clazz = object.getClass();
                Method[] methods = clazz.getDeclaredMethods();
                Field[] fields = clazz.getDeclaredFields();
                for (Field field : fields) {
                    try {
                        //取出数据类型
                        String type = field.getType().getSimpleName();
                        //取出字段名称
                        String fieldName = field.getName();
                        String getMethodName = "";
                        // The getter name is get plus the field name with its first letter
                        // upper-cased, e.g. field count needs getCount; boolean getters named isX
                        // are not found, so such fields are skipped.
                        if (fieldName != null && !"".equals(fieldName)) {
                            //取出get方法名
                            getMethodName = "get" + fieldName.substring(0, 1).toUpperCase() + fieldName.substring(1);
                        }
                        boolean isMethodExist = false;
                        // The name must appear among the declared methods, and getMethod then
                        // needs it to be public and take no arguments; otherwise the lookup throws
                        // and the catch below skips the field.
                        for (Method method : methods) {
                            String type2 = method.getName();
                            if (getMethodName.equals(type2)) {
                                isMethodExist = true;
                                break;
                            }
                        }
                        if (isMethodExist) {
                            Method m = clazz.getMethod(getMethodName);
                            Object result = m.invoke(object);
                            // Date fields become yyyy-MM-dd HH:mm:ss text, and every other
                            // non-null result becomes its String form, so a numeric field count
                            // holding 5 is written as the string 5 and a nested object as its
                            // toString text.
                            if ("Date".equals(type)) {
                                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                                result = format.format((Date) result);
                            } else {
                                result = result != null ? String.valueOf(result) : null;
                            }
                            // The key is written only after the getter and formatting succeed, so
                            // a failing field, such as a null Date that makes format throw, leaves
                            // no dangling key.
                            stringer.key(field.getName());
                            writeValue(stringer, result); // Recursion
                        }
                    } catch (Exception e) {
                        // skip
                    }
                }
                stringer.endObject();
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        } else if (isArray) {// 数组类型
            try {
                stringer.array();
                // Array.get boxes primitive elements, so an int array writes its items as numbers
                // through the value branch.
                for (int idx = 0, n = Array.getLength(object); idx < n; idx++) {
                    writeValue(stringer, Array.get(object, idx)); // Recursion
                }
                stringer.endArray();
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        } else if (isCollection) {// Collection类型
            Collection c = (Collection) object;
            try {
                stringer.array();
                for (Object o : c) {
                    writeValue(stringer, o); // Recursion
                }
                stringer.endArray();
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        } else if (isMap) {// Map类型
            Map<?, ?> map = (Map<?, ?>) object;
            try {
                stringer.object();
                for (Map.Entry<?, ?> entry : map.entrySet()) {
                    // Keys are cast to String, so a key of another type throws here and the catch
                    // below stops writing this map.
                    stringer.key((String) entry.getKey());
                    writeValue(stringer, entry.getValue()); // Recursion
                }
                stringer.endObject();
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        } else {// object is value type
            try {
                // Booleans, numbers, strings and characters go straight to JSONStringer.value, as
                // do the property strings produced in the bean branch.
                stringer.value(object);
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }
}
