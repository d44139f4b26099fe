/*
 * Converts org.json values into Java beans by reflection and, separately, JSON array text into
 * bean lists through Gson. The reflective fromJson creates the bean with its no-argument
 * constructor, matches each JSON key to a field of the same name, coerces scalar types, and
 * recurses into nested objects and List fields through the JSONArray overload. The type predicates
 * at the end choose the coercion and treat primitives and their wrappers alike.
 */
package com.mivaro.dpl.biz.utils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

	/**
	 * 使用java反射机制实现JSON-->BEAN转换
	 * 
	 * @param <T>
	 * 
	 * @param json
	 *            待转换的JSON对象
	 * @param beanClass
	 *            目标转换类型
	 * @return object 转换后的Bean对象
	 * @throws IllegalAccessException
	 * @throws InstantiationException
	 * @throws JSONException
	 */
	public static <T> T fromJson(JSONObject json, Class<T> beanClass)
			throws IllegalAccessException, InstantiationException,
			JSONException {

		// Needs an accessible no-argument constructor; otherwise the reflective exception
		// propagates to the caller.
		T javaBean = beanClass.newInstance();
		Iterator<String> it = json.keys();
		// Only fields declared on beanClass itself are matched, so inherited fields stay at their
		// defaults.
		Field[] fields = beanClass.getDeclaredFields();

		// 调用set()函数来设置属性值
		while (it.hasNext()) {
			String cInput = it.next();
			Object cOutput = json.get(cInput);
			if (cOutput != null) {
				for (Field field : fields) {
					if (field.getName().equals(cInput)) {
						// 记录field原来的可访问状态
						boolean mPrivate = field.isAccessible();
						try {
							field.setAccessible(true);
							final Class<?> fType = field.getType();
							final Class<?> oType = cOutput.getClass();
							// Coerces through the value's string form when the types differ, so
							// JSON "42" becomes 42 in an int field and 7 becomes "7" in a String
							// field; 2.5 for an int field makes parseInt throw, which is logged
							// below and leaves the field at its default.
							if (isInteger(fType) && !isInteger(oType)) {
								cOutput = Integer.parseInt(cOutput.toString());
							}else if(isBoolean(fType) && !isBoolean(oType)){
								cOutput =  Boolean.parseBoolean(cOutput.toString());
							}else if(isShort(fType) && !isShort(oType)){
								cOutput =  Short.parseShort(cOutput.toString());
							}else if(isFloat(fType) && !isFloat(oType)){
								cOutput =  Float.parseFloat(cOutput.toString());
							}else if(isDouble(fType) && !isDouble(oType)){
								cOutput =  Double.parseDouble(cOutput.toString());
							}else if(isLong(fType) && !isLong(oType)){
								cOutput =  Long.parseLong(cOutput.toString());
							}else if(isString(fType) && !isString(oType)){
								cOutput =  String.valueOf(cOutput);
							}
							
							// A nested JSONObject becomes a bean of the field's type; for a String
							// field, the isString branch above has already turned it into JSON
							// text.
							if(cOutput instanceof JSONObject && !fType.equals(String.class)){
								cOutput = fromJson((JSONObject)cOutput, field.getType());
							}else if(cOutput instanceof JSONArray){
								// Only fields declared exactly as List are converted, with the
								// element class taken from the generic argument, so List<Item>
								// yields Item beans; any other field type receives the JSONArray
								// unchanged.
								if(fType.equals(List.class)){
									Class<?> CType = (Class<?>)((ParameterizedType)field.getGenericType()).getActualTypeArguments()[0];
									cOutput = fromJson((JSONArray)cOutput, CType);
								}
							}
							field.set(javaBean, cOutput);
						} catch (Exception e) {
							SNLog.e(e);
						}
						// 还原变量的可访问状态
						field.setAccessible(mPrivate);
						break;
					}
				}
			}
		}// while END
		return javaBean;
	}

	public static <T> List<T> fromJson(JSONArray json, Class<T> beanClass)
			throws IllegalAccessException, InstantiationException,
			JSONException {
		List<T> list = new ArrayList<T>();
		for (int i = 0; i < json.length(); i++) {
			// Each element must be a JSONObject; any other element throws ClassCastException to
			// the caller.
			JSONObject obj = (JSONObject) json.get(i);
			list.add(fromJson(obj, beanClass));
		}
		return list;
	}
	
	public static <T> List<T> gsonFromJson(String json, Class<T> beanClass){
		List<T> list = new ArrayList<T>();
		try {
			Gson gson = new Gson();
			JsonParser parse =new JsonParser();  //创建json解析器
			// Any parse or mapping exception stops the loop, and the elements converted before it
			// are still returned, so the list may be partial or empty but is never null.
			JsonArray json_array = parse.parse(json).getAsJsonArray();  //解析json数据为JsonArray数组
			Iterator<JsonElement> it = json_array.iterator(); 
			while(it.hasNext()){  // 遍历JsonArray对象    
				JsonElement json_element  = it.next();  //JsonElement是JsonObject的父类,JsonElement对象本身可以是任何类型  
				T t = gson.fromJson(json_element, beanClass);  
				list.add(t);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	private static boolean isInteger(Class<?> type) {
		return type.equals(int.class) || type.equals(Integer.class);
	}
	
	private static boolean isBoolean(Class<?> type) {
		return type.equals(boolean.class) || type.equals(Boolean.class);
	}
	
	private static boolean isShort(Class<?> type) {
		return type.equals(short.class) || type.equals(Short.class);
	}
	
	private static boolean isFloat(Class<?> type) {
		return type.equals(float.class) || type.equals(Float.class);
	}
	
	private static boolean isLong(Class<?> type) {
		return type.equals(long.class) || type.equals(Long.class);
	}
	
	private static boolean isDouble(Class<?> type) {
		return type.equals(double.class) || type.equals(Double.class);
	}
	
	private static boolean isString(Class<?> type) {
		return type.equals(String.class);
	}
}
