package com.zentetix.framework.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's shared preferences: small values kept across launches. Missing keys read as "", 0 or
 * false.
 */
public class AppPreference {

	private static final String PREFERENCES_NAME = "app_preferences";

	private static AppPreference instance;

	private final Context context;
	private final SharedPreferences preferences;

	private AppPreference(Context context) {
		this.context = context;
		preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * One instance per application: a new one is made when the application context changes.
	 */
	public static synchronized AppPreference getInstance(Context context) {
		// The application context is kept so the singleton holds no activity. The given context is
		// used only when there is none.
		Context appContext = (context.getApplicationContext() != null) ? context.getApplicationContext() : context;
		// Compared by identity: a different application context replaces the instance.
		if (instance == null || instance.context != appContext) {
			instance = new AppPreference(appContext);
		}
		return instance;
	}

	public void putString(String key, String value) {
		// apply() writes in the background. The value reads back from memory at once.
		preferences.edit().putString(key, value).apply();
	}

	public String getString(String key) {
		return preferences.getString(key, "");
	}

	public void putInt(String key, int value) {
		preferences.edit().putInt(key, value).apply();
	}

	public int getInt(String key) {
		return preferences.getInt(key, 0);
	}

	public void putBoolean(String key, boolean value) {
		preferences.edit().putBoolean(key, value).apply();
	}

	public boolean getBoolean(String key) {
		return preferences.getBoolean(key, false);
	}
}
