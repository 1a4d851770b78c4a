package com.zentetix.framework.core;

import android.content.Context;

/**
 * Gives the database that holds the app settings, ready for this app version.
 */
public class AppSettingsLoader {

	/**
	 * Lets DbManager prepare the database file for this app version (copy from the assets, or
	 * replace it after an update) unless the database is already open, and returns its helper.
	 */
	public static SQLiteHelper getAppLife(Context context) {
		// The files are checked only while the helper is not open, so an open database file is
		// never replaced here.
		if (!SQLiteHelper.isCreated(context)) {
			DbManager.getInstance(context).checkDBFiles();
		}
		return SQLiteHelper.getInstance(context);
	}
}
