/*
 * Roots every path at the app's private files directory, looked up from the context on each call.
 * For example, ("cache", "a.json") becomes filesDir/cache/a.json. The package-private constructor
 * leaves SimpleStorage.getInternalStorage to make instances.
 */
package com.zentetix.framework.storage;

import android.content.Context;

import java.io.File;

/**
 * Disk storage rooted at the application's private files directory.
 */
public class InternalStorage extends AbstractDiskStorage {

	private Context context;

	InternalStorage(Context context) {
		super();
		this.context = context;
	}

	@Override
	public SimpleStorage.StorageType getStorageType() {
		return SimpleStorage.StorageType.INTERNAL;
	}

	@Override
	public String buildAbsolutePath() {
		return context.getFilesDir().getAbsolutePath();
	}

	@Override
	public String buildPath(String directoryName) {
		return buildAbsolutePath() + File.separator + directoryName;
	}

	@Override
	public String buildPath(String directoryName, String fileName) {
		return buildPath(directoryName) + File.separator + fileName;
	}

}
