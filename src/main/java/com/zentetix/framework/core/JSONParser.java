package com.zentetix.framework.core;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;

/**
 * Converts between JSON text and objects with Gson: maps read as HashMap or LinkedTreeMap hold
 * Gson's types (nested LinkedTreeMap, ArrayList, numbers as Double). Asked for as String (or with
 * no class), the JSON text itself is returned.
 */
public class JSONParser {

	private static JSONParser instance;

	private final Gson gson;

	private JSONParser() {
		// Without this, Gson would write a JSONObject's internal fields rather than its JSON.
		JsonSerializer<Object> orgJson = new JsonSerializer<Object>() {
			@Override
			public JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context) {
				// The text is reparsed into a tree so it is embedded as JSON, not as a quoted
				// string.
				return JsonParser.parseString(src.toString());
			}
		};
		gson = new GsonBuilder()
				.registerTypeHierarchyAdapter(JSONObject.class, orgJson)
				.registerTypeHierarchyAdapter(JSONArray.class, orgJson)
				.create();
	}

	public static synchronized JSONParser getInstance() {
		if (instance == null) {
			instance = new JSONParser();
		}
		return instance;
	}

	/**
	 * Reads the JSON text as an object of class cls; null when the text does not fit it.
	 */
	public Object parse(String json, Class<?> cls) {
		if (cls == null || cls == String.class) {
			// The text is returned unchecked, even when it is not valid JSON.
			return json;
		}
		try {
			// Gson gives null for null or empty text; {"n":1} read as HashMap maps n to 1.0.
			return gson.fromJson(json, cls);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Reads the whole stream as UTF-8 text, then as parse(String, Class).
	 */
	public Object parse(InputStream inputStream, Class<?> cls) {
		if (inputStream == null) {
			return null;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int read;
			while ((read = inputStream.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			// The stream is read to its end but not closed; the caller closes it.
			return parse(out.toString("UTF-8"), cls);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * JSON text of the object; org.json objects, also nested in maps and lists, keep their own
	 * JSON, and a plain string becomes a JSON string literal.
	 */
	public String encode(Object object) {
		if (object instanceof JSONObject || object instanceof JSONArray) {
			return object.toString();
		}
		// A Java null becomes the text "null".
		return gson.toJson(object);
	}
}
