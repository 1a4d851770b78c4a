package com.zentetix.framework.core;

import java.util.HashMap;

/**
 * The loaded app settings, shared by the whole app: app_settings maps each setting key to its
 * value (null until the settings are loaded); ibeacons_settings holds the beacon regions, each a
 * Gson map (null when the settings have none).
 */
public class IPConstants {

	public static volatile HashMap<String, String> app_settings;
	public static volatile Object[] ibeacons_settings;

	/**
	 * The value of the setting, or "" when it is missing or no settings are loaded.
	 */
	public static String getKeySafely(String key) {
		// Read once into a local: a reload that swaps the map cannot switch maps between the null
		// check and get.
		HashMap<String, String> settings = app_settings;
		if (settings == null || key == null) {
			return "";
		}
		String value = settings.get(key);
		// A key stored with a null value also gives "", although hasKeySafely reports it as
		// present.
		return (value != null) ? value : "";
	}

	/**
	 * Whether the settings are loaded and hold the key.
	 */
	public static boolean hasKeySafely(String key) {
		HashMap<String, String> settings = app_settings;
		return settings != null && key != null && settings.containsKey(key);
	}
}
