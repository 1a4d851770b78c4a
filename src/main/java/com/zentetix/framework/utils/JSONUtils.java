package com.zentetix.framework.utils;

import com.google.gson.internal.LinkedTreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Conversions between org.json values and plain Java maps and lists, and small JSONArray edits
 * that return a new array and leave the given one as it is.
 */
public class JSONUtils {

	/**
	 * The object as a HashMap; nested objects become HashMaps, nested arrays ArrayLists and
	 * JSON nulls null.
	 */
	public static HashMap<String, Object> JSONObjectToHashMap(JSONObject object) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		Iterator<String> keys = object.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			// opt does not throw for a key taken from keys(); a JSON null is stored as a null
			// value, so the key is still present in the map.
			map.put(key, toJava(object.opt(key)));
		}
		return map;
	}

	/**
	 * The array as an ArrayList, converted as in JSONObjectToHashMap.
	 */
	public static ArrayList<Object> JSONArrayToArrayList(JSONArray array) {
		ArrayList<Object> list = new ArrayList<Object>();
		for (int i = 0; i < array.length(); i++) {
			list.add(toJava(array.opt(i)));
		}
		return list;
	}

	private static Object toJava(Object value) {
		if (value instanceof JSONObject) {
			return JSONObjectToHashMap((JSONObject) value);
		}
		if (value instanceof JSONArray) {
			return JSONArrayToArrayList((JSONArray) value);
		}
		// JSONObject.NULL is a single sentinel object, so an identity check finds it.
		if (value == JSONObject.NULL) {
			return null;
		}
		return value;
	}

	/**
	 * The map as a JSONObject; nested maps and collections become JSON objects and arrays.
	 */
	public static JSONObject HashMapToJSONObject(Map<String, ?> map) {
		JSONObject object = new JSONObject();
		for (Map.Entry<String, ?> entry : map.entrySet()) {
			try {
				// wrap turns maps and collections into JSON objects and arrays, and null into JSON
				// null. When put fails, the entry is only logged and left out of the result.
				object.put(entry.getKey(), JSONObject.wrap(entry.getValue()));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return object;
	}

	/**
	 * The map as a JSONObject whose values are all strings.
	 */
	public static JSONObject HashMapToJSONObject_StringValued(Map<String, String> map) {
		JSONObject object = new JSONObject();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			try {
				// A null value is stored as "", so the key is still present in the result.
				object.put(entry.getKey(), entry.getValue() != null ? entry.getValue() : "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return object;
	}

	/**
	 * A LinkedTreeMap is a Map, so it is converted the same way as any other map, nested Gson maps
	 * included.
	 */
	public static JSONObject LinkedTreeMapToJSONObject(LinkedTreeMap<String, Object> map) {
		return HashMapToJSONObject(map);
	}

	/**
	 * The list as a JSONArray; maps and collections inside become JSON objects and arrays.
	 */
	public static JSONArray ArrayListToJSONArray(List<?> list) {
		JSONArray array = new JSONArray();
		for (Object item : list) {
			// Each item is wrapped the same way as the map values in HashMapToJSONObject.
			array.put(JSONObject.wrap(item));
		}
		return array;
	}

	/**
	 * True when the array holds an element equal to value.
	 */
	public static boolean JSONArrayContains(JSONArray array, Object value) {
		for (int i = 0; i < array.length(); i++) {
			Object item = array.opt(i);
			// equals needs the same type: Integer 1 does not match Long 1 or Double 1.0. A JSON
			// null element matches a null value, because JSONObject.NULL equals null.
			if (item == null ? value == null : item.equals(value)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A copy of the array without the element at index; an index out of range gives a plain copy.
	 */
	public static JSONArray removeFromJSONArray(JSONArray array, int index) {
		JSONArray result = new JSONArray();
		for (int i = 0; i < array.length(); i++) {
			// An index that is negative, or at or past the length, matches no position.
			if (i != index) {
				result.put(array.opt(i));
			}
		}
		return result;
	}

	/**
	 * A copy of the array with value inserted at index (0 puts it first, the length or more puts
	 * it last).
	 */
	public static JSONArray insertIntoJSONArrayAt(int index, JSONArray array, Object value) {
		JSONArray result = new JSONArray();
		for (int i = 0; i < array.length(); i++) {
			// The value goes before the element at index, so index 1 in [a, b] gives [a, value,
			// b].
			if (i == index) {
				result.put(value);
			}
			result.put(array.opt(i));
		}
		// Covers an empty array and any index at or past the length, e.g. index 5 in [a, b] gives
		// [a, b, value].
		if (index >= array.length()) {
			result.put(value);
		}
		return result;
	}

	/**
	 * The style entry of the styles array whose "name" is name (ignoring case), or null.
	 */
	public static JSONObject getStyleByName(JSONArray styles, String name) {
		if (styles != null && name != null) {
			for (int i = 0; i < styles.length(); i++) {
				JSONObject style = styles.optJSONObject(i);
				// Entries that are not objects are skipped; the first match in array order wins.
				if (style != null && name.equalsIgnoreCase(style.optString("name"))) {
					return style;
				}
			}
		}
		return null;
	}
}
