/*
 * Reads the app package name and a debug flag from string resources, caching the flag for
 * isReleaseMode.
 */
package com.zentetix.framework.utils;

import android.content.Context;

import com.zentetix.framework.R;

public class ApplicationUtils {

	/**
	 * Starts true, so isReleaseMode reports false until setReleaseMode runs.
	 */
	private static boolean isDebug = true;

	public static String getPackageName(Context context) {
		return context.getResources().getString(R.string.app_package);
	}

	public static void setReleaseMode(Context context) {
		isDebug = context.getResources().getString(R.string.is_debug).equalsIgnoreCase("true") == true;
	}

	public static boolean isReleaseMode() {
		return isDebug == false;
	}
}
