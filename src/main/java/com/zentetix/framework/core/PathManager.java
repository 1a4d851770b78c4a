package com.zentetix.framework.core;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * Folders of the app's own files: the database, images and fonts. They sit in the same base
 * folder as the uploader's temporary files (core.uploader.PathManager), which is made again with
 * this one when the application changes.
 */
public class PathManager {

	private static PathManager instance;

	private final Context context;
	private final File basedir;

	private PathManager(Context context) {
		this.context = context;
		// This is the parent of the uploader's temporary folder, so both managers share one base
		// folder.
		this.basedir = new File(com.zentetix.framework.core.uploader.PathManager.getInstance(context).getTempDir()).getParentFile();
	}

	/**
	 * One instance per application: a new one is made when the application context changes.
	 */
	public static synchronized PathManager getInstance(Context context) {
		// Holding the application context keeps the singleton from keeping an activity alive.
		Context appContext = (context.getApplicationContext() != null) ? context.getApplicationContext() : context;
		if (instance == null || instance.context != appContext) {
			com.zentetix.framework.core.uploader.PathManager uploaderPaths = com.zentetix.framework.core.uploader.PathManager.instance;
			// The uploader's instance from an older application is dropped first, so the
			// constructor builds the base folder from this application's instance.
			if (uploaderPaths != null && uploaderPaths.ctx.getApplicationContext() != appContext) {
				com.zentetix.framework.core.uploader.PathManager.instance = null;
			}
			instance = new PathManager(appContext);
		}
		return instance;
	}

	public String getDBPath() {
		return getDir("databases");
	}

	public String getImgDir() {
		return getDir("img");
	}

	public String getFontsDir() {
		return getDir("fonts");
	}

	/**
	 * The android.resource uri of a raw resource of this app.
	 */
	public Uri getRawUri(int rawResource) {
		return Uri.parse("android.resource://" + context.getPackageName() + "/" + rawResource);
	}

	/**
	 * The folder is made when first asked for, inside the base folder.
	 */
	private String getDir(String name) {
		File dir = new File(basedir, name);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}
}
