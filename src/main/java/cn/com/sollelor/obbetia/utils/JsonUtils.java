/*
 * Converts between objects and JSON text through one shared Gson instance with default settings.
 * Each method passes its string straight to Gson and returns what Gson builds.
 */
package cn.com.sollelor.obbetia.utils;

import cn.com.sollelor.obbetia.db.bean.WordResourceInfo;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class JsonUtils {
	private static Gson gson = new GsonBuilder().create();

	public static String toJson(Object object) {
		return gson.toJson(object);
	}

	public static <T> T getResult(String response, Class<T> clz) {
		T t = gson.fromJson(response, clz);
		return t;
	}

	@SuppressWarnings("unchecked")
	public static <T> List<T> getResultList(String response, Class<T> cls) {
		// Erasure leaves T unknown at runtime, so the List<cls> type is built from the Class
		// argument. Gson fills an ArrayList for a List type, which the cast relies on.
		Type type = TypeToken.getParameterized(List.class, cls).getType();
		
		return (ArrayList<T>) gson.fromJson(response, type);
	}

	public static List<WordResourceInfo> getWordResourceInfos(String response) {
		Type type = new TypeToken<List<WordResourceInfo>>() {
		}.getType();
		return gson.fromJson(response, type);
	}

}
