package com.zentetix.framework.utils;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * Localization of the keys that the configuration carries, through the app's string resources.
 */
public class StringUtils {

	/**
	 * The string resource named after the key written as a resource name (lower case, any
	 * character other than a letter, digit or underscore turned into "_"), e.g. "Contact us"
	 * finds R.string.contact_us. Without such a resource the key is returned.
	 */
	public static String localize(Context context, String key) {
		if (key == null || key.length() == 0) {
			return key;
		}
		// Locale.US makes the lower casing independent of the device language. For example, "
		// Log-in " gives "log_in".
		String name = key.trim().toLowerCase(Locale.US).replaceAll("[^a-z0-9_]", "_");
		// getIdentifier returns 0 when no resource has that name, e.g. for a name that starts with
		// a digit.
		int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
		return id != 0 ? context.getString(id) : key;
	}

	/**
	 * The string resource named exactly as the key, or the key itself when there is none.
	 */
	public static String localizeRaw(Context context, String key) {
		if (key == null || key.length() == 0) {
			return key;
		}
		int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
		return id != 0 ? context.getString(id) : key;
	}

	/**
	 * The text encoded for use in a URL query, e.g. "a b" gives "a+b"; null gives "".
	 */
	public static String encodeUTF8(String text) {
		if (text == null) {
			return "";
		}
		try {
			// UTF-8 is a standard charset, so the catch does not run in practice; if it did, the
			// text would be returned unencoded.
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return text;
		}
	}
}
