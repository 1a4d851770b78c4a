package com.zentetix.framework.objectstore;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * Key/value store of objects kept as JSON text, one file per key in the app's internal storage.
 * Values go through Gson, so a stored map or list comes back as Gson's own types
 * (LinkedTreeMap, ArrayList, numbers as Double) unless a class is asked for. org.json objects,
 * also inside maps and lists, are kept as their own JSON text, and a JSON string read as a
 * JSONObject/JSONArray is parsed.
 */
public class ObjectStore {

    /**
     * Writes an org.json value as the JSON it prints, instead of letting Gson walk its internal
     * fields.
     */
    private static final JsonSerializer<Object> ORG_JSON = new JsonSerializer<Object>() {
        @Override
        public JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context) {
            // A JSONObject prints as an object and a JSONArray as an array, so the stored text is
            // plain JSON of the same shape.
            return JsonParser.parseString(src.toString());
        }
    };

    private final IJsonStorage storage;
    /**
     * Type hierarchy adapters also apply to subclasses and to values nested inside maps and lists.
     */
    private final Gson gson = new GsonBuilder()
            .registerTypeHierarchyAdapter(JSONObject.class, ORG_JSON)
            .registerTypeHierarchyAdapter(JSONArray.class, ORG_JSON)
            .create();

    public ObjectStore(Context context) {
        this.storage = new InternalFilesystemStorage(context);
    }

    public boolean contains(String key) {
        return storage.contains(key);
    }

    public void store(String key, Object value) {
        write(key, gson.toJson(value));
    }

    public void storeMap(String key, Map<?, ?> map) {
        write(key, gson.toJson(map));
    }

    public void storeList(String key, List<?> list) {
        write(key, gson.toJson(list));
    }

    /**
     * Returns the value stored under key as the given class, or null when nothing is stored or it
     * cannot be read as that class. As a String, a stored JSON string gives its text and any
     * other value its JSON text.
     */
    @SuppressWarnings("unchecked")
    public <T> T get(String key, Class<T> cls) {
        String json = read(key);
        if (json == null) {
            return null;
        }
        try {
            // A leading quote means the stored value was itself a JSON string.
            boolean jsonString = json.trim().startsWith("\"");
            if (cls == String.class) {
                // A non-string value comes back as its trimmed JSON text; a stored 3 gives "3".
                return (T) (jsonString ? gson.fromJson(json, String.class) : json.trim());
            }
            if (cls == JSONObject.class || cls == JSONArray.class) {
                // A value stored as a string holding JSON text is unquoted first, so both forms
                // parse.
                String text = jsonString ? gson.fromJson(json, String.class) : json;
                return (T) (cls == JSONObject.class ? new JSONObject(text) : new JSONArray(text));
            }
            // With Object.class, numbers come back as Double and objects as LinkedTreeMap.
            return gson.fromJson(json, cls);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the list stored under key with its items read as the given class, or null.
     */
    public <T> List<T> getList(String key, Class<T> cls) {
        String json = read(key);
        if (json == null) {
            return null;
        }
        try {
            // The parameterized type makes each item a cls instead of Gson's default map or
            // Double.
            return gson.fromJson(json, TypeToken.getParameterized(List.class, cls).getType());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public boolean remove(String key) {
        try {
            return storage.remove(key);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * A failed write is only logged, and the caller sees no difference from success.
     */
    private void write(String key, String json) {
        try {
            storage.storeJson(key, json);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private String read(String key) {
        // A missing key gives null without trying to read.
        if (!storage.contains(key)) {
            return null;
        }
        try {
            return storage.getJson(key);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
