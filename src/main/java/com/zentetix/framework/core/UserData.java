package com.zentetix.framework.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * The signed-in user's data (token, user id, name ...) as string pairs kept in their own
 * preferences file; the session token is under KEY_TOKEN.
 */
public class UserData {

	public static final String KEY_TOKEN = "token";

	private static final String PREFERENCES_NAME = "user_data";

	private static UserData instance;

	private final Context context;
	private final SharedPreferences preferences;

	private UserData(Context context) {
		this.context = context;
		this.preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * One instance per application: a new one is made when the application context changes.
	 */
	public static synchronized UserData getInstance(Context context) {
		// The application context keeps the singleton from holding an activity. The given context
		// is used when none is returned.
		Context appContext = (context.getApplicationContext() != null) ? context.getApplicationContext() : context;
		if (instance == null || instance.context != appContext) {
			instance = new UserData(appContext);
		}
		return instance;
	}

	/**
	 * All the stored pairs; empty when nobody is signed in.
	 */
	public HashMap<String, String> getAllUserData() {
		HashMap<String, String> data = new HashMap<String, String>();
		// Non-string values become their toString, and null values are left out. The returned map
		// is a new one each call, so changing it stores nothing.
		for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
			if (entry.getValue() != null) {
				data.put(entry.getKey(), entry.getValue().toString());
			}
		}
		return data;
	}

	/**
	 * Replaces the stored pairs with the signed-in user's data (the token under KEY_TOKEN).
	 */
	public void setUserData(Map<String, String> data) {
		// clear() is applied before the puts on commit, so keys absent from data are removed.
		SharedPreferences.Editor editor = preferences.edit().clear();
		for (Map.Entry<String, String> entry : data.entrySet()) {
			editor.putString(entry.getKey(), entry.getValue());
		}
		// commit() writes synchronously, so the new pairs are readable as soon as this returns.
		editor.commit();
	}

	/**
	 * Forgets the signed-in user, which ends the session.
	 */
	public void clearUserData() {
		// Synchronous as well, so the next read already finds nothing.
		preferences.edit().clear().commit();
	}
}
