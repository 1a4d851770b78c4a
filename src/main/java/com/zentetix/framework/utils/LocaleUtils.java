package com.zentetix.framework.utils;

import android.content.Context;

import com.zentetix.framework.R;

import java.util.Locale;

/**
 * The locale the app talks to the back end in (its language goes out as "ccode") and formats
 * dates with.
 */
public class LocaleUtils {

	private static LocaleUtils instance;

	/**
	 * The instance is made lazily; synchronized so that concurrent first calls get the same one.
	 */
	public static synchronized LocaleUtils getInstance() {
		if (instance == null) {
			instance = new LocaleUtils();
		}
		return instance;
	}

	/**
	 * The locale of the device configuration; the build's default_locale when the configuration
	 * has none.
	 */
	@SuppressWarnings("deprecation")
	public Locale getLocale(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		if (locale == null || locale.getLanguage().length() == 0) {
			// The resource is used as a language only, so this locale has no country;
			// getCurrencyCode then returns null.
			locale = new Locale(context.getResources().getString(R.string.default_locale));
		}
		return locale;
	}
}
