/*
 * Converts objects to JSON text and back through one shared Gson instance, which both static
 * methods reuse.
 */
package com.renbenix.util;

import com.google.gson.Gson;

public class JsonUtils {

	private static final Gson gson = new Gson();

	public static String objectToJson(Object obj) {
		return gson.toJson(obj);
	}

	public static <T> T jsonToBean(String json, Class<T> cls) {
		return gson.fromJson(json, cls);
	}
}
