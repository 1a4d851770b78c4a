package com.zentetix.framework.utils;

import com.google.gson.internal.LinkedTreeMap;
import com.zentetix.framework.logger.Channel;
import com.zentetix.framework.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Helpers for the maps that Gson and the intent extras produce.
 */
public class HashMapUtils {

	/**
	 * Copies a Gson map into a HashMap; nested Gson maps become HashMaps and nested lists
	 * ArrayLists, other values are kept as they are.
	 */
	public static HashMap<String, Object> linkedTreeMapToHashMap(LinkedTreeMap<String, Object> map) {
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			// convert recurses, so no Gson map or list of the input is shared with the result at
			// any depth; strings, booleans and numbers are the same objects.
			hashMap.put(entry.getKey(), convert(entry.getValue()));
		}
		return hashMap;
	}

	@SuppressWarnings("unchecked")
	private static Object convert(Object value) {
		if (value instanceof LinkedTreeMap) {
			return linkedTreeMapToHashMap((LinkedTreeMap<String, Object>) value);
		}
		if (value instanceof List) {
			ArrayList<Object> list = new ArrayList<Object>();
			for (Object item : (List<Object>) value) {
				list.add(convert(item));
			}
			return list;
		}
		// Gson reads JSON numbers as Double by default, so they stay Double here: 3 arrives as
		// 3.0.
		return value;
	}

	/**
	 * Logs every entry of the map, one line each, on the debug channel.
	 */
	public static void printObjectMap(Map<String, Object> map) {
		Logger.onChannel(Channel.DEBUG, "# map of " + map.size() + " entries");
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			Object value = entry.getValue();
			// A null value gets no type suffix, which tells it apart from the string "null".
			Logger.onChannel(Channel.DEBUG, "#   " + entry.getKey() + " = " + value + (value != null ? " (" + value.getClass().getSimpleName() + ")" : ""));
		}
	}
}
