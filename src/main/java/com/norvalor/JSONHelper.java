package com.norvalor;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * JSON text of the beans exchanged with the service, through Gson: the names are the field names.
 */
public class JSONHelper {

	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

	// 对象或对象列表转为JSON文本
	public static String toJSON(Object obj) {
		return GSON.toJson(obj);
	}

	// JSON文本转为对象
	public static <T> T parseObject(String json, Class<T> clazz) {
		return GSON.fromJson(json, clazz);
	}
}
